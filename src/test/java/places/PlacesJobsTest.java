/*
 * Drives the app's location, review, deal and map screens under Robolectric against the stub API
 * server, comparing the texts, rows, markers and intents each screen shows with fixed
 * expectations. Each test opens MainActivity through AppHost.openApp and moves on by taps and
 * clicks much as a user would. Tests that need a member call Ui.logIn and use the returned
 * ApiHelper to set up or read the server's state directly, before and after clicking. The private
 * helpers at the end share the steps the tests repeat: reaching the Old market group, finding the
 * map page among a screen's child fragments, cutting the date from deal rows, filling and sending
 * a review, and comparing an intent's action and data.
 */
package places;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import apphost.AppHost;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;
import com.jallevan.uitinenschede_android.R;
import com.solrorex.twente_enschede_base.api.ApiHelper;
import com.solrorex.twente_enschede_base.api.objects.Deal;
import com.solrorex.twente_enschede_base.api.objects.Location;
import com.solrorex.twente_enschede_base.api.objects.Review;
import com.solrorex.twente_enschede_base.ui.MainActivity;
import com.solrorex.twente_enschede_base.ui.fragments.deals.DealDetailFragment;
import com.solrorex.twente_enschede_base.ui.fragments.deals.DealsFragment;
import com.solrorex.twente_enschede_base.ui.fragments.locations.AllReviewsFragment;
import com.solrorex.twente_enschede_base.ui.fragments.locations.LocationCategoriesFragment;
import com.solrorex.twente_enschede_base.ui.fragments.locations.LocationDetailFragment;
import com.solrorex.twente_enschede_base.ui.fragments.locations.LocationMapFragment;
import com.solrorex.twente_enschede_base.ui.fragments.locations.LocationsFragment;
import com.solrorex.twente_enschede_base.ui.fragments.locations.ReviewFragment;
import com.solrorex.twente_enschede_base.ui.fragments.tags.TagLocationsFragment;
import com.solrorex.twente_enschede_base.ui.widget.MediaView;
import com.solrorex.twente_enschede_base.ui.widget.expandabletitleviews.ReviewsExpandableTitleView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The jobs of locations, reviews, deals and maps (J11-J19, J22, J26, J27), each started as the
 * app starts it, against the stub API server.
 */
@RunWith(RobolectricTestRunner.class)
public class PlacesJobsTest {

    /**
     * Base of the stub server's web pages on AppHost.API_PORT; the contact sections expect each
     * location's URL under it.
     */
    private static final String WEB = "http://localhost:" + AppHost.API_PORT + "/web/";
    /**
     * Expected list rows: name, address with the city after a newline, tags and score, joined by "
     * | ". J12 and J22 both use them, since the Old market group and the tag "Cosy" give the same
     * two locations.
     */
    private static final String KETTLE = "The Brass Kettle | Market Square 1\nEnschede | Tags: Terrace, Cosy, Vegetarian | 3.5";
    private static final String PLAYHOUSE = "Playhouse Theatre | Old Market 3\nEnschede | Tags: Live music, Cosy | 4.2";

    /** J11: a top group from the left menu shows its sub-groups and its locations with their distance. */
    @Test
    public void groupShowsSubGroupsAndLocationsWithDistance() throws Exception {
        MainActivity main = AppHost.openApp();
        // The distances asserted below are measured from the coordinates given here.
        Ui.fix(main, 52.2232, 6.886);
        Ui.tapLeftMenu(main, "City centre");
        View screen = Ui.screen(main, LocationCategoriesFragment.class).getView();
        AdapterView<?> strip = (AdapterView<?>) screen.findViewById(R.id.fragment_abstractobjectcategories_locationshlv);

        // Each row gives category, name and distance to two decimals, in the order the strip shows
        // them.
        assertEquals(asList("Restaurants | The Brass Kettle | 0.56 km away", "Cafes | Corner Cafe | 0.25 km away",
                "Theatres | Playhouse Theatre | 0.72 km away", "Cafes | Night Owl Bar | 0.12 km away"), Ui.rows(strip, 4));
        View tiles = screen.findViewById(R.id.fragment_abstractobjectcategories_categoriesgv);
        Ui.until("the tiles", () -> !AppHost.texts(tiles).isEmpty());
        assertEquals(asList("Old market", "Station area"), AppHost.texts(tiles));

        Ui.tapRow(strip, "Corner Cafe");
        View detail = Ui.screen(main, LocationDetailFragment.class).getView();
        // The tags section starts with its heading, followed by the location's tags.
        assertEquals(asList("Tags", "Terrace", "Craft beer", "Students"), Ui.section(detail, R.id.fragment_objectdetail_locationdetails_tagsetv));
    }

