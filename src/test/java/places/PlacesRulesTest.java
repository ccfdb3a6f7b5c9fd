/*
 * Checks, under Robolectric, the rules the places screens rest on. Each test feeds hand-built data
 * to the app's own classes: opening hours through the opening-hours view, deal weekday masks and
 * their sort, the API's rank order and name query, and the distance text in the locations strip.
 * Tests that pin Joda's clock with DateTimeUtils depend on realClock to put the system clock back
 * after each test. The hours and deal helpers build the input objects, and shown, nextValid, names
 * and strip turn the app's output into plain string lists to compare. The API and UI tests call
 * AppHost.newProcess and start the stub server before touching the app.
 */
package places;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;

import apphost.AppHost;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.jallevan.uitinenschede_android.R;
import com.jallevan.uitinenschede_android.UieKamaParam;
import com.solrorex.twente_enschede_base.api.ApiHelper;
import com.solrorex.twente_enschede_base.api.objects.Deal;
import com.solrorex.twente_enschede_base.api.objects.Location;
import com.solrorex.twente_enschede_base.api.objects.LocationGroup;
import com.solrorex.twente_enschede_base.api.objects.OpeningHours;
import com.solrorex.twente_enschede_base.api.objects.helpers.DealHelper;
import com.solrorex.twente_enschede_base.ui.MainActivity;
import com.solrorex.twente_enschede_base.ui.fragments.locations.LocationCategoriesFragment;
import com.solrorex.twente_enschede_base.ui.widget.expandabletitleviews.OpeningHoursExpandableTitleView;

import org.joda.time.DateTime;
import org.joda.time.DateTimeUtils;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The rules the places jobs rest on: opening hours, a deal's valid days, the API's rank order and
 * query filter, and the distance shown for a location.
 */
@RunWith(RobolectricTestRunner.class)
public class PlacesRulesTest {

    /**
     * Shared Jackson mapper that builds Location and Deal objects from JSON text, so they are
     * filled through their JSON properties rather than through setters.
     */
    private static final ObjectMapper JSON = new ObjectMapper();
    /** A Wednesday. */
    private static final DateTime WEDNESDAY = new DateTime(2024, 6, 12, 10, 0);

    /**
     * Robolectric's application context, used to build views and to format each deal's next valid
     * day.
     */
    private final Context mContext = RuntimeEnvironment.getApplication();

    @After
    public void realClock() {
        // Two tests pin Joda's current time with setCurrentMillisFixed, and that setting is
        // global; without this reset the pinned instant would carry into every later test in the
        // same JVM.
        DateTimeUtils.setCurrentMillisSystem();
    }

    /** This week's hours win over the defaults, in any year; equal neighbouring days merge. */
    @Test
    public void openingHoursOfThisWeekOrTheDefaultsMergedIntoDayRanges() {
        // Pins Joda's "now" to the Wednesday at 10:00, so "this week" and the last-week entry are
        // judged against a known day.
        DateTimeUtils.setCurrentMillisFixed(WEDNESDAY.getMillis());
        List<OpeningHours> defaults = new ArrayList<>();
        // Defaults for days 1 to 7 with no validity stamps: 09:00-17:00 every day except day 6,
        // which is closed. The expected "Saturday / Closed" shows that day 6 is Saturday and day 1
        // is Monday.
        for (int day = 1; day <= 7; day++) {
            defaults.add(day == 6 ? hours(day, null, null) : hours(day, "09:00-17:00", null));
        }
        // Nine days before the Wednesday is the Monday of the previous week, so this override's
        // seven-day window is last week's. The expected list shows it ignored: Monday to Friday
        // share 09:00 - 17:00 and merge into one range, Saturday is closed, and Sunday stands
        // alone.
        DateTime lastWeek = WEDNESDAY.minusDays(9);
        List<OpeningHours> hours = new ArrayList<>(defaults);
        hours.add(hours(1, "10:00-11:00", lastWeek));
        assertEquals(asList("Monday - Friday", "09:00 - 17:00", "Saturday", "Closed", "Sunday", "09:00 - 17:00"), shown(hours));

        // The Monday of this week, moved into another year; per the expected output, the override
        // still counts as this week's hours.
        DateTime thisWeekIn2001 = WEDNESDAY.minusDays(2).withYear(2001);
        hours = new ArrayList<>(defaults);
        // Two entries for the same day give two ranges, joined with "and" on one row.
        hours.add(hours(3, "10:00-12:00", thisWeekIn2001));
        hours.add(hours(3, "14:00-16:00", thisWeekIn2001));
        // Once this week has its own hours, days without an entry show Closed instead of the
        // defaults, and the closed neighbours Monday-Tuesday and Thursday-Sunday merge.
        assertEquals(asList("Monday - Tuesday", "Closed", "Wednesday", "10:00 - 12:00 and 14:00 - 16:00", "Thursday - Sunday", "Closed"),
                shown(hours));

        // With only an out-of-date entry and no defaults there is nothing to show, so the whole
        // view is hidden.
        OpeningHoursExpandableTitleView view = new OpeningHoursExpandableTitleView(mContext);
        view.setOpeningHours(asList(hours(1, "10:00-11:00", lastWeek)));
        assertEquals(View.GONE, view.getVisibility());
    }

