/*
 * Checks the rate dialog over repeated launches by a logged-in member whose splash is skipped,
 * with each launch in a new process so that only the preferences carry over. The first test sees
 * no dialog on launches one to three and a dialog on the fourth, whose positive button opens the
 * market page and sets "hasrated". The second seeds "usage" at 4, declines, sees the dialog again
 * on launch 8, presses neutral there, and then sees none on launches 9 to 12.
 */
package start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.solrorex.twente_enschede_base.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import apphost.AppHost;

/** J2: the rate dialog on launches without the splash. */
@RunWith(RobolectricTestRunner.class)
public class RateDialogTest {

    @Test
    public void fourthLaunchAsksToRateAndYesOpensTheMarket() throws Exception {
        Steps.memberFromAnEarlierLaunch();
        for (int launch = 1; launch <= 3; launch++) {
            assertNull("launch " + launch, launchAndGetRateDialog());
        }
        MainActivity main = Steps.launchAgain();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(dialog);

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work the click posted, so the market intent has been started before it is read.
        AppHost.idle();
        Intent market = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals("market://details?id=com.jallevan.uitinenschede_android", market.getDataString());
        assertTrue(Steps.prefs().getBoolean("hasrated", false));
    }

    @Test
    public void laterAsksAgainFourLaunchesOnAndNeverStopsIt() throws Exception {
        Steps.memberFromAnEarlierLaunch();
        // With "usage" seeded at 4, the very next launch shows the dialog, as the fourth launch
        // did in the test above.
        Steps.prefs().edit().putInt("usage", 4).commit();
        launchAndGetRateDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AppHost.idle();
        for (int launch = 5; launch <= 7; launch++) {
            assertNull("launch " + launch, launchAndGetRateDialog());
        }
        // This is launch 8, four launches after the negative answer. The neutral button sets
        // "hasrated", after which no later launch shows the dialog.
        launchAndGetRateDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        AppHost.idle();
        assertTrue(Steps.prefs().getBoolean("hasrated", false));
        for (int launch = 9; launch <= 12; launch++) {
            assertNull("launch " + launch, launchAndGetRateDialog());
        }
    }

    /** Launches the app again; the rate dialog it showed, or null. */
    private static AlertDialog launchAndGetRateDialog() throws Exception {
        // Comparing the counts, rather than taking the latest dialog, keeps a dialog from an
        // earlier launch (still ShadowDialog's latest) from being mistaken for a new one.
        int before = ShadowDialog.getShownDialogs().size();
        Steps.launchAgain();
        return ShadowDialog.getShownDialogs().size() > before ? (AlertDialog) ShadowDialog.getLatestDialog() : null;
    }
}
