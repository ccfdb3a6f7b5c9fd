package com.solrorex.twente_enschede_base.ui.fragments.events;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import apphost.AppHost;

import com.jallevan.uitinenschede_android.R;
import com.solrorex.twente_enschede_base.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

@RunWith(RobolectricTestRunner.class)
public class EventsExploreTest {

    @Test
    public void explore() throws Exception {
        System.out.println("t0=" + System.currentTimeMillis());
        MainActivity main = AppHost.openApp();
        System.out.println("t1=" + System.currentTimeMillis());
        AdapterView<?> menu = (AdapterView<?>) main.findViewById(R.id.activity_main_leftslidingmenu).findViewById(R.id.slidingmenu_list);
        System.out.println("MENU: " + AppHost.rows(menu));
        main.onCalendarClicked();
        AppHost.settle(1000);
        AdapterView<?> strip = (AdapterView<?>) main.findViewById(R.id.fragment_event_category_locationshlv);
        System.out.println("STRIP: " + AppHost.rows(strip));
        tap(main.findViewById(R.id.fragment_event_category_this_weekend));
        System.out.println("FRAG: " + current(main));
        StickyListHeadersListView list = (StickyListHeadersListView) main.findViewById(R.id.fragment_eventcalendar_eventslistview);
        System.out.println("ROWS: " + AppHost.rows(list.getWrappedList()));
        ViewGroup week = (ViewGroup) main.findViewById(R.id.fragment_eventcalendar_calendarweekview);
        System.out.println("WEEK: " + AppHost.texts(week) + " children " + week.getChildCount());
        dump(main.findViewById(R.id.main_fragmentcontent), "");
        int[] at = new int[2]; week.getLocationInWindow(at); System.out.println("weekat " + at[0] + "," + at[1] + " t=" + System.currentTimeMillis());
        tap(week.getChildAt(0));
        System.out.println("ROWS after monday: " + AppHost.rows(list.getWrappedList()));
        tap(main.findViewById(R.id.fragment_eventcalendar_refinebutton));
        AppHost.settle(1000);
        System.out.println("REFINE: " + AppHost.texts(main.findViewById(R.id.fragment_eventcalendar_refinegridview)));
        System.out.println("LISTVIS: " + list.getVisibility());
        dump(main.findViewById(R.id.main_fragmentcontent), "");
        main.onCalendarClicked();
        AppHost.settle(1000);
        System.out.println("FRAG: " + current(main) + " t=" + System.currentTimeMillis());
        strip = (AdapterView<?>) main.findViewById(R.id.fragment_event_category_locationshlv);
        tap(strip.getChildAt(1));
        System.out.println("FRAG: " + current(main));
        System.out.println("DETAIL: " + AppHost.texts(main.findViewById(R.id.main_fragmentcontent)));
        dump(main.findViewById(R.id.main_fragmentcontent), "");
    }

    static String current(MainActivity main) {
        return String.valueOf(main.getSupportFragmentManager().findFragmentById(R.id.main_fragmentcontent));
    }

    static void tap(View v) {
        int[] at = new int[2];
        v.getLocationInWindow(at);
        float x = at[0] + v.getWidth() / 2f, y = at[1] + v.getHeight() / 2f;
        System.out.println("tap at " + x + "," + y);
        long t = SystemClock.uptimeMillis();
        v.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        v.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x, y, 0));
        AppHost.settle(1500);
    }

    static void dump(View v, String indent) {
        String id = v.getId() > 0 ? v.getResources().getResourceEntryName(v.getId()) : "";
        System.out.println(indent + v.getClass().getSimpleName() + " " + id + " vis=" + v.getVisibility() + " " + v.getWidth() + "x" + v.getHeight()
                + (v instanceof android.widget.TextView ? " '" + ((android.widget.TextView) v).getText() + "'" : ""));
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) dump(((ViewGroup) v).getChildAt(i), indent + "  ");
        }
    }
}