    /** J12: a sub-group's locations as a list with their tags, searched and refined, and on the map. */
    @Test
    public void groupLocationsListSearchRefineAndMap() throws Exception {
        MainActivity main = AppHost.openApp();
        LocationsFragment locations = openOldMarket(main);
        AdapterView<?> list = (AdapterView<?>) locations.getView().findViewById(R.id.fragment_abstractobjectslist_listview);
        assertEquals(asList(KETTLE, PLAYHOUSE), Ui.rows(list, 2));

        // The search field shows from six locations on; the text goes into it as typed.
        EditText search = (EditText) locations.getView().findViewById(R.id.fragment_abstractobjectslist_searchet);
        // Upper-case "PLAY" still matches "Playhouse Theatre", so the search ignores case.
        search.setText("PLAY");
        assertEquals(asList(PLAYHOUSE), Ui.rows(list, 1));
        // Clearing the text brings both rows back before the refine step.
        search.setText("");
        Ui.rows(list, 2);

        locations.getView().findViewById(R.id.fragment_abstractobjectslist_refinebutton).performClick();
        AdapterView<?> refine = (AdapterView<?>) locations.getView().findViewById(R.id.fragment_abstractobjectslist_refinegridview);
        // The Kettle's tags include Terrace and the Playhouse's do not, so only the Kettle is
        // left.
        Ui.tapCell(refine, "Terrace");
        assertEquals(asList(KETTLE), Ui.rows(list, 1));
    }

    /** J13: a location's details, opened from a list the server gave: media, score, text, opening hours, contact, events and deals. */
    @Test
    public void locationDetails() throws Exception {
        MainActivity main = AppHost.openApp();
        AdapterView<?> list = (AdapterView<?>) openOldMarket(main).getView().findViewById(R.id.fragment_abstractobjectslist_listview);
        Ui.rows(list, 2);
        View detail = Ui.openLocation(main, list, "Playhouse Theatre").getView();

        // The score 4.2 shows as two texts, "4," and "2".
        assertEquals(asList("Playhouse Theatre", "Theatres", "4,", "2", "Plays, concerts and jazz nights."),
                AppHost.texts(detail).subList(0, 5));
        assertEquals(2, ((ViewPager) detail.findViewById(R.id.view_media_imageviewpager)).getAdapter().getCount());
        // No image list shows no images.
        MediaView none = new MediaView(main);
        none.setImageUrls(null);
        assertEquals(0, ((ViewPager) none.findViewById(R.id.view_media_imageviewpager)).getAdapter().getCount());
        // Days with equal hours are merged into ranges, such as "Monday - Tuesday" for two closed
        // days, with each range followed by its hours.
        assertEquals(asList("Opening hours", "Monday - Tuesday", "Closed", "Wednesday - Thursday", "12:00 - 23:00",
                "Friday - Saturday", "12:00 - 23:30", "Sunday", "12:00 - 22:00"),
                Ui.section(detail, R.id.fragment_objectdetail_locationdetails_openinghourstv));

        assertEquals(asList("Contact", "Old Market 3\n7511 AC\nEnschede", "View on map", "053-1234504", WEB + "playhouse"),
                Ui.section(detail, R.id.fragment_objectdetail_locationdetails_contactetv));
        View contact = detail.findViewById(R.id.fragment_objectdetail_locationdetails_contactetv);
        // Each click must start one intent: the phone row dials a tel: URI, the URL row views the
        // page, and the address row views a maps URL with the location's latitude and longitude.
        contact.findViewById(R.id.view_expandabletitlecontent_contact_phoneholder).performClick();
        assertIntent(Intent.ACTION_DIAL, "tel:053-1234504", Ui.started(main));
        contact.findViewById(R.id.view_expandabletitlecontent_contact_url).performClick();
        assertIntent(Intent.ACTION_VIEW, WEB + "playhouse", Ui.started(main));
        contact.findViewById(R.id.view_expandabletitlecontent_contact_addressholder).performClick();
        assertIntent(Intent.ACTION_VIEW, "http://maps.google.com/maps?daddr=52.2201,6.8952", Ui.started(main));

        // The events and deals sections fill in after the detail screen shows. Requiring more than
        // four deal texts makes the subList(0, 4) below valid.
        Ui.until("the events", () -> Ui.section(detail, R.id.fragment_objectdetail_locationdetails_eventsetv).contains("Weekend Jazz"));
        Ui.until("the deals", () -> Ui.section(detail, R.id.fragment_objectdetail_locationdetails_dealsetv).size() > 4);
        assertEquals(asList("Deals", "Jazz and dinner", "Dinner before the show", "Valid: 1 Jan - 31 Dec"),
                Ui.section(detail, R.id.fragment_objectdetail_locationdetails_dealsetv).subList(0, 4));
        ((View) detail.findViewById(R.id.view_expandabletitlecontent_deals_holder).findViewById(R.id.view_expandabletitlecontent_price_titletv)
                .getParent()).performClick();
        // Clicking the parent of the first deal's price title opens that deal's detail screen.
        assertEquals("Jazz and dinner", Ui.screen(main, DealDetailFragment.class).getTitle());
    }

