/*
 * Tests the base app's helper classes against the stub API server and the app's local storage.
 * setUp gives each test a new process, the server, and an ApiHelper for the application's base URL
 * and key. The API-driven tests use that helper to fill the database, then read the data back
 * through the helpers or views. The fetch-time test works only on the default SharedPreferences.
 * The upgrade test writes old uieDB.db files directly and checks the columns through
 * DatabaseHelper.
 */
package com.solrorex.twente_enschede_base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;

import com.jallevan.uitinenschede_android.EnschedeApplication;
import com.solrorex.twente_enschede_base.api.ApiHelper;
import com.solrorex.twente_enschede_base.api.DatabaseHelper;
import com.solrorex.twente_enschede_base.api.objects.Category;
import com.solrorex.twente_enschede_base.api.objects.Event;
import com.solrorex.twente_enschede_base.api.objects.LocationGroup;
import com.solrorex.twente_enschede_base.api.objects.MergedOpeningDays;
import com.solrorex.twente_enschede_base.api.objects.helpers.HomepageEventHelper;
import com.solrorex.twente_enschede_base.api.objects.helpers.LocationGroupHelper;
import com.solrorex.twente_enschede_base.ui.widget.expandabletitleviews.PricesExpandableTitleView;
import com.solrorex.twente_enschede_base.utils.ApiCallUtils;

import org.joda.time.DateTime;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import apphost.AppHost;

/** Rules carried by the base app's added classes, through their callers where they have them. */
@RunWith(RobolectricTestRunner.class)
public class BaseAppClassesTest {

    private EnschedeApplication mApp;
    private ApiHelper mApi;

    /**
     * Runs before every test, so state from an earlier test cannot leak into the next. ApiHelper
     * is built only after the server is up.
     */
    @Before
    public void setUp() throws Exception {
        AppHost.newProcess();
        AppHost.startServer();
        mApp = (EnschedeApplication) RuntimeEnvironment.getApplication();
        mApi = ApiHelper.getInstance(mApp, mApp.getBaseUrl(), mApp.getApiKey());
    }

    /** Due when never fetched or fetched over an hour ago; a fetch counts only for its own key. */
    @Test
    public void apiCallUtilsDecidesWhatIsDue() {
        // One moment is shared, so the event fetch is stored for the same day that the checks then
        // ask about.
        DateTime today = DateTime.now();
        // Nothing has been stored yet, so deals are due.
        assertTrue(ApiCallUtils.shouldUpdateDeals(mApp));
        ApiCallUtils.updatedDeals(mApp);
        // Location fetches are keyed by category, plus a second argument that is null here. Event
        // fetches are keyed by the search text, a null argument and the day.
        ApiCallUtils.updatedLocations(mApp, new Category(1), null);
        ApiCallUtils.updatedEvents(mApp, "jazz", null, today);

        assertFalse(ApiCallUtils.shouldUpdateDeals(mApp));
        assertFalse(ApiCallUtils.shouldUpdateLocations(mApp, new Category(1), null));
        // Category 2 was never fetched, so it is due even though category 1 is not.
        assertTrue(ApiCallUtils.shouldUpdateLocations(mApp, new Category(2), null));
        assertFalse(ApiCallUtils.shouldUpdateEvents(mApp, "jazz", null, today));
        // A null search text is a different key from "jazz", so it is still due.
        assertTrue(ApiCallUtils.shouldUpdateEvents(mApp, null, null, today));
        // The next day is another key, so it is due even with the same search text.
        assertTrue(ApiCallUtils.shouldUpdateEvents(mApp, "jazz", null, today.plusDays(1)));

        // 61 minutes pass: every stored fetch time moves back.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mApp);
        // Ages every stored Long by 61 * 60 * 1000 = 3,660,000 ms, just over the one-hour limit,
        // instead of waiting. Preferences of other types are left as they are.
        SharedPreferences.Editor editor = prefs.edit();
        for (Map.Entry<String, ?> entry : prefs.getAll().entrySet()) {
            if (entry.getValue() instanceof Long) {
                editor.putLong(entry.getKey(), (Long) entry.getValue() - 61 * 60 * 1000);
            }
        }
        // commit writes synchronously, so the checks that follow read the shifted times.
        editor.commit();
        assertTrue(ApiCallUtils.shouldUpdateDeals(mApp));
        assertTrue(ApiCallUtils.shouldUpdateEvents(mApp, "jazz", null, today));
    }

    /** Opening days show the day names of the string resources, Monday (1) to Sunday (7). */
    @Test
    public void dayNamesRunFromMondayToSunday() {
        // Only Monday and Sunday are added, and the expected text is the dash-joined span "Monday
        // - Sunday".
        MergedOpeningDays days = new MergedOpeningDays();
        days.addDay(MergedOpeningDays.MONDAY);
        days.addDay(MergedOpeningDays.SUNDAY);
        assertEquals("Monday - Sunday", days.getDaysString(mApp));
    }

