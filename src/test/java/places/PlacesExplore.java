package places;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.LocationManager;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import apphost.AppHost;
import com.jallevan.uitinenschede_android.R;
import com.solrorex.twente_enschede_base.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PlacesExplore {

    static Fragment current(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.main_fragmentcontent);
    }

    static void clickRow(AdapterView<?> list, String text) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (AppHost.texts(list.getAdapter().getView(i, null, list)).contains(text)) {
                list.performItemClick(null, i, list.getAdapter().getItemId(i));
                return;
            }
        }
        throw new AssertionError("no row " + text + " in " + AppHost.rows(list));
    }

    static void tapTile(View tiles, String text) {
        View hit = find(tiles, text);
        int[] xy = new int[2];
        hit.getLocationOnScreen(xy);
        float x = xy[0] + hit.getWidth() / 2f, y = xy[1] + hit.getHeight() / 2f;
        System.out.println("tap at " + x + "," + y + " size " + hit.getWidth() + "x" + hit.getHeight());
        long t = android.os.SystemClock.uptimeMillis();
        tiles.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        tiles.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_UP, x, y, 0));
    }

    static View find(View root, String text) {
        android.view.ViewGroup rows = (android.view.ViewGroup) ((android.view.ViewGroup) root).getChildAt(0);
        for (int r = 0; r < rows.getChildCount(); r++) {
            android.view.ViewGroup row = (android.view.ViewGroup) rows.getChildAt(r);
            for (int c = 0; c < row.getChildCount(); c++) {
                if (AppHost.texts(row.getChildAt(c)).contains(text)) return row.getChildAt(c);
            }
        }
        throw new AssertionError(text);
    }

    static void expandAll(View v) {
        if (v instanceof com.solrorex.stan.ui.widget.AbstractExpandableTitleView) {
            ((com.solrorex.stan.ui.widget.AbstractExpandableTitleView) v).expandContent();
        }
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) expandAll(((android.view.ViewGroup) v).getChildAt(i));
        }
    }

    @Test
    public void explore() throws Exception {
        MainActivity main = AppHost.openApp();
        android.location.Location fix = new android.location.Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(52.2232);
        fix.setLongitude(6.886);
        shadowOf((LocationManager) main.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix);
        ListView left = (ListView) main.findViewById(R.id.activity_main_leftslidingmenu).findViewById(R.id.slidingmenu_list);
        clickRow(left, "City centre");
        AppHost.settle(1500);
        Fragment f = current(main);
        System.out.println("== " + f.getClass().getSimpleName());
        System.out.println("tiles " + AppHost.texts(f.getView().findViewById(R.id.fragment_abstractobjectcategories_categoriesgv)));
        System.out.println("strip " + AppHost.rows((AdapterView<?>) f.getView().findViewById(R.id.fragment_abstractobjectcategories_locationshlv)));
        System.out.println("all " + AppHost.texts(f.getView()));
        tapTile(f.getView().findViewById(R.id.fragment_abstractobjectcategories_categoriesgv), "Old market");
        AppHost.settle(2000);
        f = current(main);
        System.out.println("== " + f.getClass().getSimpleName());
        System.out.println("all " + AppHost.texts(f.getView()));
        ListView list = (ListView) f.getView().findViewById(R.id.fragment_abstractobjectslist_listview);
        clickRow(list, "The Brass Kettle");
        AppHost.settle(2000);
        Fragment d = current(main);
        System.out.println("== " + d.getClass().getSimpleName());
        expandAll(d.getView());
        AppHost.settle(300);
        for (String t : AppHost.texts(d.getView())) System.out.println("  | " + t.replace("\n", "\\n"));
        main.onBackPressed();
        AppHost.settle(1500);
        f = current(main);
        for (Fragment c : f.getChildFragmentManager().getFragments()) {
            System.out.println("child " + c.getClass().getSimpleName());
            if (c.getView() != null) System.out.println("  " + AppHost.texts(c.getView()));
            if (c instanceof com.google.android.gms.maps.SupportMapFragment) {
                for (com.google.android.gms.maps.model.Marker m : ((com.google.android.gms.maps.SupportMapFragment) c).getMap().getMarkers()) System.out.println("  marker " + m.getTitle() + " " + m.getPosition());
            }
        }
    }
}
