/*
 * Shared steps for the account tests. They find MainActivity's screens and menus, find and click
 * list rows by their text, type into and click views, fill the register form and log in. They also
 * read the app's member tables and the stub server's answers. Actions that can post work end with
 * AppHost.idle, and reads that depend on loaded data go through AppHost.waitFor, so callers can
 * assert right after a step.
 */
package account;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.Session;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.jallevan.uitinenschede_android.EnschedeApplication;
import com.jallevan.uitinenschede_android.R;
import com.solrorex.kama.auth.Authorization;
import com.solrorex.twente_enschede_base.api.DatabaseHelper;
import com.solrorex.twente_enschede_base.api.objects.Follow;
import com.solrorex.twente_enschede_base.api.objects.Follower;
import com.solrorex.twente_enschede_base.api.objects.Friend;
import com.solrorex.twente_enschede_base.api.objects.Member;
import com.solrorex.twente_enschede_base.ui.MainActivity;
import com.solrorex.twente_enschede_base.ui.fragments.account.LoginActivity;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.robolectric.RuntimeEnvironment;

import apphost.AppHost;

/** What a member does in the app, step by step, and what the app and the stub API server then hold. */
final class Steps {

    static final String EMAIL = "member@example.com";
    static final String PASSWORD = "secret123";
    /**
     * The register form's fields in the order register() fills them and form() reads them: first
     * name, last name, e-mail, password, confirmation.
     */
    static final int[] REGISTER_FIELDS = {R.id.fragment_register_firstnameet, R.id.fragment_register_lastnameet,
            R.id.fragment_register_emailaddresset, R.id.fragment_register_passwordet, R.id.fragment_register_confirmpasswordet};

    private Steps() {
    }

    static Fragment current(MainActivity main) {
        // The fragment currently in MainActivity's main content container, or null when none is
        // there.
        return main.getSupportFragmentManager().findFragmentById(R.id.main_fragmentcontent);
    }

    /** The view of the fragment that MainActivity shows, once it is of the type. */
    static View screen(MainActivity main, Class<? extends Fragment> type) {
        // current() is read again on every poll, so a fragment swapped in during the wait is seen.
        // The view is returned only once it exists.
        AppHost.waitFor(type.getSimpleName(), () -> type.isInstance(current(main)) && current(main).getView() != null);
        return current(main).getView();
    }

    static View root(Activity activity) {
        return activity.getWindow().getDecorView();
    }

    static ListView rightMenu(MainActivity main) {
        return (ListView) main.findViewById(R.id.activity_main_rightslidingmenu).findViewById(R.id.slidingmenu_list);
    }

    static ListView leftMenu(MainActivity main) {
        return (ListView) main.findViewById(R.id.activity_main_leftslidingmenu).findViewById(R.id.slidingmenu_list);
    }

    /** The right menu's header, then its rows. */
    static String rightMenuText(MainActivity main) {
        // Header text and rows are joined with a space, so one string covers the whole right menu.
        return ((TextView) main.findViewById(R.id.activity_main_rightslidingmenu).findViewById(R.id.slidingmenu_header)).getText()
                + " " + AppHost.rows(rightMenu(main));
    }

