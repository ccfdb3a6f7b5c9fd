/*
 * Tests the UI library's asynchronous tasks, its expandable title view and its gradient images
 * under Robolectric. Listener callbacks all go through deliver into the shared mDelivered list, so
 * a test waits with AppHost.waitFor until the list reaches the expected size and then checks the
 * entries. JUnit makes a new instance for each test, so each test starts with an empty list. Only
 * the followed-tags test needs AppHost.newProcess and startServer before it builds the ApiHelper.
 * The other tests run without the stub server.
 */
package com.solrorex.stan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;

import com.jallevan.uitinenschede_android.EnschedeApplication;
import com.solrorex.kama.auth.AuthHelper;
import com.solrorex.kama.exceptions.status.UnauthorizedKamaException;
import com.solrorex.stan.asyncutils.ExponentialBackoffAsyncTask;
import com.solrorex.stan.ui.widget.AbstractExpandableTitleView;
import com.solrorex.twente_enschede_base.api.ApiHelper;
import com.solrorex.twente_enschede_base.api.ApiParam;
import com.solrorex.twente_enschede_base.api.objects.Tag;
import com.solrorex.twente_enschede_base.api.objects.helpers.TagHelper;
import com.solrorex.twente_enschede_base.utils.ImageUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import apphost.AppHost;

/** The in-house UI library: async tasks, the expandable title view, and a gradient image drawn through its bitmap cache. */
@RunWith(RobolectricTestRunner.class)
public class StanTest {

    /** What a listener got, and whether it got it on the main thread. */
    private final List<String> mDelivered = new ArrayList<String>();

    /**
     * Records each callback as text. An entry with no suffix shows that the callback ran on the
     * main looper's thread, so an assertion can check the thread by looking at the text alone.
     */
    private void deliver(String what) {
        mDelivered.add(what + (Looper.getMainLooper().isCurrentThread() ? "" : " off the main thread"));
    }

    /** The followed-tags request: an exception before log-in, the member's tags after, both on the main thread. */
    @Test
    public void asyncTaskDeliversResultAndExceptionOnMainThread() throws Exception {
        // The new process and the stub server must be in place before ApiHelper.getInstance, which
        // takes the application's base URL and API key.
        AppHost.newProcess();
        AppHost.startServer();
        EnschedeApplication app = (EnschedeApplication) RuntimeEnvironment.getApplication();
        ApiHelper api = ApiHelper.getInstance(app, app.getBaseUrl(), app.getApiKey());
        TagHelper.OnTagsRetrievedListener listener = new TagHelper.OnTagsRetrievedListener() {
            @Override
            public void onTagsRetrieved(List<Tag> tags) {
                // Tag texts are collected in the order the helper hands them over, so the final
                // assertEquals also checks that order.
                List<String> texts = new ArrayList<String>();
                for (Tag tag : tags) {
                    texts.add(tag.getText());
                }
                deliver("tags " + texts);
            }

            @Override
            public void onException(Exception e) {
                // The prefix lets the assertion tell an UnauthorizedKamaException from any other
                // exception. The exception's own text is kept so that a failure message shows what
                // arrived.
                deliver((e instanceof UnauthorizedKamaException ? "unauthorized " : "") + e);
            }
        };

        // No log-in has happened yet, so this first request must end in the unauthorized
        // exception, recorded at index 0.
        TagHelper.asyncRequestMyFollowedTags(api, listener);
        AppHost.waitFor("the exception", () -> mDelivered.size() == 1);
        assertTrue(mDelivered.get(0), mDelivered.get(0).startsWith("unauthorized "));
        assertTrue(mDelivered.get(0), !mDelivered.get(0).endsWith("off the main thread"));

        // The same listener is reused after the log-in, so its next callback lands at index 1 of
        // mDelivered.
        AuthHelper.authenticate(app, ApiParam.getAuthenticationUrl(app.getBaseUrl()), app.getApiKey(),
                "member@example.com", "secret123");
        TagHelper.asyncRequestMyFollowedTags(api, listener);
        AppHost.waitFor("the tags", () -> mDelivered.size() == 2);
        // Comparing the exact string also proves the callback came on the main thread, because
        // otherwise the suffix would be appended.
        assertEquals("tags [Live music, Terrace]", mDelivered.get(1));
    }

