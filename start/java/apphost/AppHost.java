/*
 * Drives the app under Robolectric the way the system would on a device. It clears static state
 * between launches, brings up the stub API server, builds activities through their whole start-up,
 * runs the services they asked for, and passes a finished activity's result back to its parent.
 * Each step ends by running the main looper, because the app posts its UI work there. waitFor and
 * settle keep running the looper until a condition holds or time passes. The text readers turn
 * what the user would see into lists of strings for the tests to compare.
 */
package apphost;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcel;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import com.facebook.Session;
import com.jallevan.uitinenschede_android.R;
import com.nineoldandroids.animation.ValueAnimator;
import com.jallevan.uitinenschede_android.UieKamaParam;
import com.solrorex.stan.ui.widget.StanNetworkImageView;
import com.solrorex.twente_enschede_base.api.ApiHelper;
import com.solrorex.twente_enschede_base.api.DatabaseHelper;
import com.solrorex.twente_enschede_base.ui.MainActivity;
import com.solrorex.twente_enschede_base.ui.SplashScreenActivity;
import com.solrorex.twente_enschede_base.ui.fragments.dashboard.DashboardFragment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubapi.StubApiServer;

/**
 * What the Android system does for the app on a device, done here in Robolectric: it starts the
 * stub API server, launches activities, runs the services they start, hands activity results
 * back, and runs the main looper while the app's background work finishes.
 */
public final class AppHost {

    /** The stub API server's port: R.string.apiurl's, unless a run asks for another. */
    public static final int API_PORT = Integer.getInteger("stubapi.port", 8089);

    private AppHost() {
    }

    /** Starts the stub API server (once per JVM) with its seed data. */
    public static StubApiServer startServer() {
        StubApiServer server = StubApiServer.start(API_PORT);
        // reset runs on every call, even when the server was already up, so each test starts from
        // the seed data.
        server.reset();
        return server;
    }

    /**
     * A new process for the app, as for each launch on a device: the app's static singletons and running animations,
     * which outlive one test in Robolectric's shared class loader, are dropped.
     */
    public static void newProcess() throws ReflectiveOperationException {
        // Setting these fields to null makes the next access build them again, as in a fresh
        // process. A renamed field throws NoSuchFieldException rather than leaving stale state
        // behind.
        clearStatic(DatabaseHelper.class, "helper");
        clearStatic(ApiHelper.class, "instance");
        clearStatic(Session.class, "sActiveSession");
        clearStatic(StanNetworkImageView.class, "sImageLoader");
        ValueAnimator.clearAllAnimations();
        if (API_PORT != 8089) {
            Field baseUrl = UieKamaParam.class.getDeclaredField("sBaseUrl");
            baseUrl.setAccessible(true);
            baseUrl.set(null, "http://localhost:" + API_PORT + "/");
        }
    }

    private static void clearStatic(Class<?> owner, String name) throws ReflectiveOperationException {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        // The target is null because the field is static.
        field.set(null, null);
    }

    /**
     * Opens the app as a person would on a first start: the launcher opens MainActivity, which
     * opens the splash; the data update runs against the stub API server, the user taps Skip,
     * and the app lands on the dashboard.
     */
    public static MainActivity openApp() throws Exception {
        newProcess();
        startServer();
        MainActivity main = launch(MainActivity.class, new Intent(Intent.ACTION_MAIN));
        final SplashScreenActivity splash = openStartedActivity(main);
        runStartedServices();
        waitFor("the data update", () -> splash.findViewById(R.id.activity_splash_loading).getVisibility() != View.VISIBLE);
        splash.findViewById(R.id.activity_splash_skiploginbutton).performClick();
        // Waiting for isFinishing first makes sure the splash has set its result before
        // returnResult reads it.
        waitFor("the splash to close", splash::isFinishing);
        returnResult(main, splash);
        waitFor("the dashboard", () -> main.getSupportFragmentManager().findFragmentById(R.id.main_fragmentcontent) instanceof DashboardFragment);
        return main;
    }

    /** Launches an activity as the launcher would, through all its start-up lifecycle. */
    public static <T extends Activity> T launch(Class<T> activityClass, Intent intent) {
        // setup runs create, start, postCreate, resume and visible, so the activity is resumed and
        // laid out when it is returned.
        return Robolectric.buildActivity(activityClass, intent).setup().get();
    }

