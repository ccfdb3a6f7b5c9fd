/*
 * Drives the running app through MainActivity the way a user would. It sends touches through the
 * window, types into fields, and runs the main looper until the screen shows the expected state.
 * Each test starts from AppHost.openApp and the stub server's seed events. Helpers read the
 * fragment currently in main_fragmentcontent, turn the calendar list's rows into header and "title
 * time" strings, and get the hub strip's titles through its adapter. Expected days are worked out
 * from TODAY with java.time, while the app reads Joda's clock, which one test pins and then
 * restores. All checks that depend on the server go through await, which gives up after 20 seconds
 * and names what it was waiting for.
 */
package events;

import static java.time.temporal.TemporalAdjusters.nextOrSame;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jallevan.uitinenschede_android.R;
import com.solrorex.twente_enschede_base.ui.MainActivity;
import com.solrorex.twente_enschede_base.ui.fragments.MyEventsFragment;
import com.solrorex.twente_enschede_base.ui.fragments.deals.DealDetailFragment;
import com.solrorex.twente_enschede_base.ui.fragments.events.EventCalendarFragment;
import com.solrorex.twente_enschede_base.ui.fragments.events.EventCategoryFragment;
import com.solrorex.twente_enschede_base.ui.fragments.events.EventDetailFragment;
import com.solrorex.twente_enschede_base.ui.fragments.locations.LocationDetailFragment;
import com.solrorex.twente_enschede_base.ui.fragments.tags.TagEventCalendarFragment;

import java.time.DayOfWeek;
import java.time.Duration;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.time.temporal.IsoFields;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.joda.time.DateTimeUtils;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import apphost.AppHost;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * The event jobs (J5-J8, J10) from their starts, against the stub API server's seed events:
 * Daily City Walk (every day 10:00), Weekend Jazz (Sat and Sun 20:00, tag Live music),
 * Open-Air Film (today+2 21:00, tag Free entry), its encore (today+9), Pub Quiz, and a past festival.
 */
@RunWith(RobolectricTestRunner.class)
public class EventJobsTest {

    /**
     * Taken once, when the class loads. Every expected header and quick-link day is computed from
     * it.
     */
    private static final LocalDate TODAY = LocalDate.now();
    /**
     * The expected order of the homepage events, both in the hub's strip and in the My events
     * grid.
     */
    private static final List<String> HOMEPAGE_EVENTS = Arrays.asList("Weekend Jazz", "Daily City Walk", "Open-Air Film", "Pub Quiz", "Open-Air Film: Encore");

    private MainActivity mMain;

    @Before
    public void openApp() throws Exception {
        // Every step reads its views from the MainActivity that openApp returns.
        mMain = AppHost.openApp();
    }

    /** J5: the left menu's Calendar row opens the hub with the homepage events and the event tags. */
    @Test
    public void calendarRowOpensTheEventsHub() {
        // The Calendar row is found by its text, so reordering the menu does not break the test.
        AdapterView<?> menu = (AdapterView<?>) mMain.findViewById(R.id.activity_main_leftslidingmenu).findViewById(R.id.slidingmenu_list);
        int row = AppHost.rows(menu).indexOf("Calendar");
        // Passing the row's view, position and id goes through the list's item-click listener,
        // just as a real selection does.
        menu.performItemClick(menu.getChildAt(row), row, menu.getItemIdAtPosition(row));
        await("the hub's events and tags", () -> current() instanceof EventCategoryFragment && hubEvents().size() > 0
                && AppHost.texts(mMain.findViewById(R.id.fragment_event_categories_categoriesgv)).size() > 0);

        // The strip must match the expected events and their order exactly.
        assertEquals(HOMEPAGE_EVENTS, hubEvents());
        // A tag that the places' update (about one start in ten) or the events' update stored first keeps its row without
        // a group (TagGroupHelper.createOrUpdate), so only the filter tags that no place carries are checked.
        assertTrue(AppHost.texts(mMain.findViewById(R.id.fragment_event_categories_categoriesgv))
                .containsAll(Arrays.asList("Free entry", "Festival")));
    }

