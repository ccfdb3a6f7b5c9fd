/*
 * Runs the first start twice against the stub API server. In the first test the server is down, so
 * the splash shows its error overlay; once the server is back, a retry loads the data, and Skip
 * lands on the dashboard with the first-loading flag saved. In the second test every request
 * answers with status 500: a toast reports it, no overlay appears, and Skip still finishes the
 * splash with RESULT_OK. Each test begins with a new process, opens the splash from the intent
 * MainActivity started, and runs the services the splash asked for before it waits on the loading
 * view.
 */
package start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.jallevan.uitinenschede_android.R;
import com.solrorex.twente_enschede_base.ui.MainActivity;
import com.solrorex.twente_enschede_base.ui.SplashScreenActivity;
import com.solrorex.twente_enschede_base.ui.fragments.dashboard.DashboardFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import apphost.AppHost;

/** J1: the first start, through the splash and its data update. */
@RunWith(RobolectricTestRunner.class)
public class FirstStartTest {

    @Test
    public void serverDownShowsRetryAndRetryThenSkipReachesTheDashboard() throws Exception {
        AppHost.newProcess();
        // Starting and then stopping leaves the server reset but unreachable, so the first data
        // update fails as it would with the server down.
        AppHost.startServer().stop();
        MainActivity main = AppHost.launch(MainActivity.class, new Intent(Intent.ACTION_MAIN));
        SplashScreenActivity splash = AppHost.openStartedActivity(main);
        // The data update runs in a service that the splash started, and Robolectric only records
        // such a start, so nothing loads until this call runs it.
        AppHost.runStartedServices();
        AppHost.waitFor("the error overlay", () -> shown(splash, R.id.activity_splash_error));
        assertEquals(View.GONE, splash.findViewById(R.id.activity_splash_loading).getVisibility());

        // The server is reset and reachable again before the retry tap, so the retried update can
        // succeed.
        AppHost.startServer();
        splash.findViewById(R.id.activity_splash_button).performClick();
        assertTrue(shown(splash, R.id.activity_splash_loading));
        // The retry tap asks for the update again, so the newly started service has to be run here
        // too.
        AppHost.runStartedServices();
        AppHost.waitFor("the data update", () -> !shown(splash, R.id.activity_splash_loading));
        assertEquals(View.GONE, splash.findViewById(R.id.activity_splash_error).getVisibility());

        splash.findViewById(R.id.activity_splash_skiploginbutton).performClick();
        assertTrue(splash.isFinishing());
        // MainActivity only sees the splash's result once it is handed back, and the dashboard
        // check that follows depends on that.
        AppHost.returnResult(main, splash);
        assertTrue(Steps.current(main) instanceof DashboardFragment);
        assertTrue(Steps.prefs().getBoolean(SplashScreenActivity.FIRSTLOADINGDONE, false));
    }

    @Test
    public void unrecoverableServerErrorIsToldAndCountsAsLoaded() throws Exception {
        AppHost.newProcess();
        // With every request answered by status 500, the splash ends its loading without offering
        // a retry: the loading view hides and the error overlay stays GONE.
        AppHost.startServer().failWith(500);
        MainActivity main = AppHost.launch(MainActivity.class, new Intent(Intent.ACTION_MAIN));
        SplashScreenActivity splash = AppHost.openStartedActivity(main);
        AppHost.runStartedServices();
        AppHost.waitFor("the data update", () -> !shown(splash, R.id.activity_splash_loading));
        assertEquals("Interne serverfout", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, splash.findViewById(R.id.activity_splash_error).getVisibility());

        splash.findViewById(R.id.activity_splash_skiploginbutton).performClick();
        assertTrue(splash.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(splash).getResultCode());
    }

    /**
     * Only VISIBLE counts as shown, so INVISIBLE and GONE both give false; an id missing from the
     * layout makes findViewById return null and this throws.
     */
    private static boolean shown(Activity activity, int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }
}