    private static int position(AdapterView<?> list, String text) {
        // Makes each row's view afresh with the adapter and returns the first row whose texts
        // include the text as a whole entry, not as a substring. A missing row fails with the rows
        // that were there.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (AppHost.texts(list.getAdapter().getView(i, null, list)).contains(text)) {
                return i;
            }
        }
        throw new AssertionError("no row " + text + " in " + AppHost.rows(list));
    }

    /** The view that the list's adapter makes for the row showing the text (rows with their own listener are clicked on it). */
    static View rowView(AdapterView<?> list, String text) {
        // The view is newly made, not the one on screen, so clicking it runs the listeners the
        // adapter set even when the list has never laid it out.
        return list.getAdapter().getView(position(list, text), null, list);
    }

    static void clickRow(AdapterView<?> list, String text) {
        int i = position(list, text);
        // Passes the adapter's id for the row, so item-click listeners get the same position and
        // id as from a real tap.
        list.performItemClick(rowView(list, text), i, list.getAdapter().getItemId(i));
        // Runs the work the click posted before the caller looks at the result.
        AppHost.idle();
    }

    static void type(View root, int id, String text) {
        ((TextView) root.findViewById(id)).setText(text);
    }

    static void click(View root, int id) {
        // Fails when the view has no click listener, since performClick then returns false.
        assertTrue(root.findViewById(id).performClick());
        AppHost.idle();
    }

    /** Fills in RegisterFragment's form (first and last name, e-mail, password, confirmation) and taps Register. */
    static void register(View form, String... values) {
        // values must hold at least five entries, one per field in REGISTER_FIELDS order; any
        // further entries are ignored.
        for (int i = 0; i < REGISTER_FIELDS.length; i++) {
            type(form, REGISTER_FIELDS[i], values[i]);
        }
        click(form, R.id.fragment_register_registerbutton);
    }

    /** The right menu's Log in row opens LoginActivity. */
    static LoginActivity openLogIn(MainActivity main) throws Exception {
        clickRow(rightMenu(main), "Log in");
        return AppHost.openStartedActivity(main);
    }

    static void logIn(MainActivity main) throws Exception {
        logIn(main, openLogIn(main));
    }

    /** Logs the seed member in on LoginActivity, hands its result back, and waits for the friends, follows and followers it fetches. */
    static void logIn(MainActivity main, LoginActivity login) throws Exception {
        type(root(login), R.id.activity_login_emailaddresset, EMAIL);
        type(root(login), R.id.activity_login_passwordet, PASSWORD);
        click(root(login), R.id.activity_login_loginbutton);
        // LoginActivity finishes itself once the log-in succeeds; returnResult then passes its
        // result to main.
        AppHost.waitFor("the log-in", login::isFinishing);
        AppHost.returnResult(main, login);
        // An empty table prints as "[]", so the wait ends only once friends, follows and followers
        // each have at least one member.
        AppHost.waitFor("friends, follows and followers", () -> !friendsFollowsFollowers().contains("[]"));
    }

    /** The first names in the app's Friend, Follow and Follower tables. */
    static String friendsFollowsFollowers() {
        StringBuilder out = new StringBuilder();
        try {
            // Appends the names table by table in the order Friend, Follow, Follower, each as its
            // own bracketed list.
            for (Class<? extends Member> table : Arrays.asList(Friend.class, Follow.class, Follower.class)) {
                List<String> names = new ArrayList<String>();
                for (Member member : DatabaseHelper.getHelper(RuntimeEnvironment.getApplication()).getDao(table).queryForAll()) {
                    names.add(member.getFirstName());
                }
                out.append(names);
            }
        } catch (SQLException e) {
            // A database error becomes a test failure.
            throw new AssertionError(e);
        }
        return out.toString();
    }

    /**
     * AppHost leaves finished activities resumed, so their Facebook helpers would hear of a new session; on a device they
     * are paused by now and no longer listen.
     */
    static void pauseFinishedActivitiesFacebookHelpers() throws ReflectiveOperationException {
        // Clears, through reflection, the static list of callbacks that Session keeps. Every
        // listener registered so far is dropped, not only those of finished activities.
        Field callbacks = Session.class.getDeclaredField("sActiveSessionCallbacks");
        callbacks.setAccessible(true);
        ((List<?>) callbacks.get(null)).clear();
    }

    /** The "response" of a request to the stub API server, sent with the api key and the app's token. */
    static JsonNode api(String method, String path, String form) {
        EnschedeApplication app = (EnschedeApplication) RuntimeEnvironment.getApplication();
        try {
            // The api key is added as the only query parameter, so path must not carry a query of
            // its own.
            HttpURLConnection c = (HttpURLConnection) new URL(app.getBaseUrl() + path + "?api_key=" + app.getApiKey()).openConnection();
            c.setRequestMethod(method);
            // Without a stored token the request goes out with no Authorization header.
            if (Authorization.getAuthToken(app) != null) {
                c.setRequestProperty("Authorization", "Bearer " + Authorization.getAuthToken(app));
            }
            if (form != null) {
                c.setDoOutput(true);
                c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                c.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
            }
            // Answers of 400 and above are still parsed, from the error stream, so a refusal
            // returns its body instead of throwing.
            try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
                // path() gives a missing node rather than null when there is no response field, so
                // callers can chain further path() calls and test isMissingNode.
                return new ObjectMapper().readTree(in).path("response");
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