    /** The weekday bitmask, the next valid day (wrapping past Sunday) and the sort on it, also of stored deals cut at a limit. */
    @Test
    public void dealValidDaysAndSortOnNextValidDay() throws Exception {
        // The masks are checked against weekdays below. For Lunch, 60 has bits 2 to 5 set, and
        // days 2 to 5 (Tuesday to Friday) come out valid, so day d reads bit d. By that reading,
        // 96 means Friday and Saturday and 192 means Saturday and Sunday; a mask of 0 is shown as
        // "All week".
        Deal lunch = deal("Lunch", 60);
        Deal happy = deal("Happy", 0);
        Deal jazz = deal("Jazz", 96);
        Deal family = deal("Family", 192);
        List<Boolean> lunchDays = new ArrayList<>();
        for (int day = 1; day <= 7; day++) {
            lunchDays.add(lunch.isValid(day));
        }
        assertEquals(asList(false, true, true, true, true, false, false), lunchDays);

        // On the Wednesday, Lunch is valid today, Jazz's next day is Friday and Family's is
        // Saturday. The expected order puts the all-week deal together with today's deals, ahead
        // of the later days.
        DateTimeUtils.setCurrentMillisFixed(WEDNESDAY.getMillis());
        List<Deal> deals = new ArrayList<>(asList(family, jazz, happy, lunch));
        DealHelper.sort(deals);
        assertEquals(asList("Happy All week", "Lunch Today", "Jazz 14 Jun - 31 Dec", "Family 15 Jun - 31 Dec"), nextValid(deals));

        // Three days on is Saturday: Family and Jazz become valid today, while Lunch waits for the
        // next Tuesday.
        DateTimeUtils.setCurrentMillisFixed(WEDNESDAY.plusDays(3).getMillis());
        deals = new ArrayList<>(asList(lunch, family, jazz, happy));
        DealHelper.sort(deals);
        assertEquals(asList("Family Today", "Jazz Today", "Happy All week", "Lunch 18 Jun - 31 Dec"), nextValid(deals));

        // Stores the sorted deals, then reads them back asynchronously with a limit of 2. The
        // listener collects the result, and any exception fails the test.
        AppHost.newProcess();
        DealHelper.createOrUpdate(mContext, deals);
        final List<Deal> stored = new ArrayList<>();
        DealHelper.asyncRequestSortedLocalDeals(mContext, 2L, new DealHelper.OnDealsRetrievedListener() {
            @Override
            public void onDealsRetrieved(List<Deal> found) {
                stored.addAll(found);
            }

            @Override
            public void onException(Exception e) {
                throw new AssertionError(e);
            }
        });
        AppHost.waitFor("the stored deals", () -> !stored.isEmpty());
        // With the clock still on Saturday, only two of the four stored deals come back, in this
        // order.
        assertEquals(asList("Happy All week", "Jazz Today"), nextValid(stored));
    }

    /** Locations of a group come sorted on rank, and a query keeps names it starts or whose word it starts. */
    @Test
    public void apiSortsOnRankAndFiltersOnQuery() throws Exception {
        // A fresh process and the stub server give the API singleton known location groups to
        // query.
        AppHost.newProcess();
        AppHost.startServer();
        ApiHelper api = ApiHelper.getInstance(mContext, UieKamaParam.getBaseUrl(mContext), UieKamaParam.APIKEY);
        // Picks the group by name; get() throws and fails the test if no group is called "City
        // centre".
        LocationGroup centre = api.getLocationGroups().stream().filter(g -> g.getName().equals("City centre")).findFirst().get();
        // With a null query, the four locations come in rank order, not by name.
        assertEquals(asList("The Brass Kettle", "Corner Cafe", "Playhouse Theatre", "Night Owl Bar"), names(api, centre, null));
        // An empty query filters nothing, the same as null.
        assertEquals(names(api, centre, null), names(api, centre, ""));
        // Matching ignores case: "CAF" keeps Corner Cafe because its word Cafe starts with it.
        assertEquals(asList("Corner Cafe"), names(api, centre, "CAF"));
        // "the" keeps The Brass Kettle, whose name starts with it, and Playhouse Theatre, whose
        // second word does.
        assertEquals(asList("The Brass Kettle", "Playhouse Theatre"), names(api, centre, "the"));
        // "orn" sits inside Corner but starts no word, so nothing matches; a plain substring test
        // would not give this result.
        assertEquals(asList(), names(api, centre, "orn"));

        List<Location> ranked = new ArrayList<>();
        // Ranks arrive as 3, 1, 2, 1. The two rank-1 entries are named a1 then a2, so the result
        // also shows that ties keep their input order.
        for (String json : asList("{\"name\":\"c\",\"rank\":3}", "{\"name\":\"a1\",\"rank\":1}", "{\"name\":\"b\",\"rank\":2}", "{\"name\":\"a2\",\"rank\":1}")) {
            ranked.add(JSON.readValue(json, Location.class));
        }
        // sortOnRank is private, so reflection makes it callable. It sorts the given list in
        // place, which is why the same list is read afterwards.
        Method sortOnRank = ApiHelper.class.getDeclaredMethod("sortOnRank", List.class);
        sortOnRank.setAccessible(true);
        sortOnRank.invoke(api, ranked);
        assertEquals(asList("a1", "a2", "b", "c"), Ui.each(ranked, Location::getName));
    }