    /** J14: the location-favourite button (hidden in this flavour) shows and toggles the server's state. */
    @Test
    public void favouriteLocation() throws Exception {
        MainActivity main = AppHost.openApp();
        ApiHelper api = Ui.logIn(main);
        // The server already holds the Cafe as a favourite, so the button must start in its
        // "Remove" state.
        api.addFavoriteLocation(api.getHomepageLocations().stream().filter(l -> l.getName().equals("Corner Cafe")).findFirst().get());
        TextView button = (TextView) Ui.openLocation(main, "Corner Cafe").getView().findViewById(R.id.fragment_objectdetail_locationdetails_followtv);
        // The button is GONE, but performClick still runs its click handling, which the toggles
        // below depend on.
        assertEquals(View.GONE, button.getVisibility());
        Ui.until("the state", () -> button.getText().toString().equals("Remove from my list"));

        // Each click flips the label and the server's favourite list: removed gives an empty list,
        // added again gives just the Cafe.
        button.performClick();
        Ui.until("removed", () -> button.getText().toString().equals("Add to my list"));
        assertEquals(Collections.emptyList(), Ui.each(api.getFavoriteLocations(), Location::getName));
        button.performClick();
        Ui.until("added", () -> button.getText().toString().equals("Remove from my list"));
        assertEquals(asList("Corner Cafe"), Ui.each(api.getFavoriteLocations(), Location::getName));
    }

    /** J15: the first three reviews with the member's own first, all reviews, and a row opens its review. */
    @Test
    public void readReviews() throws Exception {
        MainActivity main = AppHost.openApp();
        ApiHelper api = Ui.logIn(main);
        LocationDetailFragment kettle = Ui.openLocation(main, "The Brass Kettle");
        View detail = kettle.getView();
        // The member's own review (grade 2) comes first even though it is the oldest, then the two
        // newest of the others. Fay Friend's June review is left out, as only three rows show.
        List<String> shown = asList("Reviews", "2", "Sam Member", "1 January 2024", "Too noisy for me.",
                "5", "Flo Follower", "1 August 2024", "Best lunch in town.",
                "3", "Fred Followed", "1 July 2024", "Good food, slow service.", "All reviews");
        assertEquals(shown, Ui.section(detail, R.id.fragment_objectdetail_locationdetails_reviewetv));
        // Reviews set again after a list without any show as before.
        ReviewsExpandableTitleView reviews = (ReviewsExpandableTitleView) detail.findViewById(R.id.fragment_objectdetail_locationdetails_reviewetv);
        // Setting an empty list first checks that a later full list shows exactly as before. The
        // cast is needed because setReviews takes an ArrayList.
        reviews.setReviews(new ArrayList<Review>());
        reviews.setReviews((ArrayList<Review>) api.getReviews(kettle.getLocation().getId()));
        assertEquals(shown, Ui.section(detail, R.id.fragment_objectdetail_locationdetails_reviewetv));

        detail.findViewById(R.id.view_expandabletitlecontent_score_viewall).performClick();
        AdapterView<?> all = (AdapterView<?>) Ui.screen(main, AllReviewsFragment.class).getView().findViewById(R.id.fragment_allreviews_listview);
        // At least four rows must be present before subList(0, 4). All reviews are listed newest
        // first, including the member's.
        Ui.until("all reviews", () -> all.getAdapter() != null && all.getAdapter().getCount() >= 4);
        assertEquals(asList("5 | Flo Follower | 1 August 2024 | Best lunch in town.", "3 | Fred Followed | 1 July 2024 | Good food, slow service.",
                "4 | Fay Friend | 1 June 2024 | Lovely terrace and friendly staff.", "2 | Sam Member | 1 January 2024 | Too noisy for me."),
                AppHost.rows(all).subList(0, 4));
        // Position 0 is Flo Follower's review, which opens in ReviewFragment.
        all.performItemClick(null, 0, 0);
        View review = Ui.screen(main, ReviewFragment.class).getView();
        assertEquals("Flo Follower", text(review, R.id.fragment_review_contentheadertv));
        assertEquals("Best lunch in town.", text(review, R.id.fragment_review_contenttv));
    }

