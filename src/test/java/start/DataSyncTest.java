/*
 * Checks the data sync service through the "dataupdated" local broadcasts it sends, and the effect
 * of a sync on the menu and the dashboard. listen registers a receiver that appends each
 * broadcast's result code to mResults. sync clears that list, starts the service as the app does,
 * runs it and requires exactly one result. The tests combine a stored member, a fresh process, the
 * stub server's state (up, failing with 500, or stopped) and the "lastupdate3" preference to reach
 * each result.
 */
package start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.AdapterView;

import com.jallevan.uitinenschede_android.R;
import com.solrorex.twente_enschede_base.UpdateDataService;
import com.solrorex.twente_enschede_base.ui.MainActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import apphost.AppHost;
import stubapi.StubApiServer;

/** J3: the data sync, its "dataupdated" result and its 24-hour throttle. */
@RunWith(RobolectricTestRunner.class)
public class DataSyncTest {

    /**
     * Result codes in arrival order, where -1 marks a broadcast without the result extra. The
     * receiver from listen fills the list as broadcasts are delivered on the main looper.
     */
    private final List<Integer> mResults = new ArrayList<Integer>();

    @Test
    public void aLaterLaunchSyncsAndTheMenuAndDashboardReload() throws Exception {
        Steps.memberFromAnEarlierLaunch();
        AppHost.newProcess();
        // Paused and resumed without a stop, as under a dialog: the dashboard still hears the sync (mend).
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)).setup().pause().resume().get();
        // Listening starts before the service runs, so the one sync result is caught.
        listen();
        // Before the sync, only the fixed rows and "Add favourites" show; the groups and pages are
        // not there yet.
        assertEquals(Arrays.asList("Spotlight", "Calendar", "Deals", "Add favourites"), AppHost.rows(Steps.leftMenu(main)));

        // Runs the service started at launch; the test then waits for its broadcast.
        AppHost.runStartedServices();
        AppHost.waitFor("the sync", () -> !mResults.isEmpty());
        assertEquals(Arrays.asList(UpdateDataService.BROADCAST_EXTRA_SUCCESS), mResults);
        // After a success, the menu gains About, Tips and the two groups without the activity
        // being reopened.
        assertEquals(Arrays.asList("Spotlight", "Calendar", "Deals", "About", "Tips", "City centre", "Outskirts", "Add favourites"),
                AppHost.rows(Steps.leftMenu(main)));
        AdapterView<?> events = (AdapterView<?>) main.findViewById(R.id.fragment_dashboard_horizontaleventsscroller)
                .findViewById(R.id.view_horizontalscroller_horizontallistview);
        // The dashboard reloads too: its events strip reaches the five events.
        AppHost.waitFor("the dashboard's events", () -> events.getAdapter().getCount() == 5);
    }

    /** A closed screen lets its menu go: a later sync no longer rebuilds it. */
    @Test
    public void theMenuOfAClosedScreenNoLongerReloads() throws Exception {
        Steps.memberFromAnEarlierLaunch();
        // setup brings the activity to resumed. Its menu rows are read before destroy, so they can
        // be compared after the sync.
        ActivityController<MainActivity> closed = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)).setup();
        AdapterView<?> menu = Steps.leftMenu(closed.get());
        List<String> rows = AppHost.rows(menu);
        closed.destroy();
        listen();
        AppHost.runStartedServices();
        AppHost.waitFor("the sync", () -> !mResults.isEmpty());
        // The destroyed activity's menu keeps its old rows, so the sync did not touch it.
        assertEquals(rows, AppHost.rows(menu));
    }

    @Test
    public void syncReportsSuccessFailureOrUnrecoverableFailure() throws Exception {
        AppHost.newProcess();
        StubApiServer server = AppHost.startServer();
        listen();
        // A 500 from the server counts as unrecoverable; a stopped server, where no connection is
        // made, counts as a plain failure.
        server.failWith(500);
        assertEquals(UpdateDataService.BROADCAST_EXTRA_UNRECOVERABLE_FAILURE, sync());
        server.stop();
        assertEquals(UpdateDataService.BROADCAST_EXTRA_FAILURE, sync());
        // Neither failure stores the time of the last update.
        assertFalse(Steps.prefs().contains("lastupdate3"));

        AppHost.startServer();
        assertEquals(UpdateDataService.BROADCAST_EXTRA_SUCCESS, sync());
        // Only a success writes lastupdate3.
        assertTrue(Steps.prefs().contains("lastupdate3"));
    }

    @Test
    public void aSyncWithin24HoursReportsSuccessWithoutRequests() throws Exception {
        AppHost.newProcess();
        listen();
        AppHost.startServer();
        assertEquals(UpdateDataService.BROADCAST_EXTRA_SUCCESS, sync());

        AppHost.startServer().stop();
        // With the server down, a sync right after a success still reports success, so it made no
        // request.
        assertEquals(UpdateDataService.BROADCAST_EXTRA_SUCCESS, sync());
        // 24 hours is 86,400,000 ms; one extra minute gives 86,460,000, just past the throttle.
        long justOver24Hours = 24 * 60 * 60 * 1000L + 60000;
        Steps.prefs().edit().putLong("lastupdate3", System.currentTimeMillis() - justOver24Hours).commit();
        // This time the sync does go out, and with the server down it fails.
        assertEquals(UpdateDataService.BROADCAST_EXTRA_FAILURE, sync());
        AppHost.startServer();
    }

    /** Records each "dataupdated" result, as the app's receivers get them. */
    private void listen() {
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Reads -1 if the broadcast carries no result.
                mResults.add(intent.getIntExtra(UpdateDataService.BROADCAST_EXTRA_RESULT, -1));
            }
        }, new IntentFilter(UpdateDataService.BROADCAST_DATAUPDATED));
    }

    /** Starts the sync as the app does, and returns its one result. */
    private int sync() throws Exception {
        // Cleared first so that only this sync's broadcasts are counted.
        mResults.clear();
        Context app = RuntimeEnvironment.getApplication();
        // Under Robolectric, startService only records the start; runStartedServices then runs the
        // service.
        app.startService(new Intent(app, UpdateDataService.class));
        AppHost.runStartedServices();
        AppHost.waitFor("the sync's result", () -> !mResults.isEmpty());
        // The extra 300 ms gives a second broadcast time to arrive, so the size check catches a
        // sync that reports twice.
        AppHost.settle(300);
        assertEquals(1, mResults.size());
        return mResults.get(0);
    }
}
