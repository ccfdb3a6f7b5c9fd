/*
 * Checks three rules of the account code under Robolectric: the field checks of the registration
 * form, the sentence RSVPUtil builds from RSVP details, and how AuthHelper stores and drops the
 * token. The form test drives the form through Steps and reads each field back through form(). The
 * RSVP test builds server-style JSON in summary() and parses it with Jackson. The token test runs
 * against the stub server that AppHost starts, calling AppHost.newProcess between log-ins so that
 * only what was stored carries over.
 */
package account;

import static account.Steps.EMAIL;
import static account.Steps.PASSWORD;
import static account.Steps.REGISTER_FIELDS;
import static account.Steps.api;
import static account.Steps.clickRow;
import static account.Steps.register;
import static account.Steps.rightMenu;
import static account.Steps.screen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.jallevan.uitinenschede_android.EnschedeApplication;
import com.solrorex.kama.auth.AuthHelper;
import com.solrorex.kama.auth.Authorization;
import com.solrorex.kama.exceptions.status.UnauthorizedKamaException;
import com.solrorex.twente_enschede_base.api.ApiParam;
import com.solrorex.twente_enschede_base.api.objects.RSVPDetails;
import com.solrorex.twente_enschede_base.ui.MainActivity;
import com.solrorex.twente_enschede_base.ui.fragments.account.RegisterFragment;
import com.solrorex.twente_enschede_base.utils.RSVPUtil;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import apphost.AppHost;

/** The rules that the account jobs rest on: the registration checks, the RSVP summary, the token. */
@RunWith(RobolectricTestRunner.class)
public class AccountRulesTest {

    /** Each field of the form: its text, or its hint in brackets when it is empty. */
    private static String form(View form) {
        // Joins the five register fields, in REGISTER_FIELDS order, into one list string so that a
        // single assertion covers the whole form.
        List<String> fields = new ArrayList<String>();
        for (int id : REGISTER_FIELDS) {
            TextView field = (TextView) form.findViewById(id);
            // A refused field is emptied and its message appears as the hint, so an empty field
            // reports its hint and a kept field reports its text.
            fields.add(field.length() > 0 ? field.getText().toString() : "(" + field.getHint() + ")");
        }
        return fields.toString();
    }

    /** RegisterFragment refuses blank names, an e-mail without a domain, a short password and a wrong confirmation, and sends nothing. */
    @Test
    public void registrationChecksEachField() throws Exception {
        MainActivity main = AppHost.openApp();
        clickRow(rightMenu(main), "Register");
        View form = screen(main, RegisterFragment.class);

        // A single space as last name is refused just like the empty strings. The empty
        // confirmation keeps its plain hint while the empty password gets the length message.
        register(form, "", " ", "", "", "");
        assertEquals("[(Please enter your first name), (Please enter your last name), (Please enter a valid email address), "
                + "(The password needs at least 6 characters), (Confirm password)]", form(form));
        // The address without a domain suffix is refused. The two differing passwords empty both
        // password fields and put the mismatch message on each, while the names stay as typed.
        register(form, "Nora", "Newcomer", "nora@example", "newpass1", "newpass2");
        assertEquals("[Nora, Newcomer, (Please enter a valid email address), (The passwords do not match), (The passwords do not match)]", form(form));
        // Only the length message for a short password (mend); the confirmation keeps its hint from the try before.
        register(form, "Nora", "Newcomer", "nora@example.com", "short", "short");
        assertEquals("[Nora, Newcomer, nora@example.com, (The password needs at least 6 characters), (The passwords do not match)]", form(form));
        // ShadowDialog reports no dialog at all after the three attempts, so none of them got as
        // far as showing one.
        assertNull("nothing is sent", ShadowDialog.getLatestDialog());
    }

