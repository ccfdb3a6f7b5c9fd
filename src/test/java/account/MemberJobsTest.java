/*
 * Drives a logged-in member's screens end to end: My interests and its three tag lists, following
 * tags from a row, favourite categories in the left menu, My list, Suggested for me, RSVP on an
 * event and the tour. Each test opens the app through AppHost and logs in with Steps where the
 * server must know the member. It then acts on views and checks both what the screens show and
 * what the stub server holds, read back through Steps.api. Because data arrives asynchronously,
 * most checks first wait for a list to reach an exact row count.
 */
package account;

import static account.Steps.api;
import static account.Steps.click;
import static account.Steps.clickRow;
import static account.Steps.leftMenu;
import static account.Steps.logIn;
import static account.Steps.root;
import static account.Steps.rowView;
import static account.Steps.screen;
import static account.Steps.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.fasterxml.jackson.databind.JsonNode;
import com.jallevan.uitinenschede_android.R;
import com.solrorex.twente_enschede_base.api.objects.helpers.FavoriteCategoryHelper;
import com.solrorex.twente_enschede_base.ui.MainActivity;
import com.solrorex.twente_enschede_base.ui.fragments.SuggestedFragment;
import com.solrorex.twente_enschede_base.ui.fragments.dashboard.AddFavoriteCategoryFragment;
import com.solrorex.twente_enschede_base.ui.fragments.events.EventDetailFragment;
import com.solrorex.twente_enschede_base.ui.fragments.favorites.FavoritesFragment;
import com.solrorex.twente_enschede_base.ui.fragments.tags.MyInterestsTagsListFragment;
import com.solrorex.twente_enschede_base.ui.fragments.tags.SuggestedTagsListFragment;
import com.solrorex.twente_enschede_base.ui.fragments.tags.TagsFragment;
import com.solrorex.twente_enschede_base.ui.fragments.tags.TrendingTagsListFragment;
import com.solrorex.twente_enschede_base.ui.fragments.tour.TourActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import apphost.AppHost;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;
import stubapi.StubApiServer;

/** A member's own screens: interests and tags, the left menu's favourites, lists, suggestions, RSVP and the tour. */
@RunWith(RobolectricTestRunner.class)
public class MemberJobsTest {

    /** The rows of a list, once it has the given number. */
    private static String rows(AdapterView<?> list, int count) {
        // Waits until the adapter exists and has exactly count rows. A list that ends up with more
        // or fewer rows never passes the wait, so it is not read early. The count includes the
        // header text that many lists show as their first row.
        AppHost.waitFor(count + " rows", () -> list.getAdapter() != null && list.getAdapter().getCount() == count);
        return AppHost.rows(list).toString();
    }

    private static AdapterView<?> tagList(View screen) {
        return (AdapterView<?>) screen.findViewById(R.id.fragment_tagslist_listview);
    }

    /** The tags that the server holds as followed by the member. */
    private static List<String> followedOnServer() {
        List<String> texts = new ArrayList<String>();
        // Asks the server with the app's own token, so the answer reflects what the app's follow
        // and unfollow calls did.
        for (JsonNode tag : api("GET", "members/me/tags/followed", null).path("tags")) {
            texts.add(tag.path("text").asText());
        }
        return texts;
    }

    /** My interests, once its three tiles have their counts. */
    private static View openMyInterests(MainActivity main) {
        main.onMyInterestsClicked();
        final View tiles = screen(main, TagsFragment.class);
        // Each tile shows a count followed by "interest" or "suggestion", singular or plural
        // through s?. The pattern matches only once all three counts are shown.
        AppHost.waitFor("the three lists", () -> AppHost.texts(tiles).toString().matches(".*interests?,.*suggestions?,.*suggestions?.*"));
        return tiles;
    }

    /** J20: My interests counts the followed, trending and suggested tags; each tile opens its list. */
    @Test
    public void myInterestsShowsThreeTagLists() throws Exception {
        MainActivity main = AppHost.openApp();
        logIn(main);
        View tiles = openMyInterests(main);
        // The tile counts are the lists opened below minus their header row: 2 interests against 3
        // rows, 8 trending against 9, and 6 suggested against 7.
        assertEquals("[2, What I like, The tags you follow, 2 interests, Trending, Tags that are popular right now, 8 suggestions, "
                + "Suggested, Tags suggested for you, 6 suggestions]", AppHost.texts(tiles).toString());

        click(tiles, R.id.fragment_tags_myinterests_tagcategoryview);
        assertEquals("[My interests, Live music, Terrace]", rows(tagList(screen(main, MyInterestsTagsListFragment.class)), 3));
        // After Back, My interests is opened again through openMyInterests, so the tiles are
        // waited for before the next tile is clicked.
        main.onBackPressed();
        click(openMyInterests(main), R.id.fragment_tags_trending_tagcategoryview);
        assertEquals("[Tags that are popular right now, Live music, Terrace, Outdoor, Cosy, Craft beer, Family, Vegetarian, Students]",
                rows(tagList(screen(main, TrendingTagsListFragment.class)), 9));
        main.onBackPressed();
        click(openMyInterests(main), R.id.fragment_tags_suggested_tagcategoryview);
        assertEquals("[Tags suggested for you, Cosy, Craft beer, Students, Vegetarian, Outdoor, Family]",
                rows(tagList(screen(main, SuggestedTagsListFragment.class)), 7));
    }