    /** An event's prices from the API are stored with it, read back and shown by the prices view. */
    @Test
    public void eventPricesAreStoredAndShown() throws Exception {
        // Stores the server's homepage events locally, and the helper then reads them back sorted.
        mApi.updateHomepageEvents();
        Event walk = null;
        // If no event has this title, walk stays null and the test fails at getAvailablePrices.
        for (Event event : HomepageEventHelper.getSortedLocalHomepageEvents(mApp)) {
            if (event.getTitle().equals("Daily City Walk")) {
                walk = event;
            }
        }
        View details = LayoutInflater.from(mApp).inflate(R.layout.fragment_objectdetail_eventdetails, null);
        PricesExpandableTitleView prices = (PricesExpandableTitleView) details.findViewById(
                R.id.fragment_objectdetail_eventdetails_pricesetv);
        // The prices are read from the event taken out of local storage, so this one check covers
        // both storing and showing them.
        prices.setPrices(walk.getAvailablePrices());

        assertEquals(View.VISIBLE, prices.getVisibility());
        // The content view's texts alternate name and price, with the euro sign and a comma as the
        // decimal mark.
        assertEquals("[Adults, \u20ac 7,50, Children, \u20ac 0,00]", AppHost.texts(prices.getContentView()).toString());
    }

    /** Location groups from the API: parents with their sub-group counts, and a parent's sub-groups by name. */
    @Test
    public void locationGroupsHaveTheirSubGroups() throws Exception {
        // The groups must be stored from the server before the helper queries them.
        mApi.updateLocationGroups();
        List<String> parents = new ArrayList<String>();
        for (LocationGroup group : LocationGroupHelper.getParentLocationGroups(mApp)) {
            // Each parent is written with its sub-group count, for example "City centre 2".
            parents.add(group.getName() + " " + group.getNumberOfSubCategories());
        }
        assertEquals("[City centre 2, Outskirts 2]", parents.toString());

        // Declared final so the anonymous listener can add to it. The wait ends on the first
        // callback, whether success or exception.
        final List<String> subGroups = new ArrayList<String>();
        LocationGroup centre = LocationGroupHelper.getLocationGroupForId(mApp, 11);
        // On failure the listener records the exception text instead of names, so the assertion
        // message shows what went wrong.
        LocationGroupHelper.asyncRequestLocalSubLocationGroups(mApp, centre,
                new LocationGroupHelper.OnLocationGroupsRetrievedListener() {
                    @Override
                    public void onLocationGroupsRetrieved(List<LocationGroup> locationGroups) {
                        for (LocationGroup group : locationGroups) {
                            subGroups.add(group.getName());
                        }
                    }

                    @Override
                    public void onException(Exception e) {
                        subGroups.add(e.toString());
                    }
                });
        AppHost.waitFor("the sub-groups", () -> !subGroups.isEmpty());
        assertEquals("[Old market, Station area]", subGroups.toString());
    }

    /** A database of version 3 to 10 (tables without the columns that later versions add) opens, upgraded, with those columns. */
    @Test
    public void oldDatabasesUpgradeToTheCurrentColumns() throws Exception {
        // Each version from 3 to 10 gets its own freshly built database with bare tables.
        for (int version = 3; version <= 10; version++) {
            // Removes the file from the previous pass, so each pass starts with tables that hold
            // only an id column.
            mApp.deleteDatabase("uieDB.db");
            SQLiteDatabase old = mApp.openOrCreateDatabase("uieDB.db", 0, null);
            for (String table : new String[]{"members", "locations", "events"}) {
                old.execSQL("CREATE TABLE " + table + " (id INTEGER PRIMARY KEY)");
            }
            // The stored user version is all that marks the file as old, and it is what the
            // helper's upgrade starts from.
            old.setVersion(version);
            // Closing the database lets the helper open the file itself.
            old.close();
            // A new process on each pass, before DatabaseHelper.getHelper, so the helper for this
            // pass opens the file just written.
            AppHost.newProcess();
            DatabaseHelper helper = DatabaseHelper.getHelper(mApp);
            // SQLite checks column names when it prepares the query, so rawQuery fails if any
            // upgrade step left out one of these columns. The cursor is closed without being read.
            helper.getWritableDatabase().rawQuery("SELECT members.first_login, locations.videoUrl, locations.website, "
                    + "events.official_site FROM members, locations, events", null).close();
            // Closing releases the file before the next pass deletes it.
            helper.close();
        }
    }
}
