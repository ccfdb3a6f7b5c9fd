/*
 * End-to-end checks of the dashboard, the left and right sliding menus and the app pages, run on
 * the full MainActivity against the stub server. Each test opens the app, waits for the strips,
 * lists or images that load from the server, taps rows and buttons, and compares the current
 * fragment's class and title with a table of expected screens. Going back is checked through
 * onBackPressed returning to the dashboard. Member state comes from a stored earlier login
 * followed by a new launch.
 */
package start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.jallevan.uitinenschede_android.R;
import com.solrorex.twente_enschede_base.api.objects.AppPage;
import com.solrorex.twente_enschede_base.ui.MainActivity;
import com.solrorex.twente_enschede_base.ui.fragments.AboutFragment;
import com.solrorex.twente_enschede_base.ui.fragments.AppPageFragment;
import com.solrorex.twente_enschede_base.ui.fragments.account.LoginActivity;
import com.solrorex.twente_enschede_base.ui.fragments.account.RegisterFragment;
import com.solrorex.twente_enschede_base.ui.fragments.dashboard.AddFavoriteCategoryFragment;
import com.solrorex.twente_enschede_base.ui.fragments.dashboard.DashboardFragment;
import com.solrorex.twente_enschede_base.ui.fragments.deals.DealDetailFragment;
import com.solrorex.twente_enschede_base.ui.fragments.deals.DealsFragment;
import com.solrorex.twente_enschede_base.ui.fragments.events.EventCategoryFragment;
import com.solrorex.twente_enschede_base.ui.fragments.events.EventDetailFragment;
import com.solrorex.twente_enschede_base.ui.fragments.locations.LocationCategoriesFragment;
import com.solrorex.twente_enschede_base.ui.fragments.locations.LocationsFragment;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import apphost.AppHost;

/** J4 the dashboard and the two menus, J34 About, J35 app pages. */
@RunWith(RobolectricTestRunner.class)
public class DashboardAndMenusTest {

    /**
     * View ids of the dashboard's three strips, used as the first column of the tap table below.
     */
    private static final int EVENTS = R.id.fragment_dashboard_horizontaleventsscroller;
    private static final int DEALS = R.id.fragment_dashboard_horizontalspecialsscroller;
    private static final int GROUPS = R.id.fragment_dashboard_horizontallocationsscroller;

    @Test
    public void dashboardShowsItsStripsAndEachRowOpensItsScreen() throws Exception {
        MainActivity main = AppHost.openApp();
        ViewPager slides = (ViewPager) main.findViewById(R.id.fragment_dashboard_homepageslidesviewpager);
        // The slides load from the server, so the wait is for the adapter to exist and hold
        // exactly three pages.
        AppHost.waitFor("the slides", () -> slides.getAdapter() != null && slides.getAdapter().getCount() == 3);
        // The first page reads as its title and subtitle, separated by " | ".
        assertEquals("Summer in town | Terraces, films and music.", AppHost.pages(slides).get(0));
        // Clicking before the image has loaded would test a half-built slide; loaded checks that
        // the bitmap came from the stub server.
        Steps.waitFor("the slide's image", () -> loaded(slides.getChildAt(0).findViewById(R.id.view_homepageslide_pictureiv)));
        slides.getChildAt(0).performClick();
        // A slide opens its web link in another activity, pointed at the stub server's port.
        assertEquals("http://localhost:" + AppHost.API_PORT + "/web/summer", shadowOf(main).getNextStartedActivity().getDataString());

        // Each row of each strip must show the expected title at its position, in the order given
        // here.
        assertStrip(main, EVENTS, "Weekend Jazz", "Daily City Walk", "Open-Air Film", "Pub Quiz", "Open-Air Film: Encore");
        assertStrip(main, DEALS, "Two-for-one lunch", "Happy hour", "Family ticket", "Jazz and dinner");
        assertStrip(main, GROUPS, "City centre", "Outskirts");

        // The strip, the row to tap (null: the strip's "more" button), the screen and its title.
        Object[][] taps = {
            {EVENTS, "Weekend Jazz", EventDetailFragment.class, "Weekend Jazz"}, {EVENTS, null, EventCategoryFragment.class, "Events"},
            {DEALS, "Two-for-one lunch", DealDetailFragment.class, "Two-for-one lunch"}, {DEALS, null, DealsFragment.class, "Deals"},
            {GROUPS, "City centre", LocationCategoriesFragment.class, "City centre"},
            {GROUPS, null, LocationCategoriesFragment.class, "Locations"}};
        for (Object[] tap : taps) {
            // The dashboard fragment is read again on every pass, since it is the screen each back
            // press returns to.
            View scroller = Steps.current(main).getView().findViewById((Integer) tap[0]);
            // Back on the dashboard, each strip loads again.
            Steps.waitFor("the strip", () -> strip(scroller).getAdapter() != null && strip(scroller).getAdapter().getCount() > 0);
            // A title taps its row; a null taps the strip's "more" button instead.
            if (tap[1] != null) {
                Steps.tapRow(strip(scroller), (String) tap[1]);
            } else {
                scroller.findViewById(R.id.view_horizontalscroller_button).performClick();
            }
            // Both the fragment's class and the title shown must match the table's last two
            // columns.
            assertEquals(tap[2], Steps.current(main).getClass());
            assertEquals(tap[3], Steps.title(main));
            if (tap[2] == DealsFragment.class) {
                // The deals come from the server; the user sees them before going back.
                AdapterView<?> deals = (AdapterView<?>) Steps.current(main).getView().findViewById(R.id.fragment_abstractobjectslist_listview);
                Steps.waitFor("the deals", () -> deals.getCount() > 0);
            }
            // Each tap must lead back to the dashboard with a single back press, so the next entry
            // starts from there.
            main.onBackPressed();
            assertTrue(Steps.current(main) instanceof DashboardFragment);
        }
    }

