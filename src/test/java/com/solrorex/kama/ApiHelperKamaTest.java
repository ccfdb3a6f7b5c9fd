/*
 * Tests ApiHelper's calls against the stub API server: categories, the token of a log-in,
 * favourite look-up, reviews, and following and befriending members. Before each test, setUp
 * starts a new process and a freshly seeded server, then builds the ApiHelper from the
 * application's base URL and api key. logIn authenticates the seed member with the given password,
 * so a test can try a wrong one.
 */
package com.solrorex.kama;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.jallevan.uitinenschede_android.EnschedeApplication;
import com.solrorex.kama.auth.AuthHelper;
import com.solrorex.kama.exceptions.KamaException;
import com.solrorex.kama.exceptions.status.UnauthorizedKamaException;
import com.solrorex.twente_enschede_base.api.ApiHelper;
import com.solrorex.twente_enschede_base.api.ApiParam;
import com.solrorex.twente_enschede_base.api.objects.Category;
import com.solrorex.twente_enschede_base.api.objects.Location;
import com.solrorex.twente_enschede_base.api.objects.Member;
import com.solrorex.twente_enschede_base.api.objects.Review;
import com.solrorex.twente_enschede_base.api.objects.helpers.MemberHelper;
import com.solrorex.twente_enschede_base.ui.widget.ReviewRow;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Year;
import java.util.ArrayList;
import java.util.List;

import apphost.AppHost;

/** The API client as ApiHelper uses it, against the stub API server. */
@RunWith(RobolectricTestRunner.class)
public class ApiHelperKamaTest {

    private EnschedeApplication mApp;
    private ApiHelper mApi;

    @Before
    public void setUp() throws Exception {
        AppHost.newProcess();
        AppHost.startServer();
        mApp = (EnschedeApplication) RuntimeEnvironment.getApplication();
        mApi = ApiHelper.getInstance(mApp, mApp.getBaseUrl(), mApp.getApiKey());
    }

    private void logIn(String password) throws KamaException {
        AuthHelper.authenticate(mApp, ApiParam.getAuthenticationUrl(mApp.getBaseUrl()), mApp.getApiKey(),
                "member@example.com", password);
    }

    /** All site categories come back; only those of the menu list carry the menu flag. */
    @Test
    public void categoriesAreFlaggedFromTheMenuList() throws Exception {
        List<String> menu = new ArrayList<String>();
        List<String> other = new ArrayList<String>();
        // Splits the categories by isMenu, keeping the server's order within each group.
        for (Category category : mApi.getCategories()) {
            (category.isMenu() ? menu : other).add(category.getName());
        }
        assertEquals("[Eat & drink, Culture, Restaurants, Museums]", menu.toString());
        assertEquals("[Cafes, Theatres]", other.toString());
    }

    /** A member call needs the stored token: refused before log-in and after a wrong password, served after. */
    @Test
    public void memberCallUsesTheTokenOfTheLogIn() throws Exception {
        try {
            // No log-in has happened in this fresh process yet, so the call must be refused with
            // 401.
            mApi.updateMemberInfo();
            fail("no token, yet the member call passed");
        } catch (UnauthorizedKamaException e) {
            assertEquals(401, e.getKamaError().getStatusCode());
        }
        try {
            logIn("wrong-password");
            fail("a wrong password logged in");
        } catch (UnauthorizedKamaException e) {
            assertEquals(401, e.getKamaError().getStatusCode());
        }
        // The refused log-in leaves the app unauthenticated.
        assertFalse(AuthHelper.isAuthenticated(mApp));

        logIn("secret123");
        // After the right log-in the same call passes, and MemberHelper.getMe then returns the
        // member with the display name the server holds.
        mApi.updateMemberInfo();
        assertEquals("Sam Member", MemberHelper.getMe(mApp).getPrivateDisplayName());
    }

    /** A location that isn't a favourite answers 404 with that status code; once added it is one. */
    @Test
    public void favouriteLookUpTellsNotAFavouriteBy404() throws Exception {
        logIn("secret123");
        Location location = mApi.getHomepageLocations().get(0);
        // fail throws an AssertionError, which the KamaException catch doesn't take, so finding
        // the favourite still fails the test.
        try {
            mApi.executeFavoriteLocationGet(location);
            fail("not a favourite, yet found");
        } catch (KamaException e) {
            assertEquals(404, e.getKamaError().getStatusCode());
        }
        mApi.addFavoriteLocation(location);
        // Passes without throwing once the location is a favourite.
        mApi.executeFavoriteLocationGet(location);
    }

    /** A posted review is listed for its location and shown by a review row. */
    @Test
    public void postedReviewIsListedAndShown() throws Exception {
        logIn("secret123");
        mApi.updateMemberInfo();
        // Location 2 gets a rating of 5 and the text. The row's texts are then the rating, the
        // display name, a date and the text.
        mApi.postReview(2, 5, "Best coffee in town");

        List<Review> reviews = mApi.getReviews(2);
        assertEquals(1, reviews.size());
        ReviewRow row = new ReviewRow(mApp);
        row.setReview(reviews.get(0));
        List<String> texts = AppHost.texts(row);
        assertEquals("5", texts.get(0));
        assertEquals("Sam Member", texts.get(1));
        // Depends on the clock: the date is checked only for ending with the current year.
        assertTrue(texts.get(2), texts.get(2).endsWith(Year.now().toString()));
        assertEquals("Best coffee in town", texts.get(3));
    }

    /** The first names of the member's follows and friends, as the server lists them. */
    private String follows() throws KamaException {
        List<String> names = new ArrayList<String>();
        for (Member member : mApi.getMyFollows()) {
            names.add(member.getFirstName());
        }
        // A "/" separates follows from friends in the single list string.
        names.add("/");
        for (Member member : mApi.getMyFriends()) {
            names.add(member.getFirstName());
        }
        return names.toString();
    }

    /** Following and befriending a member are kept by the server; unfollowing and unfriending undo them. */
    @Test
    public void followAndFriendAMemberAndUndoIt() throws Exception {
        logIn("secret123");
        // A member carrying only an id is enough for the follow and friend calls.
        Member flo = new ObjectMapper().readValue("{\"id\": 4}", Member.class);
        mApi.followMember(flo);
        mApi.friendMember(flo);
        // The seed has one follow and one friend, and the new member appears at the end of each
        // list.
        assertEquals("[Fred, Flo, /, Fay, Flo]", follows());

        mApi.unFollowMember(flo);
        mApi.unFriendMember(flo);
        assertEquals("[Fred, /, Fay]", follows());
    }
}
