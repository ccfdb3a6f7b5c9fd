/*
 * Checks how a CalendarRule expands into CalendarItems, and how the month search in ApiHelper and
 * EventHelper treats its query and orders its results. Rules are built in memory from DateTimes
 * turned into epoch seconds, given their seven weekday codes, and rendered as "d/M HH:mm - d/M
 * HH:mm" strings so whole lists can be compared at once. The search tests first call
 * AppHost.newProcess and AppHost.startServer, then build the ApiHelper from the Robolectric
 * application's base URL and API key. The order test edits one event in the running stub server
 * before it searches.
 */
package events;

import static org.junit.Assert.assertEquals;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.jallevan.uitinenschede_android.EnschedeApplication;
import com.solrorex.stan.asyncutils.AsyncTask;
import com.solrorex.twente_enschede_base.api.ApiHelper;
import com.solrorex.twente_enschede_base.api.objects.CalendarItem;
import com.solrorex.twente_enschede_base.api.objects.CalendarRule;
import com.solrorex.twente_enschede_base.api.objects.Event;
import com.solrorex.twente_enschede_base.api.objects.Tag;
import com.solrorex.twente_enschede_base.api.objects.helpers.EventHelper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.joda.time.DateTime;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import apphost.AppHost;
import stubapi.StubApiServer;

/** The rules the event jobs rest on: which days a calendar rule gives, and the month search's short query and order. */
@RunWith(RobolectricTestRunner.class)
public class EventRulesTest {

    /** A single rule is one item from its start to its end, also over two days. */
    @Test
    public void singleRuleIsOneItem() {
        // The end falls on the next day, yet a single rule still yields exactly one item.
        CalendarRule rule = rule(new DateTime(2024, 5, 4, 12, 0), new DateTime(2024, 5, 5, 23, 0));
        rule.setSingle(true);

        assertEquals(Arrays.asList("4/5 12:00 - 5/5 23:00"), items(rule));
    }

    /**
     * A weekly rule gives an item at the rule's hours on each day of its range that its weekday's
     * code picks: "*" every week, "1".."5" the nth such weekday of the month, "<" the last, "-" never.
     */
    @Test
    public void weeklyRuleCodesPickTheirDays() {
        // March 2024 starts on a Friday; the range includes its first and last day.
        CalendarRule rule = rule(new DateTime(2024, 3, 1, 20, 15), new DateTime(2024, 3, 31, 22, 45));
        // In this month Monday's "*" picks all four Mondays, Tuesday's "1" the first Tuesday,
        // Wednesday's "2" the second Wednesday, Thursday's "3" the third Thursday and Friday's "4"
        // the fourth Friday. Saturday's "5" finds a fifth Saturday because this month has five,
        // and Sunday's "<" picks the range's last day. That makes 4 + 6 = 10 items.
        setWeekdays(rule, "*", "1", "2", "3", "4", "5", "<");
        assertEquals(Arrays.asList("4/3 20:15 - 4/3 22:45", "5/3 20:15 - 5/3 22:45", "11/3 20:15 - 11/3 22:45",
                "13/3 20:15 - 13/3 22:45", "18/3 20:15 - 18/3 22:45", "21/3 20:15 - 21/3 22:45", "22/3 20:15 - 22/3 22:45",
                "25/3 20:15 - 25/3 22:45", "30/3 20:15 - 30/3 22:45", "31/3 20:15 - 31/3 22:45"), items(rule));

        // The same rule with every day set to "-" must yield no items, so nothing but the codes
        // picks the days.
        setWeekdays(rule, "-", "-", "-", "-", "-", "-", "-");
        assertEquals(Collections.emptyList(), items(rule));
    }

    /** The month search sends no request for a query under 3 characters: "Ja" finds nothing, which the server would match. */
    @Test
    public void monthSearchNeedsThreeCharacters() throws Exception {
        // A fresh process and server come before the ApiHelper is built, so no state is left over
        // from an earlier test.
        AppHost.newProcess();
        AppHost.startServer();
        EnschedeApplication app = (EnschedeApplication) RuntimeEnvironment.getApplication();
        ApiHelper api = ApiHelper.getInstance(app, app.getBaseUrl(), app.getApiKey());
        DateTime today = DateTime.now();

        // A null query, an empty one and a two-character one must all give an empty list.
        for (String query : Arrays.asList(null, "", "Ja")) {
            assertEquals(Collections.emptyList(), api.getEventsWithQueryForMonthAfterDay(today, query, null));
        }
        List<String> found = new ArrayList<String>();
        // At three characters the query goes out, and only the event whose title contains it comes
        // back.
        for (Event event : api.getEventsWithQueryForMonthAfterDay(today, "Jaz", null)) {
            found.add(event.getTitle());
        }
        assertEquals(Arrays.asList("Weekend Jazz"), found);
    }