    @Test
    public void leftMenuRowsOpenTheirScreens() throws Exception {
        MainActivity main = AppHost.openApp();
        AdapterView<?> menu = Steps.leftMenu(main);
        // The left menu holds fixed rows, then the two location groups, then "Add favourites".
        assertEquals(Arrays.asList("Spotlight", "Calendar", "Deals", "About", "Tips", "City centre", "Outskirts", "Add favourites"),
                AppHost.rows(menu));
        // The row, its screen and that screen's title.
        Object[][] rows = {
            {"Calendar", EventCategoryFragment.class, "Events"}, {"Deals", DealsFragment.class, "Deals"},
            {"Spotlight", DashboardFragment.class, "Home"}, {"Tips", AppPageFragment.class, "Tips"},
            {"Outskirts", LocationCategoriesFragment.class, "Outskirts"},
            {"Add favourites", AddFavoriteCategoryFragment.class, "Add favourites"}};
        // Rows are tapped one after another without going back. Spotlight brings back the
        // dashboard, titled Home, and Tips opens an app page.
        for (Object[] row : rows) {
            Steps.tapRow(menu, (String) row[0]);
            assertEquals(row[1], Steps.current(main).getClass());
            assertEquals(row[2], Steps.title(main));
        }

        AdapterView<?> categories = (AdapterView<?>) Steps.current(main).getView().findViewById(R.id.fragment_addfavoritecategory_listview);
        // The categories list loads from the server, so the wait is for the Restaurants row
        // itself.
        Steps.waitFor("the categories", () -> AppHost.rows(categories).contains("Restaurants"));
        Steps.tapRow(categories, "Restaurants");
        // Choosing a category adds it to the menu at index 7, in front of "Add favourites", which
        // had been the eighth row.
        assertEquals("Restaurants", AppHost.rows(menu).get(7));
        Steps.tapRow(menu, "Restaurants");
        // A favourite category opens a plain LocationsFragment, not the group screen.
        assertEquals(LocationsFragment.class, Steps.current(main).getClass());
        assertEquals("Restaurants", Steps.title(main));
    }