    /**
     * The user leaves the app (Home) and comes back to it: Android stops the activity, hands its saved state to the system
     * (written to a Parcel), and starts it again.
     */
    public static void leaveAndReturn(Activity activity) {
        Bundle state = new Bundle();
        // The controller comes from the activity's shadow, so the lifecycle moves on this same
        // instance instead of a new one.
        controller(activity).pause().stop().saveInstanceState(state);
        Parcel parcel = Parcel.obtain();
        // Writing the bundle to a Parcel throws on state that cannot be parcelled, as a device
        // would. The parcel itself is then released unread.
        state.writeToParcel(parcel, 0);
        parcel.recycle();
        // restart runs onRestart and onStart before resume, the order Android uses when the user
        // comes back.
        controller(activity).restart().resume();
        idle();
    }

    /** Android recreates the activity from its saved state, as on a rotation of the device; returns the new one. */
    public static <T extends Activity> T recreate(T activity) {
        // The instance passed in is destroyed; callers must go on with the returned one.
        T recreated = controller(activity).recreate().get();
        idle();
        return recreated;
    }

    @SuppressWarnings("unchecked")
    private static <T extends Activity> ActivityController<T> controller(T activity) {
        // Reads, by reflection, the shadow's controller field, which holds the controller the
        // activity was built with.
        return (ActivityController<T>) ReflectionHelpers.getField(shadowOf(activity), "controller");
    }

    /** Opens the activity that {@code from} started last, as the system would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T openStartedActivity(Activity from) throws ClassNotFoundException {
        // getNextStartedActivity removes the intent it returns, so each started activity is opened
        // at most once. With none started, the intent is null and the next line throws.
        Intent intent = shadowOf(from).getNextStartedActivity();
        // The class is taken from the intent's component, so this works only for explicit intents.
        Class<T> activityClass = (Class<T>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(activityClass, intent).setup().get();
    }

    /** Hands the result of a finished activity back to the one that started it. */
    public static void returnResult(Activity parent, Activity child) {
        // An intent started for a result is used when there is one, so the parent gets the request
        // code it used. Otherwise the child's own intent is passed to receiveResult.
        Intent started = shadowOf(parent).peekNextStartedActivityForResult() != null
                ? shadowOf(parent).getNextStartedActivityForResult().intent : child.getIntent();
        shadowOf(parent).receiveResult(started, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        idle();
    }

    /** Creates and starts each service the app asked to start, as the system would. */
    @SuppressWarnings("unchecked")
    public static void runStartedServices() throws ClassNotFoundException {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent;
        int startId = 1;
        // getNextStartedService removes each intent, so the loop also runs services that were
        // started while it ran. Each intent builds a new service instance, even for a class
        // already running, unlike a device.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            Class<? extends Service> serviceClass = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
            // Start ids run 1, 2, 3 in the order the starts were asked for; the flags are 0.
            Robolectric.buildService(serviceClass, intent).create().startCommand(0, startId++);
        }
    }

    /** Runs what is due on the main looper. */
    public static void idle() {
        // idle runs only what is due at the looper's current time. Delayed posts wait until settle
        // moves the clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds, or fails after the timeout. */
    public static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            // The looper runs before each check so the condition sees the results of posted work.
            // Work from background threads that finish between rounds runs on the next round.
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("Timed out waiting for: " + what);
            }
            try {
                // Sleeping gives real time to the app's background threads between rounds.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Lets background work and delayed posts of the given length run. */
    public static void settle(long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            idle();
            // Each round also moves the looper's clock 50 ms ahead. With rounds of at least 10 ms,
            // settle(1500) makes up to about 150 rounds, so the clock can move as much as about
            // 7.5 s.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The texts of each row of a list, as its adapter makes the rows. */
    public static List<String> rows(AdapterView<?> list) {
        List<String> rows = new ArrayList<String>();
        Adapter adapter = list.getAdapter();
        // A list with no adapter gives an empty list rather than throwing.
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            // Each row is built fresh, with null as convertView. A row showing Title and Date
            // gives "Title | Date".
            rows.add(String.join(" | ", texts(adapter.getView(i, null, list))));
        }
        return rows;
    }

    /** The texts of each page of a pager, as its adapter makes the pages. */
    public static List<String> pages(ViewPager pager) {
        List<String> pages = new ArrayList<String>();
        PagerAdapter adapter = pager.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            // instantiateItem adds each page to a throwaway FrameLayout, leaving the pager's own
            // pages alone. The cast to View holds only for adapters that return the page view
            // itself.
            pages.add(String.join(" | ", texts((View) adapter.instantiateItem(new FrameLayout(pager.getContext()), i))));
        }
        return pages;
    }

    /** The texts of the shown TextViews under a view, in layout order. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<String>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // A hidden view hides its whole subtree: none of its children are collected, even those
        // marked VISIBLE.
        if (view == null || view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            // Empty texts are skipped, so positions such as the title's index 1 count only
            // non-empty, shown texts.
            if (text != null && text.length() > 0) {
                texts.add(text.toString());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }
}