    /** J21: a tag row follows and unfollows the tag on the server; when the server refuses, the checkbox reverts. */
    @Test
    public void tagRowFollowsAndUnfollows() throws Exception {
        MainActivity main = AppHost.openApp();
        logIn(main);
        click(openMyInterests(main), R.id.fragment_tags_suggested_tagcategoryview);
        View family = rowView(tagList(screen(main, SuggestedTagsListFragment.class)), "Family");
        final CompoundButton box = (CompoundButton) family.findViewById(R.id.view_tag_cb);

        // The checkbox flips at once, before the server answers; the server side is then polled
        // until the follow shows there.
        family.performClick();
        assertTrue(box.isChecked());
        AppHost.waitFor("the follow", () -> followedOnServer().contains("Family"));
        family.performClick();
        AppHost.waitFor("the unfollow", () -> !followedOnServer().contains("Family"));
        assertFalse(box.isChecked());

        AppHost.startServer(); // the server starts again from its seed and no longer knows the app's token
        family.performClick();
        // The box is still ticked right after the click, even with the server refusing; only the
        // wait below shows it being set back.
        assertTrue(box.isChecked());
        AppHost.waitFor("the refusal to revert the box", () -> !box.isChecked());
    }

    /** J23: ticking a category in Add favourites saves it locally and adds its row to the left menu; unticking takes it away. */
    @Test
    public void favouriteCategoryBecomesALeftMenuRow() throws Exception {
        final MainActivity main = AppHost.openApp();
        // This test never logs in: the categories come from the server's site data and the
        // favourite is kept on the device.
        clickRow(leftMenu(main), "Add favourites");
        AdapterView<?> categories = (AdapterView<?>) screen(main, AddFavoriteCategoryFragment.class).findViewById(R.id.fragment_addfavoritecategory_listview);
        assertEquals("[Culture, Museums, Eat & drink, Restaurants]", rows(categories, 4));

        clickRow(categories, "Restaurants");
        // The new row goes in after the fixed rows and before Add favourites, as the full list
        // below shows.
        AppHost.waitFor("the new row", () -> AppHost.rows(leftMenu(main)).contains("Restaurants"));
        assertEquals("[Spotlight, Calendar, Deals, About, Tips, City centre, Outskirts, Restaurants, Add favourites]",
                AppHost.rows(leftMenu(main)).toString());
        // FavoriteCategoryHelper reads back what was stored; with one ticked category it is the
        // first and only entry.
        assertEquals("Restaurants", FavoriteCategoryHelper.getFavoriteCategories(main).get(0).getName());

        // Clicking the same row again unticks it, and both the menu row and the stored entry must
        // go.
        clickRow(categories, "Restaurants");
        AppHost.waitFor("the row to go", () -> !AppHost.rows(leftMenu(main)).contains("Restaurants"));
        assertTrue(FavoriteCategoryHelper.getFavoriteCategories(main).isEmpty());
    }

    /** J24: My list shows the favourite locations, then the favourite deals, that the server holds for the member, also after the user leaves and returns. */
    @Test
    public void myListShowsTheServersFavourites() throws Exception {
        MainActivity main = AppHost.openApp();
        logIn(main);
        // The favourites are put on the server directly, deal 1 before location 2, so the order
        // shown (locations, then deals) differs from the order they were added.
        api("POST", "members/me/favorites/deals", "id=1");
        api("POST", "members/me/favorites/locations", "id=2");
        main.onMyListClicked();
        // StickyListHeadersListView wraps a plain list; rows are counted on the wrapped list,
        // where each row carries its section name as its last text.
        StickyListHeadersListView list = (StickyListHeadersListView) screen(main, FavoritesFragment.class).findViewById(R.id.fragment_favorites_listview);
        String favourites = "[Corner Cafe | Coffee by day, beer by night. | Terrace | Locations, "
                + "Two-for-one lunch | Two lunches for the price of one, Tuesday to Friday. | Bring a friend | Deals]";
        assertEquals(favourites, rows(list.getWrappedList(), 2));

        // After leaving and returning, the list must again have exactly two rows, so favourites
        // appended a second time would never pass the exact-count wait.
        AppHost.leaveAndReturn(main);
        assertEquals(favourites, rows(list.getWrappedList(), 2));
    }