    /** J6 mend: the quick links load the list from the day they pick, not from today. */
    @Test
    public void quickLinksLoadTheListFromTheDayTheyPick() {
        // This weekend is the coming Saturday, or today if today is one. Next week is the Monday
        // on or after tomorrow, so a Monday today moves a whole week ahead. Next weekend is the
        // Saturday on or after a week from today. On a Wednesday the 10th these give Saturday the
        // 13th, Monday the 15th and Saturday the 20th.
        openFromHub(R.id.fragment_event_category_this_weekend, TODAY.with(nextOrSame(DayOfWeek.SATURDAY)));
        openFromHub(R.id.fragment_event_category_next_week, TODAY.plusDays(1).with(nextOrSame(DayOfWeek.MONDAY)));
        openFromHub(R.id.fragment_event_category_next_weekend, TODAY.plusDays(7).with(nextOrSame(DayOfWeek.SATURDAY)));

        // On a Saturday (Joda's clock, which the links read, set to the coming one), next weekend is a week later (mend).
        LocalDate saturday = TODAY.with(nextOrSame(DayOfWeek.SATURDAY));
        // Fixes Joda's clock forward by the whole days to the coming Saturday, or by 0 days if
        // today is Saturday, keeping the time of day. TODAY, which uses java.time, does not move.
        DateTimeUtils.setCurrentMillisFixed(org.joda.time.DateTime.now().plusDays((int) ChronoUnit.DAYS.between(TODAY, saturday)).getMillis());
        try {
            openFromHub(R.id.fragment_event_category_next_weekend, saturday.plusWeeks(1));
        } finally {
            // Done in finally, so a failed wait does not leave Joda's clock frozen for later
            // tests.
            DateTimeUtils.setCurrentMillisSystem();
        }
    }

    /** J6: next week and a day of the week strip reload the list; a row opens the event (J7). */
    @Test
    public void calendarMovesByWeekAndDayAndOpensARow() {
        // A Saturday at least a week away. Its first rows are the daily walk at 10:00 and the
        // weekend jazz at 20:00, in order of time.
        LocalDate saturday = TODAY.plusDays(7).with(nextOrSame(DayOfWeek.SATURDAY));
        openFromHub(R.id.fragment_event_category_next_weekend, saturday);
        assertEquals(Arrays.asList(header(saturday), "Daily City Walk 10:00", "Weekend Jazz 20:00"), calendarRows().subList(0, 3));

        // Next moves the list a whole week on, so it starts on the following Saturday.
        tap(mMain.findViewById(R.id.fragment_eventcalendar_nextbuttonholder));
        awaitFirstDay(saturday.plusWeeks(1));
        // The first comma-separated part of the week label must be "Week" plus the ISO week number
        // of the new Saturday.
        assertEquals("Week " + saturday.plusWeeks(1).get(IsoFields.WEEK_OF_WEEK_BASED_YEAR),
                text(R.id.fragment_eventcalendar_weektv).split(",")[0]);

        // The first child of the week strip is the Monday of the week shown. Tapping it makes the
        // list start on that Monday.
        tap(((ViewGroup) mMain.findViewById(R.id.fragment_eventcalendar_calendarweekview)).getChildAt(0));
        awaitFirstDay(saturday.plusWeeks(1).with(DayOfWeek.MONDAY));

        // The first list child holds both the Monday's header and its first event, the daily walk,
        // which the tap opens.
        tap(list().getListChildAt(0));
        await("the event's details", () -> current() instanceof EventDetailFragment);
        assertEquals("Daily City Walk", ((EventDetailFragment) current()).getEvent().getTitle());
    }