    /** J16: the member writes a review, which the server then holds and the location shows, and edits it. */
    @Test
    public void writeAndEditReview() throws Exception {
        MainActivity main = AppHost.openApp();
        ApiHelper api = Ui.logIn(main);
        View detail = Ui.openLocation(main, "Playhouse Theatre").getView();
        detail.findViewById(R.id.view_expandabletitlecontent_score_submitreview).performClick();
        ReviewFragment write = Ui.screen(main, ReviewFragment.class);
        assertEquals("New review", write.getTitle());
        // Seek-bar progress 80 is sent with the text, and the server then holds grade 9 for it.
        submitReview(write.getView(), 80, "Great jazz nights.");

        View back = Ui.screen(main, LocationDetailFragment.class).getView();
        Ui.until("the new review", () -> Ui.section(back, R.id.fragment_objectdetail_locationdetails_reviewetv).contains("Great jazz nights."));
        assertEquals(asList("9 Great jazz nights. Sam Member"), playhouseReviews(api));

        // reviewrow1 is the member's own review, since it shows first; opening it gives "Edit
        // review" with the old text filled in.
        back.findViewById(R.id.view_expandabletitlecontent_score_reviewrow1).performClick();
        ReviewFragment edit = Ui.screen(main, ReviewFragment.class);
        assertEquals("Edit review", edit.getTitle());
        assertEquals("Great jazz nights.", text(edit.getView(), R.id.fragment_review_contentet));
        // Progress 50 ends up as grade 6 on the server, and the edit replaces the review rather
        // than adding a second one.
        submitReview(edit.getView(), 50, "Good jazz, loud bar.");
        View after = Ui.screen(main, LocationDetailFragment.class).getView();
        Ui.until("the edited review", () -> Ui.section(after, R.id.fragment_objectdetail_locationdetails_reviewetv).contains("Good jazz, loud bar."));
        assertEquals(asList("6 Good jazz, loud bar. Sam Member"), playhouseReviews(api));
    }

    /** J17: the deals from the left menu as a list, searched, and on the map. */
    @Test
    public void dealsListSearchAndMap() throws Exception {
        MainActivity main = AppHost.openApp();
        Ui.tapLeftMenu(main, "Deals");
        DealsFragment deals = Ui.screen(main, DealsFragment.class);
        AdapterView<?> list = (AdapterView<?>) deals.getView().findViewById(R.id.fragment_abstractobjectslist_listview);
        // The rows are sorted before comparing, so the list's own order is not part of this check.
        List<String> rows = new ArrayList<>(Ui.rows(list, 4));
        Collections.sort(rows);
        assertEquals(asList("Family ticket | Twin Rivers Museum", "Happy hour | Night Owl Bar | All week",
                "Jazz and dinner | Playhouse Theatre", "Two-for-one lunch | The Brass Kettle"), withoutDates(rows));
        // The marker titles are sorted as well; there is one marker per deal.
        List<String> markers = Ui.each(map(deals).getMarkers(), Marker::getTitle);
        Collections.sort(markers);
        assertEquals(asList("Family ticket", "Happy hour", "Jazz and dinner", "Two-for-one lunch"), markers);

        // The search field shows from six deals on; the text goes into it as typed.
        ((EditText) deals.getView().findViewById(R.id.fragment_abstractobjectslist_searchet)).setText("dinner");
        assertEquals(asList("Jazz and dinner | Playhouse Theatre"), withoutDates(Ui.rows(list, 1)));
    }

