/*
 * Opens the app through AppHost.openApp, then prints the texts of the dashboard's slides, its
 * three horizontal strips and both sliding menus. It asserts nothing itself: it fails only if
 * openApp times out or a looked-up view is missing.
 */
package apphost;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AdapterView;

import com.jallevan.uitinenschede_android.R;
import com.solrorex.twente_enschede_base.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start in its host: the stub API server runs, the launcher opens MainActivity, which
 * opens the splash; the splash's data update fills the database, the user taps Skip, and the app
 * lands on the dashboard. It prints what the dashboard and the two menus show.
 * Run it with: mvn -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        MainActivity main = AppHost.openApp();
        // Gives the dashboard's loads and delayed image posts time to finish before anything is
        // read; with less time, strips may print empty.
        AppHost.settle(1500);

        View dashboard = main.findViewById(R.id.main_fragmentcontent);
        System.out.println("== Dashboard");
        // Every page is built again from the pager's adapter, so the print shows all slides, not
        // only the one on screen.
        print("Slides", AppHost.pages((ViewPager) dashboard.findViewById(R.id.fragment_dashboard_homepageslidesviewpager)));
        print("Events", strip(dashboard, R.id.fragment_dashboard_horizontaleventsscroller));
        print("Deals", strip(dashboard, R.id.fragment_dashboard_horizontalspecialsscroller));
        print("Groups", strip(dashboard, R.id.fragment_dashboard_horizontallocationsscroller));
        System.out.println("== Left menu");
        print("Rows", AppHost.rows((AdapterView<?>) main.findViewById(R.id.activity_main_leftslidingmenu).findViewById(R.id.slidingmenu_list)));
        System.out.println("== Right menu");
        print("Rows", AppHost.rows((AdapterView<?>) main.findViewById(R.id.activity_main_rightslidingmenu).findViewById(R.id.slidingmenu_list)));
    }

    private static java.util.List<String> strip(View dashboard, int scrollerId) {
        // Each strip holds its list under the same inner id, so only the scroller's id tells the
        // strips apart.
        return AppHost.rows((AdapterView<?>) dashboard.findViewById(scrollerId).findViewById(R.id.view_horizontalscroller_horizontallistview));
    }

    /**
     * An empty list prints just the label.
     */
    private static void print(String label, java.util.List<String> lines) {
        System.out.println(label + ":");
        for (String line : lines) {
            System.out.println("  - " + line);
        }
    }
}