    @Test
    public void rightMenuForAVisitorAndForAMember() throws Exception {
        MainActivity main = AppHost.openApp();
        AdapterView<?> menu = Steps.rightMenu(main);
        // A visitor sees only the account actions and About.
        assertEquals(Arrays.asList("Log in", "Register", "About"), AppHost.rows(menu));
        Steps.tapRow(menu, "Log in");
        // Log in is a separate activity, so the check is on the started intent's component, not on
        // the current fragment.
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        Steps.tapRow(menu, "Register");
        assertEquals(RegisterFragment.class, Steps.current(main).getClass());
        Steps.tapRow(menu, "About");
        assertEquals(AboutFragment.class, Steps.current(main).getClass());
        List<String> about = AppHost.texts(Steps.current(main).getView());
        // The version is the text right after the "Version" label.
        assertEquals("1.0", about.get(about.indexOf("Version") + 1));

        Steps.memberFromAnEarlierLaunch();
        // The member state is set up before a new launch, and the menu is read from that new
        // activity.
        main = Steps.launchAgain();
        menu = Steps.rightMenu(main);
        assertEquals(Arrays.asList("Log out", "About"), AppHost.rows(menu));
        Steps.tapRow(menu, "Log out");
        // Logging out rebuilds the menu at once, without another launch.
        assertEquals(Arrays.asList("Log in", "Register", "About"), AppHost.rows(menu));
    }

    @Test
    public void appPageShowsItsTitleImageContentAndSubPages() throws Exception {
        MainActivity main = AppHost.openApp();
        // About in the left menu is an app page with one sub-page, Contact.
        Steps.tapRow(Steps.leftMenu(main), "About");
        View page = Steps.current(main).getView();
        ViewGroup subPages = (ViewGroup) page.findViewById(R.id.fragment_apppage_detailsholder);
        // Sub-pages arrive after the page itself; waiting for exactly one child keeps the text
        // check from running early.
        AppHost.waitFor("the sub-pages", () -> subPages.getChildCount() == 1);
        // Title, description and the sub-page's title, trimmed so spacing around the texts does
        // not count.
        assertEquals(Arrays.asList("About", "Everything that is on in town.", "Contact"), trimmed(AppHost.texts(page)));
        Steps.waitFor("the page's image", () -> loaded(page.findViewById(R.id.fragment_apppage_simpleimageview)));

        subPages.getChildAt(0).performClick();
        // Runs pending work so that the sub-page is current before its texts are read.
        AppHost.idle();
        assertEquals(Arrays.asList("Contact", "Mail us at info@example.com."), trimmed(AppHost.texts(Steps.current(main).getView())));
        main.onBackPressed();
        assertEquals("About", trimmed(AppHost.texts(Steps.current(main).getView())).get(0));

        // A page from the server with its content but no description shows the content.
        main.onViewAppPageClicked(new ObjectMapper().readValue(
                "{\"id\": 4, \"title\": \"Parking\", \"description\": \"\", \"content_html\": \"<p>Park by the station.</p>\"}", AppPage.class));
        AppHost.idle();
        assertEquals(Arrays.asList("Parking", "Park by the station."), trimmed(AppHost.texts(Steps.current(main).getView())));
    }

    private static AdapterView<?> strip(View scroller) {
        // The horizontal list inside a dashboard scroller view.
        return (AdapterView<?>) scroller.findViewById(R.id.view_horizontalscroller_horizontallistview);
    }

    /** Each row of the dashboard strip shows the title at its place. */
    private static void assertStrip(MainActivity main, int scrollerId, String... titles) {
        AdapterView<?> strip = strip(main.findViewById(scrollerId));
        // Waits for an exact count. The strip's adapter must already be set when this runs,
        // because getAdapter is not null-checked here.
        AppHost.waitFor("the strip", () -> strip.getAdapter().getCount() == titles.length);
        List<String> rows = AppHost.rows(strip);
        for (int i = 0; i < titles.length; i++) {
            // A row's texts are split on " | " and the title must be one whole part, so a title
            // found only inside a longer part does not pass. For example, "Open-Air Film" does not
            // match a part reading "Open-Air Film: Encore".
            assertTrue(rows.toString(), Arrays.asList(rows.get(i).split(" \\| ")).contains(titles[i]));
        }
    }

    /** The image view shows an image from the stub server (its placeholders are 96 pixels wide). */
    private static boolean loaded(View imageView) {
        Drawable image = ((ImageView) imageView).getDrawable();
        // A non-bitmap drawable or a bitmap of any other width counts as not yet loaded.
        return image instanceof BitmapDrawable && ((BitmapDrawable) image).getBitmap().getWidth() == 96;
    }

    private static List<String> trimmed(List<String> texts) {
        // Trims in place and returns the same list, so the caller's list changes too.
        texts.replaceAll(String::trim);
        return texts;
    }
}