    /** J17: turned (the activity made again from its saved state), the deals screen gives its deals to both pages again. */
    @Test
    public void dealsListAndMapWhenTurned() throws Exception {
        MainActivity main = AppHost.openApp();
        Ui.logIn(main);
        Ui.tapLeftMenu(main, "Deals");
        Ui.rows((AdapterView<?>) Ui.screen(main, DealsFragment.class).getView().findViewById(R.id.fragment_abstractobjectslist_listview), 4);
        // AppHost.recreate returns the new activity, and the deals screen is looked up on it, not
        // on the old one.
        DealsFragment deals = Ui.screen(AppHost.recreate(main), DealsFragment.class);
        Ui.rows((AdapterView<?>) deals.getView().findViewById(R.id.fragment_abstractobjectslist_listview), 4);
        // After recreation the map page must again have four markers, one per deal.
        assertEquals(4, map(deals).getMarkers().size());
    }

    /** J18: a deal's details from the server's deals list: price, valid weekdays, location, opening hours, share. */
    @Test
    public void dealDetails() throws Exception {
        MainActivity main = AppHost.openApp();
        Ui.tapLeftMenu(main, "Deals");
        AdapterView<?> list = (AdapterView<?>) Ui.screen(main, DealsFragment.class).getView().findViewById(R.id.fragment_abstractobjectslist_listview);
        Ui.rows(list, 4);
        Ui.tapRow(list, "Family ticket");
        View detail = Ui.screen(main, DealDetailFragment.class).getView();

        // A deal from the server has its type, which the subtitle prefers to the place.
        assertEquals(asList("Family ticket", "Family"), AppHost.texts(detail).subList(0, 2));
        assertEquals(asList("Price", "Family ticket", "Weekends only", "Valid: 1 Jan - 31 Dec",
                "Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday", "Sunday"),
                Ui.section(detail, R.id.fragment_objectdetail_dealdetails_priceetv));
        // The grandparent of the first day text holds one cell per weekday, Monday first.
        ViewGroup days = (ViewGroup) detail.findViewById(R.id.view_validday_daytv).getParent().getParent();
        String valid = "";
        for (int i = 0; i < days.getChildCount(); i++) {
            // Each cell's background must be a ColorDrawable, or the cast throws; a cell counts as
            // valid when its colour equals the enabled colour.
            boolean on = ((ColorDrawable) days.getChildAt(i).getBackground()).getColor() == main.getColor(R.color.validdayview_bgenabled);
            valid += on ? "x" : "-";
        }
        // "-----xx" means Saturday and Sunday only, which matches "Weekends only".
        assertEquals("-----xx", valid);
        assertEquals(asList("Location", "Twin Rivers Museum", "Museum Lane 10\n7522 NB\nEnschede", "View on map", "053-1234503",
                WEB + "museum"), Ui.section(detail, R.id.fragment_objectdetail_dealdetails_locationetv));
        assertEquals(asList("Opening hours", "Monday", "Closed", "Tuesday - Saturday", "10:00 - 17:00", "Sunday", "11:00 - 17:00"),
                Ui.section(detail, R.id.fragment_objectdetail_dealdetails_openinghoursetv));

        Ui.section(detail, R.id.fragment_objectdetail_dealdetails_socialetv);
        detail.findViewById(R.id.view_expandabletitlecontent_social_share).performClick();
        // The started intent carries the share intent as its EXTRA_INTENT; its text is the deal's
        // title, a colon and the deal's page URL with id 3.
        Intent share = Ui.started(main).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Family ticket: http://localhost:" + AppHost.API_PORT + "/deals/3", share.getStringExtra(Intent.EXTRA_TEXT));
    }

