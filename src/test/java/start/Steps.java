/*
 * Helpers the start tests share: reading the app's default preferences, seeding a logged-in
 * member, relaunching in a fresh process, waiting while the looper's clock moves, and finding the
 * current fragment, the title, the menus and list rows. Most helpers go through AppHost and run
 * the main looper first, so the checks see the app after its posted work has run.
 */
package start;

import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AdapterView;

import com.jallevan.uitinenschede_android.R;
import com.solrorex.kama.auth.AuthHelper;
import com.solrorex.twente_enschede_base.TwenteEnschedeApplication;
import com.solrorex.twente_enschede_base.api.ApiParam;
import com.solrorex.twente_enschede_base.ui.MainActivity;
import com.solrorex.twente_enschede_base.ui.SplashScreenActivity;

import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

import apphost.AppHost;

/** The steps the start tests share: launches, menus, rows and the screen shown. */
final class Steps {

    private Steps() {
    }

    static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /**
     * A member who logged in and finished the first loading on an earlier launch, so the next
     * launch skips the splash (SplashScreenActivity.shouldShow).
     */
    static void memberFromAnEarlierLaunch() throws Exception {
        AppHost.newProcess();
        AppHost.startServer();
        TwenteEnschedeApplication app = (TwenteEnschedeApplication) RuntimeEnvironment.getApplication();
        // The server is started just above because this login is given the server's authentication
        // URL, built from the app's base URL.
        AuthHelper.authenticate(app, ApiParam.getAuthenticationUrl(app.getBaseUrl()), app.getApiKey(), "member@example.com", "secret123");
        // commit, unlike apply, writes the flag before returning, so the next launch is sure to
        // read it.
        prefs().edit().putBoolean(SplashScreenActivity.FIRSTLOADINGDONE, true).commit();
    }

    /** The launcher opens the app again, in a new process. */
    static MainActivity launchAgain() throws Exception {
        AppHost.newProcess();
        return AppHost.launch(MainActivity.class, new Intent(Intent.ACTION_MAIN));
    }

    /**
     * Waits as AppHost.waitFor does, but with the clock running as on a device: Volley, for one,
     * hands a loaded image over 100 ms later.
     */
    static void waitFor(String what, BooleanSupplier condition) {
        // The deadline is 20 s of wall time, measured on the real clock rather than on the
        // looper's.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            assertTrue("Timed out waiting for: " + what, System.currentTimeMillis() < end);
            // Unlike AppHost.waitFor, each round goes through settle, which also moves the
            // looper's clock at least 50 ms ahead. A post delayed by 100 ms therefore comes due
            // within about two rounds.
            AppHost.settle(50);
        }
    }

    static Fragment current(MainActivity main) {
        // Runs pending fragment transactions first, or a screen that was just asked for would not
        // be found yet.
        AppHost.idle();
        return main.getSupportFragmentManager().findFragmentById(R.id.main_fragmentcontent);
    }

    /** The screen's title in the action bar. */
    static String title(MainActivity main) {
        // Index 1 is the second shown, non-empty text in the action bar, so this depends on the
        // bar's layout putting the title there.
        return AppHost.texts(main.findViewById(R.id.main_actionbar)).get(1);
    }

    static AdapterView<?> leftMenu(MainActivity main) {
        return (AdapterView<?>) main.findViewById(R.id.activity_main_leftslidingmenu).findViewById(R.id.slidingmenu_list);
    }

    static AdapterView<?> rightMenu(MainActivity main) {
        return (AdapterView<?>) main.findViewById(R.id.activity_main_rightslidingmenu).findViewById(R.id.slidingmenu_list);
    }

    /** Taps the row of a list (or strip) that shows the text. */
    static void tapRow(AdapterView<?> list, String text) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // A null convertView makes the adapter build a fresh row, so its texts are read
            // without touching the list's own views.
            View row = list.getAdapter().getView(i, null, list);
            if (AppHost.texts(row).contains(text)) {
                // performItemClick calls the list's item-click listener with the row, position and
                // id, just as a tap would.
                list.performItemClick(row, i, list.getAdapter().getItemId(i));
                AppHost.idle();
                return;
            }
        }
        // The message lists every row's texts, so a failed test shows what the list held.
        throw new AssertionError("No row " + text + " in " + AppHost.rows(list));
    }
}