    /** J25: Suggested for me shows the server's suggestions for the member: locations first, then deals; each once after the user returns. */
    @Test
    public void suggestedForMeShowsTheServersSuggestions() throws Exception {
        MainActivity main = AppHost.openApp();
        logIn(main);
        main.onSuggestedForMeClicked();
        View screen = screen(main, SuggestedFragment.class);
        AdapterView<?> grid = (AdapterView<?>) screen.findViewById(R.id.fragment_objectstable_tablelistview);
        // Six location rows (tag | category | name) come before four deal rows (dates | title |
        // place), ten rows in all.
        String suggestions = "[Terrace | Restaurants | The Brass Kettle, Terrace | Cafes | Corner Cafe, Live music | Theatres | Playhouse Theatre, "
                + "Live music | Cafes | Night Owl Bar, Outdoor | Museums | Twin Rivers Museum, Outdoor | Restaurants | Parkside Grill, "
                + "1 Jan - 31 Dec | Two-for-one lunch | The Brass Kettle, All week | Happy hour | Night Owl Bar, "
                + "1 Jan - 31 Dec | Jazz and dinner | Playhouse Theatre, 1 Jan - 31 Dec | Family ticket | Twin Rivers Museum]";
        assertEquals(suggestions, rows(grid, 10));

        AppHost.leaveAndReturn(main);
        // The progress bar going out of view marks the end of the reload. Only then is the count
        // of 10 checked, so doubled rows would show.
        AppHost.waitFor("the locations again", () -> !screen.findViewById(R.id.fragment_objectstable_progressbar).isShown());
        assertEquals(suggestions, rows(grid, 10));
    }

    /** Weekend Jazz's RSVP view (hidden in this flavour), opened from the dashboard, once it has the server's details. */
    private static View openRsvp(final MainActivity main) {
        final String row = "Weekend Jazz";
        // The event is clicked only once the dashboard's horizontal list holds its row.
        AppHost.waitFor("the events", () -> AppHost.rows(events(main)).toString().contains(row));
        clickRow(events(main), row);
        // The RSVP view is looked up in the detail screen although this flavour hides it. A
        // non-empty summary text marks the arrival of the server's details.
        final View rsvp = screen(main, EventDetailFragment.class).findViewById(R.id.fragment_objectdetail_eventdetails_rsvpetv);
        AppHost.waitFor("the details", () -> ((TextView) rsvp.findViewById(R.id.view_expandabletitlecontent_rsvp_summarytv)).length() > 0);
        return rsvp;
    }

    private static AdapterView<?> events(MainActivity main) {
        // Looked up again on each call, from whichever dashboard layout the activity holds at that
        // moment.
        return (AdapterView<?>) main.findViewById(R.id.fragment_dashboard_horizontaleventsscroller)
                .findViewById(R.id.view_horizontalscroller_horizontallistview);
    }

    /** J9: the RSVP view shows the server's details (a followed member attends) and posts Yes, Maybe and No; the server keeps the last. */
    @Test
    public void rsvpOnAnEvent() throws Exception {
        MainActivity main = AppHost.openApp();
        logIn(main);
        View rsvp = openRsvp(main);
        final TextView summary = (TextView) rsvp.findViewById(R.id.view_expandabletitlecontent_rsvp_summarytv);
        // One followed member attends, so the summary names that member and one avatar is added.
        assertEquals("Fred is attending", summary.getText().toString());
        assertEquals(1, ((ViewGroup) rsvp.findViewById(R.id.view_expandabletitlecontent_rsvp_avatarsholder)).getChildCount());

        int[] buttons = {R.id.view_expandabletitlecontent_rsvp_yestogglebutton, R.id.view_expandabletitlecontent_rsvp_maybetogglebutton,
                R.id.view_expandabletitlecontent_rsvp_notogglebutton};
        String[] statuses = {"attending", "unsure", "declined"};
        for (int i = 0; i < 3; i++) {
            summary.setText(null); // the view writes it again when the server's answer comes in
            click(rsvp, buttons[i]);
            // Because the summary was cleared first, this wait can only end on the answer to this
            // click, not on the text left by the previous one.
            AppHost.waitFor("the answer", () -> summary.length() > 0);
            // Asks the server for event 2's details with the app's token; my_rsvp holds the last
            // status posted.
            assertEquals(statuses[i], api("GET", "events/2/rsvp_details", null).path("rsvp_details").path("my_rsvp").path("status").asText());
            for (int b = 0; b < 3; b++) {
                // Exactly the clicked toggle is checked: b == i expects true only for the current
                // button.
                assertEquals(statuses[i] + " shown", b == i, ((CompoundButton) rsvp.findViewById(buttons[b])).isChecked());
            }
        }
        main.onBackPressed();
        // Reopening fetches the details again, and the No posted last must be shown checked.
        assertTrue("the server's No shown", ((CompoundButton) openRsvp(main).findViewById(buttons[2])).isChecked());
    }

