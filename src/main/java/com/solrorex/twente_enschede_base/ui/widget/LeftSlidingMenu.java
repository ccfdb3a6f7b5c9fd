/*
 * Side-menu widget that inflates its layout, builds a list adapter and fills it from three
 * database sources: app pages, parent groups (location groups or menu categories, chosen by a
 * boolean resource) and favorite categories. Fixed spotlight, calendar and deals rows head the
 * list and an add-favorite row ends it. The adapter builds each row's view, and the click listener
 * turns each row's item id into a call on one registered listener. While the menu is attached, a
 * local "dataupdated" broadcast triggers a full reload. The highlight is a row index kept in the
 * adapter, and the selection methods depend on the fixed row order that fillGroupList produces.
 */
package com.solrorex.twente_enschede_base.ui.widget;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.support.v4.content.LocalBroadcastManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.solrorex.stan.utils.Logger;
import com.solrorex.twente_enschede_base.R;
import com.solrorex.twente_enschede_base.api.objects.AppPage;
import com.solrorex.twente_enschede_base.api.objects.Category;
import com.solrorex.twente_enschede_base.api.objects.Group;
import com.solrorex.twente_enschede_base.api.objects.helpers.AppPageHelper;
import com.solrorex.twente_enschede_base.api.objects.helpers.CategoryHelper;
import com.solrorex.twente_enschede_base.api.objects.helpers.FavoriteCategoryHelper;
import com.solrorex.twente_enschede_base.api.objects.helpers.LocationGroupHelper;
import com.solrorex.twente_enschede_base.ui.widget.components.UIELeftSlidingMenuRow;
import com.solrorex.twente_enschede_base.ui.widget.components.UIETextView;
import com.solrorex.twente_enschede_base.utils.ResourceUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class LeftSlidingMenu extends LinearLayout {

    /**
     * These start as empty lists so fillGroupList can iterate them even if the first retrieval
     * throws.
     */
    private List<? extends Group> mParentGroups = new ArrayList<Group>();
    private List<? extends Group> mSavedGroups = new ArrayList<Group>();
    private List<AppPage> mAppPages = new ArrayList<AppPage>();
    private OnLeftSlidingMenuItemClickListener mOnLeftSlidingMenuItemClickListener;
    private LeftSlidingMenuArrayAdapter mLeftSlidingMenuArrayAdapter;
    /**
     * One receiver instance, so the register and unregister calls in the attach and detach
     * callbacks refer to the same object.
     */
    private final UpdateDataBroadcastReceiver mUpdateDataBroadcastReceiver = new UpdateDataBroadcastReceiver();

    /**
     * Fixed rows are recognised in two ways: getView compares them with equals, and the click
     * listener switches on their ids, which getItemId reads from getId. The negative numbers here
     * match the cases -1 to -4 there.
     */
    private static final Group SPOTLIGHT = new Category(-1);
    private static final Group CALENDAR = new Category(-2);
    private static final Group DEALS = new Category(-3);
    private static final Group ADDFAVORITE = new Category(-4);

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public LeftSlidingMenu(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public LeftSlidingMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LeftSlidingMenu(Context context) {
        super(context);
        init();
    }

    /**
     * setupList must run before loadCategories, because fillGroupList writes into the adapter that
     * setupList creates. The inflated layout must contain the header and list ids looked up below.
     */
    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.slidingmenu, this);

        setupHeader();
        setupList();

        loadCategories();
    }

    /**
     * Rebuilds the whole menu whenever a local "dataupdated" broadcast arrives while the menu is in
     * its window; the receiver is let go when the menu leaves it.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(mUpdateDataBroadcastReceiver, new IntentFilter("dataupdated"));
    }

    @Override
    protected void onDetachedFromWindow() {
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mUpdateDataBroadcastReceiver);
        super.onDetachedFromWindow();
    }

    /**
     * Reloads all three sources and then rebuilds the list. A source that throws SQLException is
     * logged and keeps the list from the previous load, or an empty list on the first load.
     */
    public void loadCategories() {
        retrieveParentGroups();
        retrieveSavedGroups();
        retrieveAppPages();
        fillGroupList();
    }

    private class UpdateDataBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            loadCategories();
        }
    }

    private void setupHeader() {
        UIETextView headerTV = (UIETextView) findViewById(R.id.slidingmenu_header);
        headerTV.setText(getResources().getString(R.string.leftslidingmenu_header));
    }

    private void setupList() {
        ListView list = (ListView) findViewById(R.id.slidingmenu_list);

        mLeftSlidingMenuArrayAdapter = new LeftSlidingMenuArrayAdapter(getContext());
        list.setAdapter(mLeftSlidingMenuArrayAdapter);
        list.setOnItemClickListener(new LeftSlidingMenuOnItemClickListener());
    }

    /**
     * The boolean resource picks the source: location groups when true, menu categories otherwise.
     * On SQLException the previous list stays in place.
     */
    public void retrieveParentGroups() {
        try {
            if (getResources().getBoolean(R.bool.useLocationGroups)) {
                mParentGroups = LocationGroupHelper.getParentLocationGroups(getContext());
            } else {
                mParentGroups = CategoryHelper.getParentMenuCategories(getContext());
            }
        } catch (SQLException e) {
            Logger.log(getContext(), e);
        }
    }

    private void retrieveSavedGroups() {
        try {
            mSavedGroups = FavoriteCategoryHelper.getFavoriteCategories(getContext());
        } catch (SQLException e) {
            Logger.log(getContext(), e);
        }
    }

    private void retrieveAppPages() {
        try {
            mAppPages = AppPageHelper.getParentAppPages(getContext());
        } catch (SQLException e) {
            Logger.log(getContext(), e);
        }
    }

    /**
     * The order fixes positions: spotlight 0, calendar 1, deals 2, then app pages, parent groups
     * and favorites, with add-favorite always last. With 2 app pages, 3 parent groups and 1
     * favorite the count is 10 and add-favorite sits at 9. The selection methods below depend on
     * this order.
     */
    private void fillGroupList() {
        mLeftSlidingMenuArrayAdapter.clear();
        mLeftSlidingMenuArrayAdapter.add(SPOTLIGHT);
        mLeftSlidingMenuArrayAdapter.add(CALENDAR);
        mLeftSlidingMenuArrayAdapter.add(DEALS);
        for (AppPage appPage : mAppPages) {
            // Each app page is wrapped so it fits the Group-typed adapter; getView and the click
            // listener unwrap it with instanceof.
            mLeftSlidingMenuArrayAdapter.add(new AppPageCategory(appPage));
        }
        for (Group group : mParentGroups) {
            mLeftSlidingMenuArrayAdapter.add(group);
        }
        for (Group group : mSavedGroups) {
            mLeftSlidingMenuArrayAdapter.add(group);
        }
        mLeftSlidingMenuArrayAdapter.add(ADDFAVORITE);
    }

    private class LeftSlidingMenuOnItemClickListener implements ListView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Dispatch goes by item id, not position, so any item whose id is -1 to -4 is treated
            // as one of the fixed rows. The listener field must be set before the first click,
            // because it is called with no null check.
            switch ((int) id) {
                case -1:
                    mOnLeftSlidingMenuItemClickListener.onDashboardItemClicked();
                    break;
                case -2:
                    mOnLeftSlidingMenuItemClickListener.onCalendarClicked();
                    break;
                case -3:
                    mOnLeftSlidingMenuItemClickListener.onDealsClicked();
                    break;
                case -4:
                    mOnLeftSlidingMenuItemClickListener.onAddFavoriteGroupClicked();
                    break;
                default:
                    // When the specific object is an appPage (subclass of category) put it in a different handler
                    Group group = mLeftSlidingMenuArrayAdapter.getItem(position);
                    if (group instanceof AppPageCategory) {
                        mOnLeftSlidingMenuItemClickListener.onViewAppPageClicked(((AppPageCategory) group).appPage);
                    } else {
                        mOnLeftSlidingMenuItemClickListener.onViewGroupClicked(mLeftSlidingMenuArrayAdapter.getItem(position));
                    }
                    break;
            }

            // This runs after every branch, so the clicked row is highlighted whichever callback
            // was made.
            mLeftSlidingMenuArrayAdapter.setSelectedRow(position);
            mLeftSlidingMenuArrayAdapter.notifyDataSetChanged();
        }

    }

    public void setOnLeftSlidingMenuItemClickListener(OnLeftSlidingMenuItemClickListener onLeftSlidingMenuItemClickListener) {
        mOnLeftSlidingMenuItemClickListener = onLeftSlidingMenuItemClickListener;
    }

    public interface OnLeftSlidingMenuItemClickListener {

        void onDashboardItemClicked();

        void onCalendarClicked();

        void onDealsClicked();

        void onViewGroupClicked(Group group);

        void onViewAppPageClicked(AppPage appPage);

        void onAddFavoriteGroupClicked();

    }

    /**
     * -1 matches no position, so getView marks no row as selected.
     */
    public void setNothingSelected() {
        mLeftSlidingMenuArrayAdapter.setSelectedRow(-1);
    }

    /**
     * getPosition finds the group with equals. When the group is absent, the current highlight is
     * left unchanged.
     */
    public void setGroupSelected(Group group) {
        final int position = mLeftSlidingMenuArrayAdapter.getPosition(group);
        if (position != -1) {
            mLeftSlidingMenuArrayAdapter.setSelectedRow(position);
        }
    }

    /**
     * This relies on spotlight being at position 0 after fillGroupList.
     */
    public void setDashboardSelected() {
        mLeftSlidingMenuArrayAdapter.setSelectedRow(0);
    }

    public void setCalendarSelected() {
        mLeftSlidingMenuArrayAdapter.setSelectedRow(1);
    }

    public void setDealsSelected() {
        mLeftSlidingMenuArrayAdapter.setSelectedRow(2);
    }

    /**
     * Add-favorite is always the last row, so its position is the count minus one.
     */
    public void setAddFavoriteSelected() {
        mLeftSlidingMenuArrayAdapter.setSelectedRow(mLeftSlidingMenuArrayAdapter.getCount() - 1);
    }

    /**
     * Works like loadCategories but does not reload app pages; the app pages from the last load
     * are reused in the rebuild.
     */
    public void updateGroups() {
        retrieveParentGroups();
        retrieveSavedGroups();
        fillGroupList();
    }

    /*************************************************************************
     * A private array adapter for the main menu list
     **************************************************************************/

    private class LeftSlidingMenuArrayAdapter extends ArrayAdapter<Group> {

        public LeftSlidingMenuArrayAdapter(Context context) {
            // The resource id is 0 because getView builds every row itself instead of inflating a
            // layout.
            super(context, 0);
        }

        /**
         * Defaults to 0, so the spotlight row is highlighted until another selection is set.
         */
        private int selectedRow;

        @Override
        public long getItemId(int position) {
            // This id feeds the id-based switch in the click listener.
            return getItem(position).getId();
        }

        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {

            // Recycled views are not reused; a new row is built on every call. The checks run in
            // order: fixed rows, then parent groups, then app pages, and anything left is drawn as
            // a favorite. A favorite equal to a parent group is therefore drawn as a parent group.
            Group group = getItem(position);
            final UIELeftSlidingMenuRow leftMenuRow;

            if (group.equals(SPOTLIGHT)) {
                leftMenuRow = new UIELeftSlidingMenuRow(getContext(), R.string.leftslidingmenu_spotlight, R.drawable.spotlight_medium_white, R.drawable.spotlight_medium_colored);
                leftMenuRow.setBackgroundResource(R.drawable.bg_selector_slidingmenu_light);
            } else if (group.equals(CALENDAR)) {
                leftMenuRow = new UIELeftSlidingMenuRow(getContext(), R.string.leftslidingmenu_calendar, R.drawable.event_medium_white, R.drawable.event_medium_colored);
                leftMenuRow.setBackgroundResource(R.drawable.bg_selector_slidingmenu_light);
            } else if (group.equals(DEALS)) {
                leftMenuRow = new UIELeftSlidingMenuRow(getContext(), R.string.leftslidingmenu_deals, R.drawable.price_medium_white, R.drawable.price_medium_colored);
                leftMenuRow.setBackgroundResource(R.drawable.bg_selector_slidingmenu_light);
            } else if (group.equals(ADDFAVORITE)) {
                leftMenuRow = new UIELeftSlidingMenuRow(getContext(), R.string.leftslidingmenu_addfavorite, R.drawable.plus_medium_white, R.drawable.plus_medium_colored);
                leftMenuRow.setBackgroundResource(R.drawable.bg_selector_slidingmenu_dark);
            } else if (mParentGroups.contains(group)) {
                leftMenuRow = getParentGroupView(group);
                leftMenuRow.setBackgroundResource(R.drawable.bg_selector_slidingmenu_light);
            } else if (group instanceof AppPageCategory) {
                leftMenuRow = getAppPageView(((AppPageCategory) group).appPage);
                leftMenuRow.setBackgroundResource(R.drawable.bg_selector_slidingmenu_light);
            } else { // mSavedGroups
                leftMenuRow = getFavoriteGroupView(group);
                leftMenuRow.setBackgroundResource(R.drawable.bg_selector_slidingmenu_dark);
            }

            // The highlight is only the comparison of this position with the stored index.
            leftMenuRow.setRowSelected(position == selectedRow);

            return leftMenuRow;
        }

        private UIELeftSlidingMenuRow getParentGroupView(Group group) {
            UIELeftSlidingMenuRow leftMenuRow = new UIELeftSlidingMenuRow(getContext(), group.getName(), group.getGroupDrawable(getContext(), ResourceUtils.Size.MEDIUM, ResourceUtils.Color.WHITE), group.getGroupDrawable(getContext(), ResourceUtils.Size.MEDIUM, ResourceUtils.Color.COLORED));
            leftMenuRow.setBackgroundColor(getResources().getColor(R.color.slidingmenu_bg_light));
            return leftMenuRow;
        }

        private UIELeftSlidingMenuRow getFavoriteGroupView(Group group) {
            UIELeftSlidingMenuRow leftMenuRow = new UIELeftSlidingMenuRow(getContext(), group.getName(), group.getGroupDrawable(getContext(), ResourceUtils.Size.MEDIUM, ResourceUtils.Color.WHITE), group.getGroupDrawable(getContext(), ResourceUtils.Size.MEDIUM, ResourceUtils.Color.COLORED));
            leftMenuRow.setBackgroundColor(getResources().getColor(R.color.slidingmenu_bg_dark));
            return leftMenuRow;
        }

        private UIELeftSlidingMenuRow getAppPageView(AppPage appPage) {
            // Icon resource ids are looked up from the page's icon value, once for the white
            // variant and once for the coloured one.
            UIELeftSlidingMenuRow leftMenuRow = new UIELeftSlidingMenuRow(getContext(), appPage.getTitle(), ResourceUtils.getDrawableResourceId(getContext(), appPage.getIcon(), ResourceUtils.Size.MEDIUM, ResourceUtils.Color.WHITE), ResourceUtils.getDrawableResourceId(getContext(), appPage.getIcon(), ResourceUtils.Size.MEDIUM, ResourceUtils.Color.COLORED));
            leftMenuRow.setBackgroundColor(getResources().getColor(R.color.slidingmenu_bg_light));
            return leftMenuRow;
        }

        /**
         * Triggers a redraw so the highlight moves at once.
         */
        public void setSelectedRow(int position) {
            this.selectedRow = position;
            notifyDataSetChanged();
        }

    }

    /**
     * Wrapper that lets an AppPage travel through the Group list; the click listener passes the
     * wrapped page to onViewAppPageClicked.
     */
    private class AppPageCategory extends Category {

        public AppPage appPage;

        public AppPageCategory(AppPage appPage) {
            this.appPage = appPage;
        }

    }

}