    /** J19: the deal-favourite button shows the server's state, and removes and adds the deal. */
    @Test
    public void favouriteDeal() throws Exception {
        MainActivity main = AppHost.openApp();
        ApiHelper api = Ui.logIn(main);
        // Happy hour is made a favourite on the server first, so the button must start in its
        // "Remove" state.
        api.addFavoriteDeal(api.getSortedDeals().stream().filter(d -> d.getTitle().equals("Happy hour")).findFirst().get());
        // This deal is opened from the dashboard's horizontal specials scroller, not from the
        // deals list.
        Ui.tapRow((AdapterView<?>) main.findViewById(R.id.fragment_dashboard_horizontalspecialsscroller)
                .findViewById(R.id.view_horizontalscroller_horizontallistview), "Happy hour");
        TextView button = (TextView) Ui.screen(main, DealDetailFragment.class).getView().findViewById(R.id.fragment_objectdetail_dealdetails_followtv);
        Ui.until("the state", () -> button.getText().toString().equals("Remove from my list"));

        button.performClick();
        Ui.until("removed", () -> button.getText().toString().equals("Add to my list"));
        assertEquals(Collections.emptyList(), Ui.each(api.getFavoriteDeals(), Deal::getTitle));
        button.performClick();
        Ui.until("added", () -> button.getText().toString().equals("Remove from my list"));
        assertEquals(asList("Happy hour"), Ui.each(api.getFavoriteDeals(), Deal::getTitle));
    }

    /** J22: the locations of a tag, as MainActivity's handler opens them, as a list and on the map. */
    @Test
    public void tagLocationsListAndMap() throws Exception {
        MainActivity main = AppHost.openApp();
        // The tag is taken from the server's top ten trending tags and passed straight to the
        // activity's handler.
        main.onViewTagLocationClicked(Ui.api(main).getTrendingTags(10).stream().filter(t -> t.getText().equals("Cosy")).findFirst().get());
        TagLocationsFragment locations = Ui.screen(main, TagLocationsFragment.class);
        assertEquals("Cosy", locations.getTitle());
        AdapterView<?> list = (AdapterView<?>) locations.getView().findViewById(R.id.fragment_abstractobjectslist_listview);
        assertEquals(asList(KETTLE, PLAYHOUSE), Ui.rows(list, 2));
        // The markers follow the list's order.
        assertEquals(asList("The Brass Kettle", "Playhouse Theatre"), Ui.each(map(locations).getMarkers(), Marker::getTitle));
    }

    /** J26: "view on map" shows the one location, pre-selected, and one tap opens it again. */
    @Test
    public void oneLocationOnMap() throws Exception {
        MainActivity main = AppHost.openApp();
        View detail = Ui.openLocation(main, "Night Owl Bar").getView();
        Ui.section(detail, R.id.fragment_objectdetail_locationdetails_contactetv);
        detail.findViewById(R.id.view_expandabletitlecontent_contact_viewonmap).performClick();
        GoogleMap map = Ui.screen(main, LocationMapFragment.class).getMap();
        Ui.until("the marker", () -> !map.getMarkers().isEmpty());

        assertEquals(asList("Night Owl Bar"), Ui.each(map.getMarkers(), Marker::getTitle));
        // The single location is shown at zoom 15, centred on the bar's latitude to within 1e-9.
        assertEquals(15f, map.getCameraZoom(), 0f);
        assertEquals(52.2231, map.getCameraTarget().latitude, 1e-9);
        // Because the marker is already selected, one click opens the location again.
        map.clickMarker(map.getMarkers().get(0));
        assertEquals("Night Owl Bar", Ui.screen(main, LocationDetailFragment.class).getLocation().getName());
    }

