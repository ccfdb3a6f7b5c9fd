/*
 * Robolectric tests that drive the account screens end to end against a local server started
 * through AppHost. Each test starts a fresh process, opens MainActivity, and walks through the
 * splash, the log-in activity, the register form or the right menu with the Steps helpers. It then
 * checks toasts, activity results, the stored member, the friends lists and the menu text.
 * Activities started for a result are only recorded here, so the helpers open them, wait for them
 * to finish and hand their result back with AppHost.returnResult.
 */
package account;

import static account.Steps.EMAIL;
import static account.Steps.PASSWORD;
import static account.Steps.api;
import static account.Steps.click;
import static account.Steps.clickRow;
import static account.Steps.current;
import static account.Steps.friendsFollowsFollowers;
import static account.Steps.register;
import static account.Steps.rightMenu;
import static account.Steps.rightMenuText;
import static account.Steps.root;
import static account.Steps.screen;
import static account.Steps.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import com.facebook.Session;
import com.jallevan.uitinenschede_android.R;
import com.solrorex.kama.auth.AuthHelper;
import com.solrorex.twente_enschede_base.api.objects.helpers.MemberHelper;
import com.solrorex.twente_enschede_base.ui.MainActivity;
import com.solrorex.twente_enschede_base.ui.RegisterActivity;
import com.solrorex.twente_enschede_base.ui.SplashScreenActivity;
import com.solrorex.twente_enschede_base.ui.fragments.account.LoginActivity;
import com.solrorex.twente_enschede_base.ui.fragments.account.RegisterFragment;
import com.solrorex.twente_enschede_base.ui.fragments.dashboard.DashboardFragment;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import apphost.AppHost;