    /**
     * J6: the search field and the refine grid narrow the list (the server filters by q and tags), also when typed while
     * another week loads, and a change of week keeps the search and the tag groups.
     */
    @Test
    public void searchAndRefineNarrowTheList() {
        openFromHub(R.id.fragment_event_category_today, TODAY);
        // Uses performClick rather than tap, because tap settles for 600 ms and the test needs to
        // catch the previous week while it is still loading.
        mMain.findViewById(R.id.fragment_eventcalendar_previousbuttonholder).performClick(); // the previous week starts loading
        // Steps the main looper 16 ms at a time, up to 10 frames, until a row with a ProgressBar
        // shows that loading has begun.
        for (int i = 0; i < 10 && !loading(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
        assertTrue(loading());

        ((EditText) mMain.findViewById(R.id.fragment_eventcalendar_searchet)).setText("film");
        // Typed while the other week loads, the search must still decide the list. The expected
        // rows are the film on today+2 and its encore on today+9, each under its day header.
        List<String> films = Arrays.asList(header(TODAY.plusDays(2)), "Open-Air Film 21:00", header(TODAY.plusDays(9)), "Open-Air Film: Encore 21:00");
        // Also waits for loading to end, so a late answer for the previous week cannot replace the
        // list after the check.
        await("the films", () -> calendarRows().size() >= 4 && calendarRows().subList(0, 4).equals(films) && !loading());
        // Two presses of next. The search text is kept, so the list must now start with the encore
        // alone.
        tap(mMain.findViewById(R.id.fragment_eventcalendar_nextbuttonholder));
        tap(mMain.findViewById(R.id.fragment_eventcalendar_nextbuttonholder));
        await("the next week's film", () -> calendarRows().size() >= 2 && calendarRows().subList(0, 2).equals(films.subList(2, 4)));

        ((EditText) mMain.findViewById(R.id.fragment_eventcalendar_searchet)).setText("");
        // Clearing the search brings the list back to starting on today.
        awaitFirstDay(TODAY);
        // The first press of refine shows the grid, "Free entry" is picked from it, and the second
        // press applies it.
        tap(mMain.findViewById(R.id.fragment_eventcalendar_refinebutton));
        assertTrue(AppHost.texts(mMain.findViewById(R.id.fragment_eventcalendar_refinegridview)).contains("Free entry"));
        tap(viewWithText(mMain.findViewById(R.id.fragment_eventcalendar_refinegridview), "Free entry"));
        tap(mMain.findViewById(R.id.fragment_eventcalendar_refinebutton));
        // Only the film carries Free entry, so the list must be exactly its header and its row,
        // with nothing after.
        List<String> freeEntry = Arrays.asList(header(TODAY.plusDays(2)), "Open-Air Film 21:00");
        await("the free entry events", () -> calendarRows().equals(freeEntry));
    }

    /** J7: the details of an event, and its deal from the server opening the deal (J18, the mend). */
    @Test
    public void eventDetailsShowTheEventAndOpenItsDeal() {
        openHub();
        tap(viewWithText(mMain.findViewById(R.id.fragment_event_category_locationshlv), "Daily City Walk"));
        await("the event's details", () -> current() instanceof EventDetailFragment);
        View details = mMain.findViewById(R.id.main_fragmentcontent);
        // Each section title is tapped to open it, because viewWithText and the later checks need
        // its texts to be shown. The deal comes from the server, so it is waited for separately.
        for (String section : Arrays.asList("When", "Information", "Prices", "Location", "Deals", "Tags")) {
            tap(viewWithText(details, section));
        }
        await("the event's deal", () -> AppHost.texts(details).contains("Family ticket"));

        // The event's media pager must hold two images.
        assertEquals(2, ((ViewPager) details.findViewById(R.id.view_media_imageviewpager)).getAdapter().getCount());
        List<String> texts = AppHost.texts(details);
        // Each text must equal one TextView's whole text. The website points at the stub server's
        // port.
        for (String shown : Arrays.asList("Daily City Walk", "With a local guide", "A two-hour walk past the sights, every day.",
                "1 January to 31 December from 10:00 to 12:00", "http://localhost:" + AppHost.API_PORT + "/web/city-walk",
                "Adults", "€ 7,50", "Twin Rivers Museum", "Outdoor")) {
            assertTrue(shown + " in " + texts, texts.contains(shown));
        }

        tap(viewWithText(details, "Family ticket"));
        await("the deal", () -> current() instanceof DealDetailFragment);
        assertTrue(AppHost.texts(mMain.findViewById(R.id.main_fragmentcontent)).contains("Two adults and up to three children, city walk included."));
    }

    /** J7: the related row of an encore opens its head event (read from the database), whose location row opens the location (J13). */
    @Test
    public void relatedAndLocationRowsOpenTheirPages() {
        openHub();
        AdapterView<?> strip = (AdapterView<?>) mMain.findViewById(R.id.fragment_event_category_locationshlv);
        // setSelection scrolls the strip until the encore's item is laid out and shown, which
        // viewWithText needs before it can tap it.
        strip.setSelection(HOMEPAGE_EVENTS.indexOf("Open-Air Film: Encore"));
        tap(viewWithText(strip, "Open-Air Film: Encore"));
        await("the encore's details", () -> current() instanceof EventDetailFragment);
        tap(viewWithText(mMain.findViewById(R.id.main_fragmentcontent), "Related"));
        tap(viewWithText(mMain.findViewById(R.id.main_fragmentcontent), "View the main event"));
        // The wait ends only when the detail fragment has switched to the head event's title.
        await("the head event", () -> ((EventDetailFragment) current()).getEvent().getTitle().equals("Open-Air Film"));
        tap(viewWithText(mMain.findViewById(R.id.main_fragmentcontent), "Location"));
        tap(viewWithText(mMain.findViewById(R.id.main_fragmentcontent), "Parkside Grill"));
        await("the location", () -> current() instanceof LocationDetailFragment);
        assertEquals("Parkside Grill", ((LocationDetailFragment) current()).getLocation().getName());
    }

    /** J8: a tag of the hub opens the calendar of that tag's events, without refine. */
    @Test
    public void hubTagOpensTheEventsOfTheTag() {
        openHub();
        tap(viewWithText(mMain.findViewById(R.id.fragment_event_categories_categoriesgv), "Free entry"));
        await("the tag's calendar", () -> current() instanceof TagEventCalendarFragment);

        // The tag already sets the filter, so the tag calendar hides the refine button.
        assertEquals(View.GONE, mMain.findViewById(R.id.fragment_eventcalendar_refinebutton).getVisibility());
        List<String> freeEntry = Arrays.asList(header(TODAY.plusDays(2)), "Open-Air Film 21:00");
        await("the free entry events", () -> calendarRows().equals(freeEntry));
    }

    /** J10: My events shows the homepage events from the server in a grid, each once also after the user leaves and returns. */
    @Test
    public void myEventsShowsTheHomepageEvents() {
        // Calls the activity's handler directly instead of going through the menu.
        mMain.onMyEventsClicked();
        // titles builds every row through the adapter, so rows off screen are compared too.
        await("my events", () -> current() instanceof MyEventsFragment && titles(mMain.findViewById(R.id.fragment_objectstable_tablelistview), R.id.view_objectinfo_titletv).size() > 0);
        assertEquals(HOMEPAGE_EVENTS, titles(mMain.findViewById(R.id.fragment_objectstable_tablelistview), R.id.view_objectinfo_titletv));

        // After leaving and returning, each event must still appear once, with no repeats.
        AppHost.leaveAndReturn(mMain);
        // Waits for the progress bar to be hidden, so the reloaded grid is complete before it is
        // compared.
        await("my events again", () -> !mMain.findViewById(R.id.fragment_objectstable_progressbar).isShown());
        assertEquals(HOMEPAGE_EVENTS, titles(mMain.findViewById(R.id.fragment_objectstable_tablelistview), R.id.view_objectinfo_titletv));
    }

    // Steps

    /** Opens the hub as the left menu's Calendar row does, and waits for its events and tags (which move the tags down). */
    private void openHub() {
        mMain.onCalendarClicked();
        await("the hub's events and tags", () -> current() instanceof EventCategoryFragment && hubEvents().size() > 0
                && AppHost.texts(mMain.findViewById(R.id.fragment_event_categories_categoriesgv)).size() > 0);
    }

    /**
     * Opens the hub, taps the quick link, and waits until the calendar fragment shows a finished
     * list that starts on firstDay.
     */
    private void openFromHub(int link, LocalDate firstDay) {
        openHub();
        tap(mMain.findViewById(link));
        await("the calendar", () -> current() instanceof EventCalendarFragment);
        awaitFirstDay(firstDay);
    }

    /** Waits for the list to start on the day and to stop loading (its pending row is off screen). */
    private void awaitFirstDay(LocalDate day) {
        // A size above 1 means the day's header has at least one row after it.
        await("the list from " + day, () -> calendarRows().size() > 1 && calendarRows().get(0).equals(header(day)) && !loading());
    }

    private boolean loading() {
        // Any laid-out child with a ProgressBar at any depth counts as the pending row. Children
        // not laid out are not seen.
        for (int i = 0; i < list().getListChildCount(); i++) {
            if (viewOfClass(list().getListChildAt(i), ProgressBar.class)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Depth-first search that stops at the first match.
     */
    private static boolean viewOfClass(View view, Class<?> type) {
        boolean found = type.isInstance(view);
        for (int i = 0; !found && view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            found = viewOfClass(((ViewGroup) view).getChildAt(i), type);
        }
        return found;
    }

    private static String header(LocalDate day) {
        // Weekday name, two-digit day and full month name in the JVM's default locale, which must
        // match the app's headers.
        return day.format(DateTimeFormatter.ofPattern("EEEE, dd MMMM"));
    }

    private Fragment current() {
        // Null when no fragment is in the main content container.
        return mMain.getSupportFragmentManager().findFragmentById(R.id.main_fragmentcontent);
    }

    private String text(int id) {
        return ((TextView) mMain.findViewById(id)).getText().toString();
    }

    private StickyListHeadersListView list() {
        return (StickyListHeadersListView) mMain.findViewById(R.id.fragment_eventcalendar_eventslistview);
    }

    /** The calendar's rows on screen: each day's header, then "title time" for each event. */
    private List<String> calendarRows() {
        List<String> rows = new ArrayList<String>();
        // list() is fetched on each pass and is null when no calendar is showing, which gives an
        // empty result.
        for (int i = 0; list() != null && i < list().getListChildCount(); i++) {
            View row = list().getListChildAt(i);
            TextView header = (TextView) row.findViewById(R.id.fragment_eventcalendar_rowheader_tv);
            // Header views that exist but are not shown are skipped, so only headers the user sees
            // become rows.
            if (header != null && header.isShown()) {
                rows.add(header.getText().toString());
            }
            TextView title = (TextView) row.findViewById(R.id.view_smalllistitem_title);
            if (title != null) {
                // The subtitle is expected whenever there is a title, and it carries the event's
                // time.
                rows.add(title.getText() + " " + ((TextView) row.findViewById(R.id.view_smalllistitem_subtitle)).getText());
            }
        }
        return rows;
    }

    private List<String> hubEvents() {
        return titles(mMain.findViewById(R.id.fragment_event_category_locationshlv), R.id.view_horizontaldashboardlistitem_titletv);
    }

    /** The titles of all rows of a list, as its adapter makes them. */
    private static List<String> titles(View view, int titleId) {
        List<String> titles = new ArrayList<String>();
        AdapterView<?> list = (AdapterView<?>) view;
        for (int i = 0; list != null && list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            // getView with a null convertView makes a new row for each position, so the count
            // comes from the adapter, not from the screen.
            titles.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(titleId)).getText().toString());
        }
        return titles;
    }

    /** The shown view under root whose own texts include the text (the innermost such group). */
    private static View viewWithText(View root, String text) {
        // Children are searched first, so the deepest matching TextView wins. The root is tested
        // only when none of its children matched.
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = viewWithText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        // The view's whole text must equal the given text, and the view must be shown.
        return root.isShown() && root instanceof TextView && text.contentEquals(((TextView) root).getText()) ? root : null;
    }

    /** A finger's tap on the middle of the view, through the window. */
    private static void tap(View view) {
        assertTrue("tapped view is shown", view != null && view.isShown());
        // Makes scrolling parents bring the view on screen at once, so the touch lands on it.
        view.requestRectangleOnScreen(new Rect(0, 0, view.getWidth(), view.getHeight()), true);
        // Lets the scroll finish before the position is read.
        AppHost.settle(200);
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // The middle of the view in window coordinates. For example, a 100 by 40 view at (20, 300)
        // is tapped at (70, 320). Sending to the root view lets normal touch routing pick the
        // receiver.
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // DOWN and then UP at the same point 50 ms apart makes a click, not a long press.
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        // Gives click handlers and fragment changes 600 ms to run.
        AppHost.settle(600);
    }

    /** Runs the main looper, with its clock and frames, until the condition holds. */
    private static void await(String what, BooleanSupplier condition) {
        // The 20-second limit uses wall-clock time, not the looper's clock, which settle moves
        // forward.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("Timed out waiting for: " + what);
            }
            // Each pass runs the looper for 20 ms before checking again.
            AppHost.settle(20);
        }
    }
}
