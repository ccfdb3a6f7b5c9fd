package account;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.jallevan.uitinenschede_android.EnschedeApplication;
import com.jallevan.uitinenschede_android.R;
import com.solrorex.kama.auth.Authorization;
import com.solrorex.twente_enschede_base.ui.MainActivity;
import com.solrorex.twente_enschede_base.ui.fragments.account.LoginActivity;

import com.facebook.Session;
import com.j256.ormlite.dao.Dao;
import com.solrorex.twente_enschede_base.api.DatabaseHelper;
import com.solrorex.twente_enschede_base.api.objects.Follow;

import java.io.IOException;
import java.lang.reflect.Field;
import java.sql.SQLException;
import java.util.List;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.robolectric.RuntimeEnvironment;

import apphost.AppHost;

/** What a member does in the app, step by step, and what the stub API server then holds. */
final class Steps {

    static final String EMAIL = "member@example.com";
    static final String PASSWORD = "secret123";

    private Steps() {
    }

    static Fragment current(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.main_fragmentcontent);
    }

    /** The view of the fragment that MainActivity shows, once it is of the type. */
    static View screen(MainActivity main, Class<? extends Fragment> type) {
        AppHost.waitFor(type.getSimpleName(), () -> type.isInstance(current(main)) && current(main).getView() != null);
        return current(main).getView();
    }

    static ListView rightMenu(MainActivity main) {
        return (ListView) main.findViewById(R.id.activity_main_rightslidingmenu).findViewById(R.id.slidingmenu_list);
    }

    static ListView leftMenu(MainActivity main) {
        return (ListView) main.findViewById(R.id.activity_main_leftslidingmenu).findViewById(R.id.slidingmenu_list);
    }

    /** The right menu as a member sees it: its header, then its rows. */
    static String rightMenuText(MainActivity main) {
        return ((TextView) main.findViewById(R.id.activity_main_rightslidingmenu).findViewById(R.id.slidingmenu_header)).getText()
                + " " + AppHost.rows(rightMenu(main));
    }

    /** The row of a list that shows the text, as its adapter makes it. */
    static int position(AdapterView<?> list, String text) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (AppHost.texts(list.getAdapter().getView(i, null, list)).contains(text)) {
                return i;
            }
        }
        throw new AssertionError("no row " + text + " in " + AppHost.rows(list));
    }

    /** The row view that the list's adapter makes for the row with the text; rows with their own click listener are clicked on it. */
    static View rowView(AdapterView<?> list, String text) {
        return list.getAdapter().getView(position(list, text), null, list);
    }

    static void clickRow(AdapterView<?> list, String text) {
        int i = position(list, text);
        list.performItemClick(list.getAdapter().getView(i, null, list), i, list.getAdapter().getItemId(i));
        AppHost.idle();
    }

    static void type(View root, int id, String text) {
        ((TextView) root.findViewById(id)).setText(text);
    }

    static void click(View root, int id) {
        assertTrue(root.findViewById(id).performClick());
        AppHost.idle();
    }

    static final int[] REGISTER_FIELDS = {R.id.fragment_register_firstnameet, R.id.fragment_register_lastnameet,
            R.id.fragment_register_emailaddresset, R.id.fragment_register_passwordet, R.id.fragment_register_confirmpasswordet};

    /** Fills in RegisterFragment's form (first and last name, e-mail, password, confirmation) and taps Register. */
    static void register(View form, String... values) {
        for (int i = 0; i < REGISTER_FIELDS.length; i++) {
            type(form, REGISTER_FIELDS[i], values[i]);
        }
        click(form, R.id.fragment_register_registerbutton);
    }

    static View root(Activity activity) {
        return activity.getWindow().getDecorView();
    }

    /** The right menu's Log in row opens LoginActivity. */
    static LoginActivity openLogIn(MainActivity main) throws Exception {
        clickRow(rightMenu(main), "Log in");
        return AppHost.openStartedActivity(main);
    }

    /** Logs the seed member in through the right menu, as J28 does, and hands the result back. */
    static void logIn(MainActivity main) throws Exception {
        logIn(main, openLogIn(main));
    }

    /**
     * Logs the seed member in on the LoginActivity, hands its result back and waits for the update of friends,
     * followers and follows that runs on after it (its last step stores the follows).
     */
    static void logIn(MainActivity main, final LoginActivity login) throws Exception {
        type(root(login), R.id.activity_login_emailaddresset, EMAIL);
        type(root(login), R.id.activity_login_passwordet, PASSWORD);
        click(root(login), R.id.activity_login_loginbutton);
        AppHost.waitFor("the log-in", login::isFinishing);
        AppHost.returnResult(main, login);
        final Dao<Follow, ?> follows = DatabaseHelper.getHelper(main).getDao(Follow.class);
        AppHost.waitFor("the follows", () -> {
            try {
                return follows.countOf() > 0;
            } catch (SQLException e) {
                throw new AssertionError(e);
            }
        });
    }

    /**
     * AppHost leaves finished activities resumed, so their Facebook helpers would still hear of a new session;
     * on a device they are paused by now and have stopped listening.
     */
    static void pauseFinishedActivitiesFacebookHelpers() throws ReflectiveOperationException {
        Field callbacks = Session.class.getDeclaredField("sActiveSessionCallbacks");
        callbacks.setAccessible(true);
        ((List<?>) callbacks.get(null)).clear();
    }

    /** Sends a request to the stub API server with the api key and the app's token, and returns its response. */
    static JsonNode api(String method, String path, String form) throws IOException {
        EnschedeApplication app = (EnschedeApplication) RuntimeEnvironment.getApplication();
        HttpURLConnection c = (HttpURLConnection) new URL(app.getBaseUrl() + path + "?api_key=" + app.getApiKey()).openConnection();
        c.setRequestMethod(method);
        String token = Authorization.getAuthToken(app);
        if (token != null) {
            c.setRequestProperty("Authorization", "Bearer " + token);
        }
        if (form != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            c.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
            return new ObjectMapper().readTree(in);
        }
    }
}