    private static String title(TourActivity tour) {
        return ((TextView) tour.findViewById(R.id.view_actionbar_titletv)).getText().toString();
    }

    /** The tour step's title and the rows of its tag list, once it has them all. */
    private static String step(TourActivity tour, int rows) {
        // The tour's current step is the fragment in activity_tour_content; its tag list is read
        // with the same exact-count wait as the other lists.
        return title(tour) + " " + rows(tagList(tour.getSupportFragmentManager().findFragmentById(R.id.activity_tour_content).getView()), rows);
    }

    /** J33: turned in the middle of the tour, the tour keeps its step and its bar. */
    @Test
    public void tourKeepsItsStepWhenTurned() throws Exception {
        MainActivity main = AppHost.openApp();
        logIn(main);
        // Started with a result request, as MainActivity would start it, so returnResult can later
        // hand the tour's result back to main.
        main.startActivityForResult(new Intent(main, TourActivity.class), 2); // RC_TOUR
        TourActivity tour = AppHost.openStartedActivity(main);
        click(root(tour), R.id.fragment_tour_trending_tagcategoryview);
        String trending = step(tour, 9);

        // recreate gives a new activity instance, which is used from here on. The step string,
        // title and all nine rows, must be identical.
        tour = AppHost.recreate(tour);
        assertEquals(trending, step(tour, 9));
        assertTrue(root(tour).findViewById(R.id.activity_tour_bottombar).isShown());
        click(root(tour), R.id.activity_tour_nextbutton);
        assertEquals("Suggestions", title(tour));
    }

    /** J33: the tour, started as MainActivity starts it, leads from Trending through its steps to the sign-up, then to Suggested for me. */
    @Test
    public void tourSignsUpForTheMailingList() throws Exception {
        MainActivity main = AppHost.openApp();
        logIn(main);
        main.startActivityForResult(new Intent(main, TourActivity.class), 2); // RC_TOUR
        final TourActivity tour = AppHost.openStartedActivity(main);
        View content = root(tour);
        assertEquals("Welcome", title(tour));
        // The welcome step hides the bottom bar that the later steps show.
        assertFalse(content.findViewById(R.id.activity_tour_bottombar).isShown());

        click(content, R.id.fragment_tour_trending_tagcategoryview);
        assertEquals("Trending [Pick the popular tags you like, Live music, Terrace, Outdoor, Cosy, Craft beer, Family, Vegetarian, Students]",
                step(tour, 9));
        // Family is followed from its row and waited for on the server before moving on. The
        // Suggestions step that follows does not list it.
        rowView(tagList(content), "Family").performClick();
        AppHost.waitFor("the follow", () -> followedOnServer().contains("Family"));
        click(content, R.id.activity_tour_nextbutton);
        assertEquals("Suggestions [Pick the suggested tags you like, Outdoor, Cosy, Craft beer, Vegetarian, Students]", step(tour, 6));
        click(content, R.id.activity_tour_nextbutton);
        assertEquals("Atmosphere [Pick the atmosphere you like, Cosy, Live music, Terrace, Outdoor]", step(tour, 5));
        click(content, R.id.activity_tour_nextbutton);
        // The last step has no tag list, so the title and the next button's label are read
        // directly; the button reads Done here.
        assertEquals("Stay informed Done", title(tour) + " " + ((TextView) content.findViewById(R.id.activity_tour_nextbutton)).getText());

        // An address without @ is refused with a toast and the tour stays open.
        type(content, R.id.fragment_tour_end_emailet, "sam.example.com");
        click(content, R.id.activity_tour_nextbutton);
        assertEquals("Invalid email", ShadowToast.getTextOfLatestToast());
        assertFalse(tour.isFinishing());
        type(content, R.id.fragment_tour_end_emailet, "sam@example.com");
        click(content, R.id.activity_tour_nextbutton);
        // Both conditions are waited for together: the tour finishing, and the address reaching
        // the stub server's mailing list.
        AppHost.waitFor("the sign-up", () -> tour.isFinishing() && StubApiServer.start(AppHost.API_PORT).getMailingList().contains("sam@example.com"));
        // Handing the finished tour's result to main must bring up Suggested for me, which screen
        // waits for.
        AppHost.returnResult(main, tour);
        screen(main, SuggestedFragment.class);
    }
}