    /** Fails the first {@code failures} tries, counting them. */
    private class FlakyTask extends ExponentialBackoffAsyncTask<String> {
        /**
         * An AtomicInteger, so the count the test reads includes increments made by whatever
         * thread runs call().
         */
        final AtomicInteger mTries = new AtomicInteger();
        private final int mFailures;

        FlakyTask(int failures) {
            mFailures = failures;
        }

        @Override
        public String call() throws Exception {
            // Tries are counted from 1. With mFailures 2, tries 1 and 2 throw and try 3 returns
            // "done after 3".
            int tries = mTries.incrementAndGet();
            if (tries <= mFailures) {
                throw new IllegalStateException("try " + tries);
            }
            return "done after " + tries;
        }

        @Override
        protected void onSuccess(String result) {
            deliver(result);
        }

        @Override
        protected void onException(Exception e) {
            // The message names the attempt that failed last, for example "try 3", so the test can
            // see where the task gave up.
            deliver("gave up: " + e.getMessage());
        }
    }

    /** Retried up to the maximum of 3 tries: two failures are overcome, three give the last exception. */
    @Test
    public void exponentialBackoffRetriesThenGivesUp() {
        FlakyTask recovers = new FlakyTask(2);
        // With Integer.MAX_VALUE failures, every try throws, so only the task's retry limit ends
        // it.
        FlakyTask fails = new FlakyTask(Integer.MAX_VALUE);
        // Both tasks run at once and their order of delivery is not fixed, so the assertions use
        // contains rather than positions.
        recovers.execute();
        fails.execute();
        AppHost.waitFor("both tasks", () -> mDelivered.size() == 2);

        assertTrue(mDelivered.toString(), mDelivered.contains("done after 3"));
        assertTrue(mDelivered.toString(), mDelivered.contains("gave up: try 3"));
        // Exactly 3 shows that no further call() is made after the last failed try.
        assertEquals(3, fails.mTries.get());
    }

    /** An expandable title view of the event details layout: titled from XML, closed, and toggled by its banner. */
    @Test
    public void expandableTitleViewExpandsAndCollapses() {
        // The layout is inflated with a null parent. The view is found by an id in the base
        // module's R, while the banner id comes from this library's R.
        View details = LayoutInflater.from(RuntimeEnvironment.getApplication()).inflate(
                com.solrorex.twente_enschede_base.R.layout.fragment_objectdetail_eventdetails, null);
        AbstractExpandableTitleView related = (AbstractExpandableTitleView) details.findViewById(
                com.solrorex.twente_enschede_base.R.id.fragment_objectdetail_eventdetails_relatedetv);
        View banner = related.findViewById(R.id.view_expandabletitle_banner);

        // The title is compared with the string resource rather than a literal, so the check holds
        // in any locale.
        assertEquals(RuntimeEnvironment.getApplication().getString(
                com.solrorex.twente_enschede_base.R.string.layout_related_title), AppHost.texts(banner).get(0));
        // The content starts hidden. Each click on the banner flips it, so two clicks bring it
        // back to GONE.
        assertEquals(View.GONE, related.getContentHolder().getVisibility());
        banner.performClick();
        assertEquals(View.VISIBLE, related.getContentHolder().getVisibility());
        banner.performClick();
        assertEquals(View.GONE, related.getContentHolder().getVisibility());
    }

    /** A gradient image runs from the first colour on the left to the second on the right, over its whole width. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void gradientImageRunsOverItsWidth() {
        // The bitmap is 100 by 10 and runs from black to white. NATIVE graphics mode makes
        // Robolectric draw real pixels, which getPixel then reads.
        Bitmap bitmap = ImageUtils.createGradientImage(RuntimeEnvironment.getApplication(), 100, 10, Color.BLACK, Color.WHITE);
        // In a linear black-to-white run, the red channel at x 50 should be near 128. The window
        // of 101 to 154 allows for rounding and for where the ends of the gradient fall.
        int middle = Color.red(bitmap.getPixel(bitmap.getWidth() / 2, 0));
        assertTrue(middle + " halfway", middle > 100 && middle < 155);
        // The last column, x 99, must be almost white, which shows the gradient reaches the right
        // edge.
        assertTrue(Color.red(bitmap.getPixel(bitmap.getWidth() - 1, 0)) > 245);
    }
}
