/*
 * Helpers that act like a user on the running app under Robolectric and read what the screens
 * show. Anything that depends on loading data goes through until, which advances the main looper
 * in small steps until a condition holds; screen, rows, tapCell and openLocation all wait this way
 * before they return or tap. Rows and tiles are found by the texts AppHost reads from their views,
 * then tapped through performItemClick or through real touch events. The API helpers get their
 * ApiHelper through getInstance with the application's base URL and key.
 */
package places;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import apphost.AppHost;

import com.jallevan.uitinenschede_android.R;
import com.solrorex.kama.auth.AuthHelper;
import com.solrorex.stan.ui.widget.AbstractExpandableTitleView;
import com.solrorex.twente_enschede_base.TwenteEnschedeApplication;
import com.solrorex.twente_enschede_base.api.ApiHelper;
import com.solrorex.twente_enschede_base.api.ApiParam;
import com.solrorex.twente_enschede_base.ui.MainActivity;
import com.solrorex.twente_enschede_base.ui.fragments.locations.LocationCategoriesFragment;
import com.solrorex.twente_enschede_base.ui.fragments.locations.LocationDetailFragment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;
import java.util.function.BooleanSupplier;

/**
 * What a person does on the places screens: taps rows, tiles and buttons, and reads a screen once
 * its data has come in.
 */
final class Ui {

    /**
     * Only static helpers; the class is never instantiated.
     */
    private Ui() {
    }