    /** The summary of RSVP details as the server sends them: the attending count includes the member's own Yes. */
    private static String summary(int others, boolean meAttending, String... follows) throws Exception {
        // count_attending is the total the server would send: others, plus the named follows, plus
        // one when the member said Yes. For summary(3, false, "Fay", "Fred") that is 3 + 2 + 0 = 5
        // with count_attending_follows 2, and RSVPUtil must derive the 3 other people as 5 - 2.
        String json = "{\"count_attending\": " + (others + follows.length + (meAttending ? 1 : 0)) + ", \"count_attending_follows\": "
                + follows.length + (meAttending ? ", \"my_rsvp\": {\"status\": \"attending\"}" : "") + ", \"follow_rsvps\": [";
        for (String name : follows) {
            // Puts a comma before every follow except the first, which is the one appended
            // straight after the opening bracket.
            json += (json.endsWith("[") ? "" : ", ") + "{\"status\": \"attending\", \"member\": {\"first_name\": \"" + name + "\"}}";
        }
        // Unknown properties are ignored so that parsing doesn't fail on a field RSVPDetails
        // doesn't map. The appended "]}" closes follow_rsvps and the object.
        RSVPDetails details = new ObjectMapper().disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES).readValue(json + "]}", RSVPDetails.class);
        return RSVPUtil.rsvpToString(RuntimeEnvironment.getApplication(), details);
    }

    /** RSVPUtil names at most five follows, then counts the other people; the member's own Yes is never counted. */
    @Test
    public void rsvpSummaryNamesFollowsThenCountsOthers() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        assertNull(RSVPUtil.rsvpToString(context, null));
        // With only the member's own Yes, count_attending is 1 and nothing is left to report, so
        // the result is null, as it is for null details. summary(1, true) has a total of 2 and
        // reports only the one other person.
        assertNull(summary(0, true));
        assertEquals("1 person is attending", summary(1, true));
        assertEquals("3 people are attending", summary(3, false));
        assertEquals("Fay is attending", summary(0, true, "Fay"));
        assertEquals("Fay and Fred are attending", summary(0, false, "Fay", "Fred"));
        assertEquals("Fay, Fred and 3 other people are attending", summary(3, false, "Fay", "Fred"));
        assertEquals("A, B, C, D, E and 1 other friend is attending", summary(0, false, "A", "B", "C", "D", "E", "F"));
        // Seven follows, plus one other, plus the own Yes give a total of 9. Five follows are
        // named, the remaining 7 - 5 = 2 become other friends, and 9 - 7 - 1 = 1 is the other
        // person. The verb agrees with the last count.
        assertEquals("A, B, C, D, E, 2 other friends and 1 other person is attending",
                summary(1, true, "A", "B", "C", "D", "E", "F", "G"));
    }

    /** AuthHelper keeps the token of a log-in (in the preferences, through a new process and a failed log-in) and logOut drops it. */
    @Test
    public void authHelperKeepsAndDropsTheToken() throws Exception {
        // A fresh process and a freshly seeded server, so the token read below can only come from
        // this log-in.
        AppHost.newProcess();
        AppHost.startServer();
        EnschedeApplication app = (EnschedeApplication) RuntimeEnvironment.getApplication();
        String url = ApiParam.getAuthenticationUrl(app.getBaseUrl());
        AuthHelper.authenticate(app, url, app.getApiKey(), EMAIL, PASSWORD);
        String token = Authorization.getAuthToken(app);

        // A second newProcess keeps only what was stored; the token must survive it and also the
        // refused log-in that follows.
        AppHost.newProcess();
        try {
            AuthHelper.authenticate(app, url, app.getApiKey(), EMAIL, "secret12");
            fail("a wrong password logged in");
        } catch (UnauthorizedKamaException e) {
            assertEquals(token, Authorization.getAuthToken(app));
        }
        // Steps.api sends the stored token, so a member in the answer shows that the server still
        // accepts it.
        assertEquals("Sam", api("GET", "members/me", null).path("member").path("first_name").asText());

        AuthHelper.logOut(app);
        assertFalse(AuthHelper.isAuthenticated(app));
        // After logOut no token is stored, so Steps.api sends no Authorization header and the
        // answer has no member node.
        assertTrue("the server is asked without a token", api("GET", "members/me", null).path("member").isMissingNode());
    }
}