    /** J27: on a map tab the first tap on a marker selects it and the second opens its details. */
    @Test
    public void mapTabFirstTapSelectsSecondOpens() throws Exception {
        MainActivity main = AppHost.openApp();
        LocationsFragment locations = openOldMarket(main);
        ViewGroup tabs = (ViewGroup) locations.getView().findViewById(R.id.fragment_abstractobjects_tabbar);
        // The tab whose only text is "Map" is clicked; any other tab is left alone.
        for (int i = 0; i < tabs.getChildCount(); i++) {
            if (AppHost.texts(tabs.getChildAt(i)).equals(asList("Map"))) {
                tabs.getChildAt(i).performClick();
            }
        }
        GoogleMap map = map(locations);
        assertEquals(asList("The Brass Kettle", "Playhouse Theatre"), Ui.each(map.getMarkers(), Marker::getTitle));
        // The tab's map opens at zoom 12, unlike the zoom 15 used for a single location.
        assertEquals(12f, map.getCameraZoom(), 0f);

        // The first click is consumed (true) and moves the Kettle's marker to the end of the list,
        // and the screen stays on the list.
        assertTrue(map.clickMarker(map.getMarkers().get(0)));
        assertEquals(asList("Playhouse Theatre", "The Brass Kettle"), Ui.each(map.getMarkers(), Marker::getTitle));
        assertTrue(Ui.current(main) instanceof LocationsFragment);
        // A copy of the current markers is kept so that they can be told apart from those drawn
        // after going back.
        List<Marker> shown = new ArrayList<>(map.getMarkers());
        // Index 1 is now the Kettle, already selected, so this second click opens its details.
        map.clickMarker(map.getMarkers().get(1));
        assertEquals("The Brass Kettle", Ui.screen(main, LocationDetailFragment.class).getLocation().getName());

        // Back on the tab, the markers are drawn again, each place once.
        main.onBackPressed();
        GoogleMap again = map(Ui.screen(main, LocationsFragment.class));
        // None of the old markers may remain, so the map is drawn anew; the title check then shows
        // each place only once.
        Ui.until("the markers drawn again", () -> Collections.disjoint(shown, again.getMarkers()));
        assertEquals(asList("Playhouse Theatre", "The Brass Kettle"), Ui.each(again.getMarkers(), Marker::getTitle));
    }

    /**
     * Path to the Old market locations: left menu "City centre", wait for the group's tiles to
     * have text, then tap the tile.
     */
    private static LocationsFragment openOldMarket(MainActivity main) {
        Ui.tapLeftMenu(main, "City centre");
        View tiles = Ui.screen(main, LocationCategoriesFragment.class).getView().findViewById(R.id.fragment_abstractobjectcategories_categoriesgv);
        Ui.until("the tiles", () -> !AppHost.texts(tiles).isEmpty());
        Ui.tapTile(tiles, "Old market");
        return Ui.screen(main, LocationsFragment.class);
    }

    /**
     * Returns the first SupportMapFragment among the screen's child fragments, after passing
     * Ui.until a check for a non-empty marker list.
     */
    private static GoogleMap map(Fragment objects) {
        for (Fragment page : objects.getChildFragmentManager().getFragments()) {
            if (page instanceof SupportMapFragment) {
                GoogleMap map = ((SupportMapFragment) page).getMap();
                Ui.until("the markers", () -> !map.getMarkers().isEmpty());
                return map;
            }
        }
        // A screen without a map page fails the test here.
        throw new AssertionError("No map page");
    }

    /** Deal rows without their next valid day (which depends on today), but for "All week". */
    private static List<String> withoutDates(List<String> rows) {
        List<String> result = new ArrayList<>();
        for (String row : rows) {
            // The next valid day is cut at the last " | "; for example "Two-for-one lunch | The
            // Brass Kettle | <day>" keeps its first two parts. A row without " | " would throw,
            // because lastIndexOf gives -1.
            result.add(row.endsWith("All week") ? row : row.substring(0, row.lastIndexOf(" | ")));
        }
        return result;
    }

    private static List<String> playhouseReviews(ApiHelper api) throws Exception {
        // Location id 4 is the Playhouse Theatre; each review becomes "grade content name", for
        // example "9 Great jazz nights. Sam Member".
        return Ui.each(api.getReviews(4), r -> r.getGrade() + " " + r.getContent() + " " + r.getMember().getPrivateDisplayName());
    }

    /**
     * Progress and text must both be set before the submit root is clicked, because the click
     * sends the form.
     */
    private static void submitReview(View review, int progress, String text) {
        ((SeekBar) review.findViewById(R.id.fragment_review_scoreseekbar)).setProgress(progress);
        ((EditText) review.findViewById(R.id.fragment_review_contentet)).setText(text);
        review.findViewById(R.id.fragment_review_submitroot).performClick();
    }

    private static String text(View root, int id) {
        // The cast also covers EditText fields, since EditText extends TextView.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Only the action and the data string are compared; extras are not checked.
     */
    private static void assertIntent(String action, String data, Intent intent) {
        assertEquals(action, intent.getAction());
        assertEquals(data, intent.getDataString());
    }
}