    /** Runs the main looper, with its clock, until the condition holds (fails after 20 s). */
    static void until(String what, BooleanSupplier condition) {
        // The 20-second limit is measured in wall-clock time, not on the looper's clock, so a
        // condition that never holds always fails, however far the looper has advanced.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            assertTrue("Timed out waiting for: " + what, System.currentTimeMillis() < end);
            // Each pass runs 50 ms of queued main-thread work and advances the looper clock, then
            // calls SystemClock.sleep for 10 ms before checking again.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            SystemClock.sleep(10);
        }
    }

    /**
     * Maps each item to its text, keeping the items' order, so the result can be compared with
     * asList.
     */
    static <T> List<String> each(Iterable<T> items, Function<T, String> text) {
        List<String> texts = new ArrayList<>();
        for (T item : items) {
            texts.add(text.apply(item));
        }
        return texts;
    }

    /** The screen in the main content area, once it is one of the given type. */
    static <T> T screen(MainActivity main, Class<T> type) {
        // Uses the class name as the wait's label, then casts. The fragment is read again after
        // the wait, because the one that was current earlier may have been replaced.
        until(type.getSimpleName(), () -> type.isInstance(current(main)));
        return type.cast(current(main));
    }

    static Fragment current(MainActivity main) {
        // Whatever fragment fills main_fragmentcontent at this moment, or null if there is none.
        return main.getSupportFragmentManager().findFragmentById(R.id.main_fragmentcontent);
    }

    /** The rows of a list once it has the given number of rows. */
    static List<String> rows(AdapterView<?> list, int count) {
        // A null adapter counts as not ready. The count must match exactly, so a list that grows
        // past count times out.
        until(count + " rows", () -> list.getAdapter() != null && list.getAdapter().getCount() == count);
        return AppHost.rows(list);
    }

    /** Taps the row that shows the text. */
    static void tapRow(AdapterView<?> list, String text) {
        List<String> rows = AppHost.rows(list);
        // Matches with contains, so the first row holding the text wins. The index i serves as
        // both child index and adapter position, so the row must be among the laid-out children.
        for (int i = 0; i < rows.size(); i++) {
            if (rows.get(i).contains(text)) {
                list.performItemClick(list.getChildAt(i), i, list.getAdapter().getItemId(i));
                return;
            }
        }
        // Listing all rows in the message shows what was there instead.
        throw new AssertionError("No row " + text + " in " + rows);
    }

    /** Taps the shown cell with the text, for grids whose rows only exist once laid out. */
    static void tapCell(AdapterView<?> grid, String text) {
        // Grid cells exist only once laid out, so the wait is for a child whose texts are exactly
        // the one text.
        until(text, () -> cell(grid, text) >= 0);
        int i = cell(grid, text);
        // Child indices count from the first visible cell: for example, with position 4 first
        // visible, child 2 is adapter position 6.
        int position = grid.getFirstVisiblePosition() + i;
        grid.performItemClick(grid.getChildAt(i), position, grid.getItemIdAtPosition(position));
    }

    /**
     * Returns the index among the current children, or -1. The match must be an exact single text,
     * so a cell that also shows a subtitle never matches.
     */
    private static int cell(AdapterView<?> grid, String text) {
        for (int i = 0; i < grid.getChildCount(); i++) {
            if (AppHost.texts(grid.getChildAt(i)).equals(java.util.Collections.singletonList(text))) {
                return i;
            }
        }
        return -1;
    }

    static void tapLeftMenu(MainActivity main, String text) {
        // The list inside the left sliding menu; its rows are matched by contained text, like any
        // list.
        tapRow((AdapterView<?>) main.findViewById(R.id.activity_main_leftslidingmenu).findViewById(R.id.slidingmenu_list), text);
    }

    /** Taps the tile of a TableListView that shows the text, as a finger would. */
    static void tapTile(View tiles, String text) {
        // The tiles view's first child is the table, whose children are the rows of tiles.
        ViewGroup table = (ViewGroup) ((ViewGroup) tiles).getChildAt(0);
        for (int r = 0; r < table.getChildCount(); r++) {
            ViewGroup row = (ViewGroup) table.getChildAt(r);
            for (int c = 0; c < row.getChildCount(); c++) {
                View tile = row.getChildAt(c);
                // A tile matches when any one of its texts equals the given text.
                if (AppHost.texts(tile).contains(text)) {
                    int[] xy = new int[2];
                    tile.getLocationOnScreen(xy);
                    // Centre of the tile in screen coordinates: a tile at 100,200 that is 80 by 40
                    // is hit at 140,220.
                    float x = xy[0] + tile.getWidth() / 2f;
                    float y = xy[1] + tile.getHeight() / 2f;
                    long t = SystemClock.uptimeMillis();
                    // A down and an up at the same point, 50 ms apart, go through the outer view's
                    // dispatchTouchEvent, so its own touch handling picks the tile, as a real tap
                    // would.
                    tiles.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
                    tiles.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
                    return;
                }
            }
        }
        throw new AssertionError("No tile " + text);
    }

    /** The texts of an expandable section, opened as by a tap on its banner. */
    static List<String> section(View root, int id) {
        AbstractExpandableTitleView etv = (AbstractExpandableTitleView) root.findViewById(id);
        // Taps the banner only when the content is hidden, because tapping an open section would
        // close it.
        if (etv.getContentHolder().getVisibility() != View.VISIBLE) {
            etv.findViewById(R.id.view_expandabletitle_banner).performClick();
        }
        // Reads the whole section, including the banner's texts.
        return AppHost.texts(etv);
    }

    /** The intent of the activity the app started last. */
    static Intent started(MainActivity main) {
        // Takes the next intent from Robolectric's queue of started activities, so each call
        // returns the following one in turn.
        return shadowOf(main).getNextStartedActivity();
    }

    /** The device's last network fix. */
    static void fix(MainActivity main, double latitude, double longitude) {
        // Builds a network-provider Location and stores it as that provider's last known location
        // in the LocationManager shadow.
        android.location.Location fix = new android.location.Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        shadowOf((LocationManager) main.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix);
    }

    /** The seed member logs in, as the app's LoginHelper does it. */
    static ApiHelper logIn(MainActivity main) throws Exception {
        TwenteEnschedeApplication app = (TwenteEnschedeApplication) main.getApplication();
        // Authenticates with the seed member's credentials against the authentication URL built
        // from the app's base URL, then asks the API for the member's info.
        AuthHelper.authenticate(main, ApiParam.getAuthenticationUrl(app.getBaseUrl()), app.getApiKey(), "member@example.com", "secret123");
        ApiHelper api = api(main);
        api.updateMemberInfo();
        return api;
    }

    static ApiHelper api(MainActivity main) {
        TwenteEnschedeApplication app = (TwenteEnschedeApplication) main.getApplication();
        // Uses the same base URL and API key as the application, so calls here go to the same
        // server.
        return ApiHelper.getInstance(main, app.getBaseUrl(), app.getApiKey());
    }

    /**
     * Opens a location from the dashboard: "More" on the locations strip, then the location in
     * the strip of all groups.
     */
    static LocationDetailFragment openLocation(MainActivity main, String name) {
        // Presses the "More" button of the dashboard's locations strip, so the dashboard must be
        // showing.
        main.findViewById(R.id.fragment_dashboard_horizontallocationsscroller).findViewById(R.id.view_horizontalscroller_button).performClick();
        LocationCategoriesFragment groups = screen(main, LocationCategoriesFragment.class);
        AdapterView<?> strip = (AdapterView<?>) groups.getView().findViewById(R.id.fragment_abstractobjectcategories_locationshlv);
        // Waits for all six rows of the strip of all groups before tapping, so the name can be
        // found.
        rows(strip, 6);
        return openLocation(main, strip, name);
    }

    /** Taps the location's row and waits for its details' data. */
    static LocationDetailFragment openLocation(MainActivity main, AdapterView<?> list, String name) {
        tapRow(list, name);
        LocationDetailFragment detail = screen(main, LocationDetailFragment.class);
        // The review section's progress bar stops showing once the details have loaded, so its
        // hiding marks the data as in.
        until("the location's data", () -> detail.getView().findViewById(R.id.fragment_objectdetail_locationdetails_reviewetv)
                .findViewById(R.id.view_expandabletitle_progressbar).getVisibility() != View.VISIBLE);
        return detail;
    }
}