    /** The distance to the last network fix, in kilometres with a decimal point; none without a fix. */
    @Test
    public void distanceInKilometresFromTheLastNetworkFix() throws Exception {
        // German formats write decimals with a comma, so the default locale is switched to check
        // that the distance keeps its point. The finally block restores the locale for later
        // tests.
        Locale locale = Locale.getDefault();
        Locale.setDefault(Locale.GERMANY);
        try {
            MainActivity main = AppHost.openApp();
            // Before any location fix, the rows show only the category and the name.
            Ui.tapLeftMenu(main, "City centre");
            assertEquals(asList("Restaurants | The Brass Kettle", "Cafes | Corner Cafe", "Theatres | Playhouse Theatre", "Cafes | Night Owl Bar"),
                    Ui.rows(strip(main), 4));

            // The second tap reloads the strip after the network fix is set, so the rows are built
            // again with a distance.
            Ui.fix(main, 52.2395, 6.8501);
            Ui.tapLeftMenu(main, "City centre");
            AppHost.settle(300);
            // The distance has two decimals and a point even under the German locale.
            assertEquals("Restaurants | The Brass Kettle | 3.59 km away", Ui.rows(strip(main), 4).get(0));
        } finally {
            Locale.setDefault(locale);
        }
    }

    private static List<String> names(ApiHelper api, LocationGroup group, String query) throws Exception {
        // Location names in the order the API returns them for the group and query, with the last
        // two arguments left null.
        return Ui.each(api.getLocationsForLocationGroup(group, query, null, null), Location::getName);
    }

    private static AdapterView<?> strip(MainActivity main) {
        // The locations list of the group screen; Ui.screen waits until that screen is the current
        // one.
        return (AdapterView<?>) Ui.screen(main, LocationCategoriesFragment.class).getView().findViewById(R.id.fragment_abstractobjectcategories_locationshlv);
    }

    private List<String> shown(List<OpeningHours> hours) {
        // Renders the hours in a fresh view, expands it and reads the texts of its hours holder,
        // so each day label and its times come out as separate entries.
        OpeningHoursExpandableTitleView view = new OpeningHoursExpandableTitleView(mContext);
        view.setOpeningHours(hours);
        view.expandContent();
        return AppHost.texts(view.findViewById(R.id.view_expandabletitlecontent_openinghours_holder));
    }

    /** Hours for a weekday (null: closed), valid in the week from the given day, or by default (null). */
    private static OpeningHours hours(int day, String times, DateTime weekFrom) {
        OpeningHours hours = new OpeningHours();
        hours.setDay(day);
        // A null time string marks the day closed and leaves its time stamps unset.
        hours.setIs_closed(times == null);
        if (times != null) {
            // "09:00-17:00" is split at fixed offsets: characters 0 to 4 give 09:00 and everything
            // from 6 on gives 17:00. Both are stored as seconds of the day, here 32400 and 61200.
            hours.setFrom_stamp(org.joda.time.LocalTime.parse(times.substring(0, 5)).getMillisOfDay() / 1000);
            hours.setTo_stamp(org.joda.time.LocalTime.parse(times.substring(6)).getMillisOfDay() / 1000);
        }
        if (weekFrom != null) {
            // Validity stamps are in epoch seconds and cover seven days from weekFrom; an entry
            // without them is a default.
            hours.setValidfrom_stamp(weekFrom.getMillis() / 1000);
            hours.setValiduntil_stamp(weekFrom.plusDays(7).getMillis() / 1000);
        }
        return hours;
    }

    /** A deal with its weekday bitmask as its id. */
    private static Deal deal(String title, int daysValid) throws Exception {
        // A validity end far ahead keeps every deal current whatever the clock is pinned to, and
        // from_stamp 0 starts at the epoch.
        long until = new DateTime(2035, 12, 31, 23, 59).getMillis() / 1000;
        // The mask doubles as the id, so the four deals get distinct ids when stored.
        return JSON.readValue("{\"id\":" + daysValid + ",\"title\":\"" + title + "\",\"daysvalid\":" + daysValid + ",\"from_stamp\":0,\"until_stamp\":" + until + "}", Deal.class);
    }

    private List<String> nextValid(List<Deal> deals) {
        // Pairs each title with the app's text for that deal's next valid day, the form the deal
        // test compares.
        return Ui.each(deals, deal -> deal.getTitle() + " " + deal.getReadableNextOccurenceValidString(mContext));
    }
}