    /** The month search lists its events in date order, also where a later one starts earlier in its day, with and without a tag. */
    @Test
    @SuppressWarnings("unchecked")
    public void monthSearchListsEventsInDateOrder() throws Exception {
        AppHost.newProcess();
        StubApiServer server = AppHost.startServer();
        // The encore, a week after the film, starts at 14:00 instead of 21:00.
        Field storeField = StubApiServer.class.getDeclaredField("mStore");
        storeField.setAccessible(true);
        Object store = storeField.get(server);
        Field eventsField = store.getClass().getDeclaredField("mEvents");
        eventsField.setAccessible(true);
        // Element 4 of the store's list is the event that the comment above calls the encore.
        ObjectNode encore = ((List<ObjectNode>) eventsField.get(store)).get(4);
        ObjectNode rule = (ObjectNode) encore.path("calendar_rules").get(0);
        // Stamps are in seconds, so 7 * 3600 = 25200 moves the start from 21:00 to 14:00 on the
        // same day.
        rule.put("start_stamp", rule.path("start_stamp").asLong() - 7 * 3600);
        EnschedeApplication app = (EnschedeApplication) RuntimeEnvironment.getApplication();
        ApiHelper api = ApiHelper.getInstance(app, app.getBaseUrl(), app.getApiKey());

        // The listener appends one string per callback, so the list's size counts finished
        // searches; an exception is stored as its text so that it shows up in the assertion.
        final List<String> found = new ArrayList<String>();
        EventHelper.OnEventsRetrievedForQueryListener listener = new EventHelper.OnEventsRetrievedForQueryListener() {
            @Override
            public void onEventsRetrievedForQuery(List<Event> events, AsyncTask<?> task) {
                List<String> titles = new ArrayList<String>();
                for (Event event : events) {
                    titles.add(event.getTitle());
                }
                found.add(titles.toString());
            }

            @Override
            public void onException(Exception e) {
                found.add(e.toString());
            }
        };
        EventHelper.asyncRequestUpdatedEventsForMonthAfterDay(app, api, DateTime.now(), "Film", null, listener);
        // The second search starts only after the first has answered, so found.get(0) always
        // belongs to the search without a tag.
        AppHost.waitFor("the month search", () -> found.size() == 1);
        // The tag is parsed with Jackson from JSON holding only its id, 8.
        EventHelper.asyncRequestUpdatedTagEventsForMonthAfterDay(app, api, DateTime.now(), "Film", new ObjectMapper().readValue("{\"id\": 8}", Tag.class), listener);
        AppHost.waitFor("the month search for a tag", () -> found.size() == 2);
        // The encore now starts earlier in its day than the film but a week later, so this order
        // shows sorting by full date and time, not by time of day.
        assertEquals("[Open-Air Film, Open-Air Film: Encore]", found.get(0));
        // The search with a tag must give the very same titles in the same order.
        assertEquals(found.get(0), found.get(1));
    }

    private static CalendarRule rule(DateTime start, DateTime end) {
        CalendarRule rule = new CalendarRule();
        // Dividing millis by 1000 gives the seconds the rule's stamps use; any sub-second part is
        // dropped.
        rule.setStart_stamp(start.getMillis() / 1000);
        rule.setEnd_stamp(end.getMillis() / 1000);
        return rule;
    }

    private static void setWeekdays(CalendarRule rule, String mon, String tue, String wed, String thu, String fri, String sat, String sun) {
        rule.setMon(mon);
        rule.setTue(tue);
        rule.setWed(wed);
        rule.setThu(thu);
        rule.setFri(fri);
        rule.setSat(sat);
        rule.setSun(sun);
    }

    private static List<String> items(CalendarRule rule) {
        List<String> items = new ArrayList<String>();
        for (CalendarItem item : rule.toCalendarItems()) {
            // Day/month with 24-hour time makes each item read like the expected strings, for
            // example an item from 12:00 to 23:00 on the next day.
            items.add(item.getStartDateTime().toString("d/M HH:mm") + " - " + item.getEndTime().toString("d/M HH:mm"));
        }
        return items;
    }
}