/** Logging in, registering and logging out, each from where the app offers it (J1, J28-J31). */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    /** The launcher opens MainActivity, which opens the splash; the data update runs. */
    private static SplashScreenActivity openSplash(MainActivity main) throws Exception {
        final SplashScreenActivity splash = AppHost.openStartedActivity(main);
        // Started services are run before waiting, so the wait ends once the loading indicator is
        // no longer VISIBLE.
        AppHost.runStartedServices();
        AppHost.waitFor("the data update", () -> splash.findViewById(R.id.activity_splash_loading).getVisibility() != View.VISIBLE);
        return splash;
    }

    private static MainActivity launch() throws Exception {
        // A fresh process comes first, so nothing is left over from an earlier test, and the
        // server is up before MainActivity is created.
        AppHost.newProcess();
        AppHost.startServer();
        return AppHost.launch(MainActivity.class, new Intent(Intent.ACTION_MAIN));
    }

    /** The splash hands RESULT_OK back and MainActivity shows the dashboard. */
    private static void closeSplash(final MainActivity main, SplashScreenActivity splash) {
        AppHost.waitFor("the splash to close", splash::isFinishing);
        // The splash must finish with RESULT_OK. The result is then passed to MainActivity by
        // hand, because it is not delivered on its own here.
        assertEquals(Activity.RESULT_OK, shadowOf(splash).getResultCode());
        AppHost.returnResult(main, splash);
        AppHost.waitFor("the dashboard", () -> current(main) instanceof DashboardFragment);
    }

    private static String toast() {
        // Waits until some toast has been shown, then returns the latest text.
        AppHost.waitFor("a message", () -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * J1: a Facebook log-in that the server fails leaves the log-in and Skip (mend); the splash's account form refuses
     * blank fields, tells a wrong password, and logs a member in.
     */
    @Test
    public void splashLogsInTheMember() throws Exception {
        MainActivity main = launch();
        SplashScreenActivity splash = openSplash(main);
        View form = splash.findViewById(R.id.activity_splash_accountloginbutton);

        // startServer returns the server, here set to answer 500, so the API call of the Facebook
        // log-in fails. The later startServer brings back normal answers.
        AppHost.startServer().failWith(500);
        click(root(splash), R.id.activity_splash_fbloginbutton);
        // The log-in is over once its progress dialog is no longer showing, and all three choices
        // must still be offered.
        AppHost.waitFor("the Facebook log-in to fail", () -> !ShadowDialog.getLatestDialog().isShowing());
        for (int id : new int[] {R.id.activity_splash_fbloginbutton, R.id.activity_splash_accountloginbutton, R.id.activity_splash_skiploginbutton}) {
            assertEquals(View.VISIBLE, splash.findViewById(id).getVisibility());
        }
        AppHost.startServer();
        // Clearing the recorded dialogs lets the assertNull below see only dialogs shown after
        // this point.
        ShadowDialog.reset();

        // With both fields empty, the form writes its error texts into the hints and sends
        // nothing, so no progress dialog appears.
        click(form, R.id.view_loginexpandabletitle_content_loginbutton);
        assertEquals("Vul een geldig emailadres in", ((TextView) form.findViewById(R.id.view_loginexpandabletitle_content_emailet)).getHint());
        assertEquals("Vul een geldig wachtwoord in", ((TextView) form.findViewById(R.id.view_loginexpandabletitle_content_passwordet)).getHint());
        assertNull("nothing is sent", ShadowDialog.getLatestDialog());

        type(form, R.id.view_loginexpandabletitle_content_emailet, EMAIL);
        type(form, R.id.view_loginexpandabletitle_content_passwordet, "secret12");
        click(form, R.id.view_loginexpandabletitle_content_loginbutton);
        // A wrong password gives a toast and leaves the splash open.
        assertEquals("The email address and password do not match.", toast());
        assertFalse(splash.isFinishing());

        type(form, R.id.view_loginexpandabletitle_content_passwordet, PASSWORD);
        click(form, R.id.view_loginexpandabletitle_content_loginbutton);
        // With the right password the splash closes. The member's name, lists, LOGINDONE flag and
        // menu text then all come from the server's account.
        closeSplash(main, splash);
        assertEquals("Sam Member", MemberHelper.getMe(main).getPrivateDisplayName());
        assertEquals("[Fay][Fred][Flo]", friendsFollowsFollowers());
        assertTrue(PreferenceManager.getDefaultSharedPreferences(main).getBoolean(SplashScreenActivity.LOGINDONE, false));
        assertEquals("Hello Sam [Log out, About]", rightMenuText(main));
    }

    /** J1: the splash's Register opens RegisterActivity, whose new member returns to the splash (RESULT_OK) logged in. */
    @Test
    public void splashRegistersANewMember() throws Exception {
        MainActivity main = launch();
        SplashScreenActivity splash = openSplash(main);
        click(splash.findViewById(R.id.activity_splash_accountloginbutton), R.id.view_loginexpandabletitle_content_registerbutton);
        // The Register button starts RegisterActivity from the splash for a result.
        RegisterActivity registration = AppHost.openStartedActivity(splash);

        register(root(registration), "Nora", "Newcomer", "nora@example.com", "newpass1", "newpass1");
        AppHost.waitFor("the registration", registration::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(registration).getResultCode());
        // The registration's RESULT_OK goes back to the splash, which then closes as it does after
        // a log-in.
        AppHost.returnResult(splash, registration);
        closeSplash(main, splash);
        assertEquals("Nora", MemberHelper.getMe(main).getFirstName());
        // Checks both the local member record and what the server now stores.
        assertEquals("Nora Newcomer", api("GET", "members/me", null).path("member").path("private_display_name").asText());
    }

    /** J28: the right menu's Log in tells a wrong password, then logs the member in; the menu becomes hers. */
    @Test
    public void menuLogsInTheMember() throws Exception {
        MainActivity main = AppHost.openApp();
        LoginActivity login = Steps.openLogIn(main);
        // The source extra tells LoginActivity it was opened from the menu; the prompt test
        // expects "Popup" instead.
        assertEquals("Menu", login.getIntent().getStringExtra(LoginActivity.EXTRA_SOURCE));
        type(root(login), R.id.activity_login_emailaddresset, EMAIL);
        type(root(login), R.id.activity_login_passwordet, "secret12");
        click(root(login), R.id.activity_login_loginbutton);
        // The menu's log-in answers a wrong password with a different message than the splash form
        // does.
        assertEquals("Logging in failed. Please try again.", toast());
        assertFalse(login.isFinishing());

        // Same activity, now with the right credentials, and it finishes with RESULT_OK.
        Steps.logIn(main, login);
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertEquals("Hello Sam [Log out, About]", rightMenuText(main));
        assertEquals("[Fay][Fred][Flo]", friendsFollowsFollowers());
    }

    /** J28: LoginActivity's Facebook button (through the Facebook stand-in) logs the member in; Log out closes the session. */
    @Test
    public void facebookButtonLogsInTheMember() throws Exception {
        MainActivity main = AppHost.openApp();
        Steps.pauseFinishedActivitiesFacebookHelpers();
        LoginActivity login = Steps.openLogIn(main);
        click(root(login), R.id.authButton);
        AppHost.waitFor("the Facebook log-in", login::isFinishing);
        // The Facebook button must finish LoginActivity with RESULT_OK, which is handed back to
        // MainActivity before the menu is checked.
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        AppHost.returnResult(main, login);
        assertEquals("Hello Sam [Log out, About]", rightMenuText(main));

        clickRow(rightMenu(main), "Log out");
        // The active session object remains, but it is no longer opened.
        assertFalse(Session.getActiveSession().isOpened());
    }

    /**
     * J29: a Facebook log-in that the server fails closes its progress dialog (mend); the right menu's Register shows the
     * server's refusal of a taken e-mail, then registers; the menu becomes the new member's (mend).
     */
    @Test
    public void menuRegistersANewMember() throws Exception {
        final MainActivity main = AppHost.openApp();
        Steps.pauseFinishedActivitiesFacebookHelpers();
        clickRow(rightMenu(main), "Register");
        View form = screen(main, RegisterFragment.class);

        // Uses the same 500 answer as on the splash, this time from the register form's Facebook
        // button.
        AppHost.startServer().failWith(500);
        click(form, R.id.authButton);
        AppHost.waitFor("the Facebook log-in to fail", () -> !ShadowDialog.getLatestDialog().isShowing());
        AppHost.startServer();

        register(form, "Nora", "Newcomer", EMAIL, "newpass1", "newpass1");
        // The taken address is the one the log-in tests use. The server refuses it and no token is
        // stored.
        assertEquals("An account with this email address already exists.", toast());
        assertFalse(AuthHelper.isAuthenticated(main));

        register(form, "Nora", "Newcomer", "nora@example.com", "newpass1", "newpass1");
        // A successful registration leaves the form for the dashboard, and the menu greets the new
        // member.
        AppHost.waitFor("the registration", () -> current(main) instanceof DashboardFragment);
        assertEquals("Hello Nora [Log out, About]", rightMenuText(main));
        assertEquals("Nora Newcomer", api("GET", "members/me", null).path("member").path("private_display_name").asText());
    }

    /** J30: Log out drops the token, empties the member tables and brings back the visitor's menu. */
    @Test
    public void menuLogsOut() throws Exception {
        MainActivity main = AppHost.openApp();
        // Logs in first, so there is a token, a member and lists to clear.
        Steps.logIn(main);
        clickRow(rightMenu(main), "Log out");
        assertEquals("Not logged in [Log in, Register, About]", rightMenuText(main));
        assertFalse(AuthHelper.isAuthenticated(main));
        assertNull(MemberHelper.getMe(main));
        // All three lists are empty after logging out.
        assertEquals("[][][]", friendsFollowsFollowers());
    }

    /** J31: the login-required prompt's Login opens LoginActivity from "Popup", its Register the form; untouched, it hides after 4 s. */
    @Test
    public void loginRequiredPromptLeadsToLogInAndRegister() throws Exception {
        final MainActivity main = AppHost.openApp();
        final View prompt = main.findViewById(R.id.main_login_required);
        // showLoginRequiredView is called directly, and the wait gives the prompt time to become
        // VISIBLE.
        main.showLoginRequiredView();
        AppHost.waitFor("the prompt", () -> prompt.getVisibility() == View.VISIBLE);
        click(prompt, R.id.view_login_required_login);
        // Robolectric records started activities instead of running them, so the intent's class
        // and source extra are inspected instead.
        Intent login = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals("Popup", login.getStringExtra(LoginActivity.EXTRA_SOURCE));
        // Choosing either button also hides the prompt.
        AppHost.waitFor("the prompt to hide", () -> prompt.getVisibility() == View.INVISIBLE);

        main.showLoginRequiredView();
        AppHost.waitFor("the prompt", () -> prompt.getVisibility() == View.VISIBLE);
        click(prompt, R.id.view_login_required_register);
        screen(main, RegisterFragment.class);
        AppHost.waitFor("the prompt to hide", () -> prompt.getVisibility() == View.INVISIBLE);

        main.showLoginRequiredView();
        AppHost.waitFor("the prompt", () -> prompt.getVisibility() == View.VISIBLE);
        // Advances the main looper: after 4000 ms of idle time the prompt is still VISIBLE, and
        // after 1000 ms more it is INVISIBLE. So it hides between 4 and 5 s after showing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4000));
        assertEquals(View.VISIBLE, prompt.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals(View.INVISIBLE, prompt.getVisibility());
    }
}
