/*
 * Hosts the app's main screen and acts as its navigation hub: every listener callback from
 * fragments, the two drawer menus, the action bar and the login prompt ends in a call to
 * replaceFragment, which swaps the single content container and pushes a back-stack entry. Startup
 * either defers all setup to a splash activity or runs setupMain at once, which wires the drawers,
 * action bar and login prompt and shows the dashboard first. Results from the splash, login and
 * tour activities come back through onActivityResult, which may start the tour. A back-stack
 * listener keeps the left menu's highlighted item in step with whichever fragment is now shown,
 * and closes both drawers. Shared state is small: the drawer and view references set in setupMain,
 * the first-fragment flag, and a Handler that runs the login prompt's auto-hide timer.
 */
package com.solrorex.twente_enschede_base.ui;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;

import com.solrorex.kama.auth.AuthHelper;
import com.solrorex.stan.utils.Logger;
import com.solrorex.stan.utils.SimpleAnimatorListener;
import com.solrorex.twente_enschede_base.R;
import com.solrorex.twente_enschede_base.UpdateDataService;
import com.solrorex.twente_enschede_base.api.objects.AppPage;
import com.solrorex.twente_enschede_base.api.objects.Category;
import com.solrorex.twente_enschede_base.api.objects.Deal;
import com.solrorex.twente_enschede_base.api.objects.Event;
import com.solrorex.twente_enschede_base.api.objects.Group;
import com.solrorex.twente_enschede_base.api.objects.Location;
import com.solrorex.twente_enschede_base.api.objects.Member;
import com.solrorex.twente_enschede_base.api.objects.Review;
import com.solrorex.twente_enschede_base.api.objects.Tag;
import com.solrorex.twente_enschede_base.api.objects.helpers.FollowHelper;
import com.solrorex.twente_enschede_base.api.objects.helpers.FollowerHelper;
import com.solrorex.twente_enschede_base.api.objects.helpers.FriendHelper;
import com.solrorex.twente_enschede_base.api.objects.helpers.MemberHelper;
import com.solrorex.twente_enschede_base.interfaces.IOnLogoutListener;
import com.solrorex.twente_enschede_base.interfaces.IOnRegisterListener;
import com.solrorex.twente_enschede_base.interfaces.IRequestSubmitReviewOnClickListener;
import com.solrorex.twente_enschede_base.interfaces.IViewDealOnClickListener;
import com.solrorex.twente_enschede_base.interfaces.IViewDealsOnClickListener;
import com.solrorex.twente_enschede_base.interfaces.IViewEventOnClickListener;
import com.solrorex.twente_enschede_base.interfaces.IViewEventsOnClickListener;
import com.solrorex.twente_enschede_base.interfaces.IViewGroupOnClickListener;
import com.solrorex.twente_enschede_base.interfaces.IViewLocationOnClickListener;
import com.solrorex.twente_enschede_base.interfaces.IViewLocationOnMapOnClickListener;
import com.solrorex.twente_enschede_base.interfaces.IViewLocationsOnClickListener;
import com.solrorex.twente_enschede_base.interfaces.IViewReviewOnClickListener;
import com.solrorex.twente_enschede_base.interfaces.IViewReviewsOnClickListener;
import com.solrorex.twente_enschede_base.interfaces.IViewTagObjectOnClickListener;
import com.solrorex.twente_enschede_base.ui.fragments.AboutFragment;
import com.solrorex.twente_enschede_base.ui.fragments.AbstractCalendarFragment;
import com.solrorex.twente_enschede_base.ui.fragments.AbstractMapFragment;
import com.solrorex.twente_enschede_base.ui.fragments.AppPageFragment;
import com.solrorex.twente_enschede_base.ui.fragments.BaseFragment;
import com.solrorex.twente_enschede_base.ui.fragments.MyEventsFragment;
import com.solrorex.twente_enschede_base.ui.fragments.SuggestedFragment;
import com.solrorex.twente_enschede_base.ui.fragments.account.LoginActivity;
import com.solrorex.twente_enschede_base.ui.fragments.account.RegisterFragment;
import com.solrorex.twente_enschede_base.ui.fragments.dashboard.AddFavoriteCategoryFragment;
import com.solrorex.twente_enschede_base.ui.fragments.dashboard.DashboardFragment;
import com.solrorex.twente_enschede_base.ui.fragments.deals.DealDetailFragment;
import com.solrorex.twente_enschede_base.ui.fragments.deals.DealsFragment;
import com.solrorex.twente_enschede_base.ui.fragments.events.EventCalendarFragment;
import com.solrorex.twente_enschede_base.ui.fragments.events.EventCategoryFragment;
import com.solrorex.twente_enschede_base.ui.fragments.events.EventDetailFragment;
import com.solrorex.twente_enschede_base.ui.fragments.favorites.FavoritesFragment;
import com.solrorex.twente_enschede_base.ui.fragments.locations.AllReviewsFragment;
import com.solrorex.twente_enschede_base.ui.fragments.locations.LocationCategoriesFragment;
import com.solrorex.twente_enschede_base.ui.fragments.locations.LocationDetailFragment;
import com.solrorex.twente_enschede_base.ui.fragments.locations.LocationMapFragment;
import com.solrorex.twente_enschede_base.ui.fragments.locations.LocationsFragment;
import com.solrorex.twente_enschede_base.ui.fragments.locations.ReviewFragment;
import com.solrorex.twente_enschede_base.ui.fragments.tags.MyInterestsTagsListFragment;
import com.solrorex.twente_enschede_base.ui.fragments.tags.SuggestedTagsListFragment;
import com.solrorex.twente_enschede_base.ui.fragments.tags.TagEventCalendarFragment;
import com.solrorex.twente_enschede_base.ui.fragments.tags.TagLocationsFragment;
import com.solrorex.twente_enschede_base.ui.fragments.tags.TagsFragment;
import com.solrorex.twente_enschede_base.ui.fragments.tags.TrendingTagsListFragment;
import com.solrorex.twente_enschede_base.ui.fragments.tour.TourActivity;
import com.solrorex.twente_enschede_base.ui.widget.LeftSlidingMenu;
import com.solrorex.twente_enschede_base.ui.widget.RightSlidingMenu;
import com.solrorex.twente_enschede_base.ui.widget.components.UIEActionBar;
import com.solrorex.twente_enschede_base.ui.widget.components.UIELoginRequiredView;
import com.solrorex.twente_enschede_base.utils.AnimationHelper;
import com.solrorex.twente_enschede_base.utils.FacebookHelper;
import com.nineoldandroids.animation.Animator;

import java.io.Serializable;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.DateTimeConstants;

/**
 * Implements each click and request interface so that fragments and menus need only call back into
 * the activity; each callback builds the target fragment, packs its arguments into a Bundle under
 * string keys that the receiving fragment must read with the same spelling, and hands it to
 * replaceFragment.
 */
public class MainActivity extends FragmentActivity implements
  IViewLocationOnClickListener,
  IViewLocationOnMapOnClickListener,
  IViewLocationsOnClickListener,
  IViewEventOnClickListener,
  IViewEventsOnClickListener,
  IViewDealOnClickListener,
  IViewGroupOnClickListener,
  IOnLogoutListener,
  IOnRegisterListener,
  View.OnClickListener,
  LeftSlidingMenu.OnLeftSlidingMenuItemClickListener,
  RightSlidingMenu.OnRightSlidingMenuItemClickListener,
  IRequestSubmitReviewOnClickListener,
  IViewReviewOnClickListener,
  IViewReviewsOnClickListener,
  IViewDealsOnClickListener,
  AppPageFragment.OnAppPageClickListener,
  UIELoginRequiredView.OnLoginRequiredItemClickListener,
  IViewTagObjectOnClickListener,
  EventCategoryFragment.OnViewEventClickListener,
  TagsFragment.OnTagsListRequestListener {
    /**
     * Created on the main thread in the field initializer, so the delayed auto-hide of the login
     * prompt runs on the UI thread.
     */
    private final Handler mHandler = new Handler();
  /**
   * Request codes that tell onActivityResult which launched activity is reporting back; they must
   * stay distinct.
   */
  private static final int RC_SPLASHSCREEN = 0;
  private static final int RC_LOGIN = 1;
  private static final int RC_TOUR = 2;
  /**
   * Stays false until the first replaceFragment(BaseFragment) call, so the very first screen
   * appears without the fade animation.
   */
  private boolean mFirstFragmentAdded;

    /**
     * Milliseconds the login prompt stays up after its slide-in finishes before it hides itself.
     */
    private static final int LOGINTIMEOUT = 4000;

  private DrawerLayout mDrawerLayout;
  private LeftSlidingMenu mLeftSlidingMenu;
  private RightSlidingMenu mRightSlidingMenu;
  private UIEActionBar mActionBar;
  private UIELoginRequiredView mLoginRequiredView;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // Views exist only after setContentView, so any setup that calls findViewById must come after
    // this line.
    super.onCreate(savedInstanceState);
    new DateTime();

    setContentView(R.layout.activity_main);
    // When the splash is due, setupMain is deferred until the splash returns RESULT_OK; on that
    // path the rate dialog and UpdateDataService are not started in this onCreate.
    if (SplashScreenActivity.shouldShow(MainActivity.this)) {
      Intent splashscreen = new Intent(MainActivity.this, SplashScreenActivity.class);
      startActivityForResult(splashscreen, RC_SPLASHSCREEN);
    } else {
      setupMain(savedInstanceState);
      showRateDialogIfNecessary();
        startService(new Intent(this, UpdateDataService.class));
    }

    // Registered on both startup paths, so menu syncing works whether setup ran now or after the
    // splash.
    getSupportFragmentManager().addOnBackStackChangedListener(new MainOnBackStackChangedListener());
  }


  /**
   * Order matters: the menus and action bar must be bound before onDashboardItemClicked triggers
   * the back-stack listener, which touches the left menu. A null bundle means a fresh start, so
   * the dashboard is pushed; after a recreation the fragment manager restores the existing stack
   * instead.
   */
  private void setupMain(Bundle savedInstanceState) {
    setupSlidingMenus();
    setupActionBar();
    setupLoginRequiredView();
    if (savedInstanceState == null) {
      onDashboardItemClicked();
    }
  }

  private void setupLoginRequiredView() {
    mLoginRequiredView = (UIELoginRequiredView) findViewById(R.id.main_login_required);
    mLoginRequiredView.setOnItemClickListener(this);
  }

  /**
   * Clearing any pending hide in onAnimationStart means a repeated call restarts the full
   * four-second window instead of letting an earlier timer cut it short; the timer itself is
   * scheduled only once the slide-in has ended.
   */
  public void showLoginRequiredView() {
    AnimationHelper.slideBottomIn(
      mLoginRequiredView,
      300,
      new SimpleAnimatorListener() {
        @Override
        public void onAnimationStart(Animator animation) {
          mHandler.removeCallbacks(mHideLoginTimerRunnable);
          mLoginRequiredView.setVisibility(View.VISIBLE);
        }

        @Override
        public void onAnimationEnd(Animator animation) {
          mHandler.postDelayed(mHideLoginTimerRunnable, LOGINTIMEOUT);
        }
      }
    );
  }

  /**
   * Does nothing unless the prompt is VISIBLE, so the timer and the explicit hides in the login
   * and register handlers can both call it. The view ends INVISIBLE rather than GONE, so it keeps
   * its layout space.
   */
  public void hideLoginRequiredView() {
    if (mLoginRequiredView.getVisibility() == View.VISIBLE) {
      AnimationHelper.slideBottomOut(
        mLoginRequiredView,
        300,
        new SimpleAnimatorListener() {
          @Override
          public void onAnimationEnd(Animator animation) {
            mLoginRequiredView.setVisibility(View.INVISIBLE);
          }
        }
      );
    }
  }

  /**
   * Instance initializers run in the constructor, so this runnable exists before onCreate even
   * though it is declared below the methods that use it.
   */
  private final Runnable mHideLoginTimerRunnable = new Runnable() {
    @Override
    public void run() {
      hideLoginRequiredView();
    }
  };


  /**
   * The drawer layout reference must be set here before toggleLeft, toggleRight, hideLeft or
   * hideRight are called, including from the back-stack listener.
   */
  private void setupSlidingMenus() {
    mDrawerLayout = (DrawerLayout) findViewById(R.id.activity_main_drawerlayout);

    mLeftSlidingMenu = (LeftSlidingMenu) findViewById(R.id.activity_main_leftslidingmenu);
    mLeftSlidingMenu.setOnLeftSlidingMenuItemClickListener(this);
    mLeftSlidingMenu.loadCategories();

    mRightSlidingMenu = (RightSlidingMenu) findViewById(R.id.activity_main_rightslidingmenu);
    mRightSlidingMenu.setOnRightSlidingMenuItemClickListener(this);
    // The menu was built before the splash, where the user may have logged in.
    mRightSlidingMenu.updateViews();
  }

  /**
   * The stored count starts at 1 and is read before it is bumped, so the prompt appears on the
   * 4th, 8th, 12th launch that reaches this method: launch 1 reads 1 and stores 2, launch 4 reads
   * 4 and shows. The usage != 0 test keeps a stored 0 from matching, since 0 % 4 is also 0.
   */
  private void showRateDialogIfNecessary() {
    final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
    final int usage = prefs.getInt("usage", 1);
    final boolean hasrated = prefs.getBoolean("hasrated", false);

    // Written back synchronously with commit, so the incremented count is on disk before the
    // dialog can lead the user away.
    prefs.edit().putInt("usage", usage + 1).commit();

    if (!hasrated && (usage != 0) && (usage % 4 == 0)) {
      new AlertDialog.Builder(this)
        .setMessage(getString(R.string.activity_main_review_message, getString(R.string.app_name)))
        .setTitle(getString(R.string.app_name))
        .setPositiveButton(R.string.activity_main_review_yes, new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            try {
              // The market scheme opens the store app; when no activity handles it, the
              // ActivityNotFoundException branch retries with the store's web page.
              startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
            } catch (ActivityNotFoundException anf) {
              startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())));
            }
            // Only set after a store page was started; choosing later leaves hasrated false, so
            // the prompt returns four launches on.
            prefs.edit().putBoolean("hasrated", true).commit();
          }
        })
        .setNegativeButton(R.string.activity_main_review_later, null)
        .setNeutralButton(R.string.activity_main_review_never, new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            // The never button marks the app as rated so the modulo check is skipped on every
            // later launch.
            prefs.edit().putBoolean("hasrated", true).commit();
          }

        })
        .create()
        .show();
    }
  }


  /**
   * Gravity.START is the left menu's drawer and Gravity.END the right one; these helpers are the
   * only places the activity opens or closes them.
   */
  protected void toggleLeft() {
    if (mDrawerLayout.isDrawerOpen(Gravity.START)) {
      mDrawerLayout.closeDrawer(Gravity.START);
    } else {
      mDrawerLayout.openDrawer(Gravity.START);
    }
  }

  protected void hideLeft() {
    mDrawerLayout.closeDrawer(Gravity.START);
  }

  protected void toggleRight() {
    if (mDrawerLayout.isDrawerOpen(Gravity.END)) {
      mDrawerLayout.closeDrawer(Gravity.END);
    } else {
      mDrawerLayout.openDrawer(Gravity.END);
    }
  }

  protected void hideRight() {
    mDrawerLayout.closeDrawer(Gravity.END);
  }

  public LeftSlidingMenu getLeftSlidingMenu() {
    return mLeftSlidingMenu;
  }

  protected RightSlidingMenu getRightSlidingMenu() {
    return mRightSlidingMenu;
  }

  private void setupActionBar() {
    mActionBar = (UIEActionBar) findViewById(R.id.main_actionbar);
    mActionBar.setOnClickListener(this);
  }

  /**
   * The action bar is bound only in setupMain, which is deferred while the splash is up, so
   * callers before that are ignored rather than failing.
   */
  public void setTitles(String title, String subtitle) {
    if (mActionBar != null) {
      mActionBar.setTitles(title, subtitle);
    }
  }

  /**
   * Every screen is pushed onto the back stack, the first one included, so the dashboard is always
   * entry one; onKeyDown relies on that to close the activity instead of popping to an empty
   * container.
   */
  protected void replaceFragment(BaseFragment fragment) {
    FragmentManager fragmentManager = getSupportFragmentManager();
    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
    // The first fragment skips the fade; the flag is then set so every later replacement, and its
    // pop, fades in and out.
    if (mFirstFragmentAdded) {
      fragmentTransaction.setCustomAnimations(R.anim.alpha_in, R.anim.alpha_out, R.anim.alpha_in, R.anim.alpha_out);
    }
    mFirstFragmentAdded = true;
    fragmentTransaction.replace(R.id.main_fragmentcontent, fragment, null);
    fragmentTransaction.addToBackStack(null);
    fragmentTransaction.commit();
  }

  /**
   * The map variant always uses the fade and leaves mFirstFragmentAdded as it is; otherwise it
   * matches the other overload, adding to the back stack as well.
   */
  protected void replaceFragment(AbstractMapFragment<?> fragment) {
    FragmentManager fm = getSupportFragmentManager();
    FragmentTransaction transaction = fm.beginTransaction();

    transaction.setCustomAnimations(R.anim.alpha_in, R.anim.alpha_out, R.anim.alpha_in, R.anim.alpha_out);

    transaction.replace(R.id.main_fragmentcontent, fragment, null);
    transaction.addToBackStack(null);
    transaction.commit();
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    // The superclass still sees the key first, so normal back handling stays in place for every
    // key and for a deeper stack.
    boolean result = super.onKeyDown(keyCode, event);

    if (keyCode == KeyEvent.KEYCODE_BACK) {
      FragmentManager fragmentManager = getSupportFragmentManager();

      // With only the first screen left, the activity finishes and reports the key as handled
      // rather than popping that last entry.
      if (fragmentManager.getBackStackEntryCount() == 1) {
        finish();
        result = true;
      }
    }
    return result;
  }

  @Override
  public void onClick(View v) {
    // Only the options and profile ids do anything; clicks on any other id are ignored.
    int id = v.getId();
    if (id == R.id.view_actionbar_options) {
      toggleLeft();
    } else if (id == R.id.view_actionbar_profile) {
      toggleRight();
    }
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // A cancelled splash closes the app; a successful one runs the setup that onCreate skipped,
    // with a null bundle so the dashboard is pushed.
    if (requestCode == RC_SPLASHSCREEN) {
      if (resultCode == RESULT_OK) {
        setupMain(null);
      } else {
        finish();
      }
    } else if (requestCode == RC_LOGIN) {
      // Refreshes the right menu whatever the login result code, since the menu reflects stored
      // auth state rather than the outcome.
      getRightSlidingMenu().updateViews();
    } else if (requestCode == RC_TOUR) {
      // Coming back from the tour always opens the suggested screen.
      onSuggestedForMeClicked();
    }

    // Runs after every result, not only login, and only when the isTwente resource is true and the
    // user is authenticated.
    if (AuthHelper.isAuthenticated(this) && getResources().getBoolean(R.bool.isTwente)) {
      try {
        Member me = MemberHelper.getMe(this);
        if (me != null && me.isFirstLogin() && !PreferenceManager.getDefaultSharedPreferences(this).getBoolean(
          "SHOWN_TOUR",
          false
        )) {
          // The flag is stored before the tour starts, so when the tour's own result comes back
          // through this method the check fails and the tour is not started again.
          PreferenceManager.getDefaultSharedPreferences(this)
            .edit()
            .putBoolean("SHOWN_TOUR", true)
            .apply();
          startActivityForResult(new Intent(this, TourActivity.class), RC_TOUR);
        }
      } catch (SQLException e) {
        // A database failure while reading the member only skips the tour check; the result
        // handling above has already run.
        e.printStackTrace();
      }
    }
  }

  @Override
  public void onViewGroupClicked(Group group) {
    BaseFragment fragment;
    Bundle args = new Bundle();
    // A group without a parent category opens its category list, while a group with one opens its
    // locations; the two fragments expect different argument keys.
    if (!group.hasParentCategory()) {
      fragment = new LocationCategoriesFragment();
      args.putSerializable("com.solrorex.twente_enschede_base.Category", (Serializable) group);
    } else {
      fragment = new LocationsFragment();
      args.putSerializable("com.solrorex.twente_enschede_base.group", (Serializable) group);
    }
    fragment.setArguments(args);
    replaceFragment(fragment);
  }

  @Override
  public void onViewAppPageClicked(AppPage appPage) {
    AppPageFragment appPageFragment = new AppPageFragment();
    Bundle arguments = new Bundle();
    arguments.putSerializable("apppage", appPage);
    appPageFragment.setArguments(arguments);
    replaceFragment(appPageFragment);
  }

  @Override
  public void onViewLocationsClicked() {
    LocationCategoriesFragment locationCategoriesFragment = new LocationCategoriesFragment();
    Bundle args = new Bundle();
    // An empty bundle is still set, so the fragment's arguments are non-null.
    locationCategoriesFragment.setArguments(args);
    replaceFragment(locationCategoriesFragment);
  }

  @Override
  public void onViewLocationClicked(Location location) {
    LocationDetailFragment locationDetailFragment = new LocationDetailFragment();
    Bundle args = new Bundle();
    args.putSerializable("location", location);
    locationDetailFragment.setArguments(args);
    replaceFragment(locationDetailFragment);
  }

  @Override
  public void onViewLocationOnMapClicked(Location location) {
    LocationMapFragment locationMapFragment = new LocationMapFragment();
    Bundle args = new Bundle();
    args.putSerializable("location", location);
    locationMapFragment.setArguments(args);
    replaceFragment(locationMapFragment);
  }

  @Override
  public void onViewEventsClicked() {
    // Also marks the calendar entry in the left menu directly, next to the back-stack listener's
    // own sync.
    replaceFragment(new EventCategoryFragment());
    getLeftSlidingMenu().setCalendarSelected();
  }

  @Override
  public void onViewEventClicked(Event event) {
    EventDetailFragment eventDetailFragment = new EventDetailFragment();
    Bundle args = new Bundle();
    args.putSerializable("event", event);
    eventDetailFragment.setArguments(args);
    replaceFragment(eventDetailFragment);
  }

  @Override
  public void onViewDealsClicked() {
    replaceFragment(new DealsFragment());
  }

  @Override
  public void onDealClicked(Deal deal) {
    DealDetailFragment dealDetailFragment = new DealDetailFragment();
    Bundle args = new Bundle();
    args.putSerializable("com.solrorex.twente_enschede_base.deal", deal);
    dealDetailFragment.setArguments(args);
    replaceFragment(dealDetailFragment);
  }

  @Override
  public void onRequestSubmitReviewClicked(Location location) {
    ReviewFragment reviewFragment = new ReviewFragment();
    Bundle args = new Bundle();
    // The mode value tells ReviewFragment to start a new review for the given location.
    args.putInt("mode", ReviewFragment.MODE_NEW_REVIEW);
    args.putSerializable("location", location);
    reviewFragment.setArguments(args);
    replaceFragment(reviewFragment);
  }

  @Override
  public void onViewReviewClicked(Location location, Review review) {
    ReviewFragment reviewFragment = new ReviewFragment();
    Bundle args = new Bundle();

    // Defaults to view mode, which also covers a signed-out user (getMe returning null) and a
    // failed database read.
    boolean myReview = false;
    try {
      final Member member = MemberHelper.getMe(this);
      if (member != null) {
        // Edit mode only when both members exist and the logged-in member equals the review's
        // author.
        if (review.getMember() != null && member.equals(review.getMember())) {
          myReview = true;
        } else {
          myReview = false;
        }
      }
    } catch (SQLException e) {
      Logger.log(this, e);
    }

    final int mode = myReview ? ReviewFragment.MODE_EDIT_REVIEW : ReviewFragment.MODE_VIEW_REVIEW;
    args.putInt("mode", mode);
    args.putSerializable("location", location);
    args.putSerializable("review", review);
    reviewFragment.setArguments(args);
    replaceFragment(reviewFragment);
  }

  @Override
  public void onViewReviewsClicked(Location location, ArrayList<Review> reviews) {
    AllReviewsFragment fragment = new AllReviewsFragment();
    Bundle arguments = new Bundle();
    arguments.putSerializable("location", location);
    arguments.putSerializable("reviews", reviews);
    fragment.setArguments(arguments);
    replaceFragment(fragment);
  }

  @Override
  public void onDashboardItemClicked() {
    replaceFragment(new DashboardFragment());
  }

  @Override
  public void onCalendarClicked() {
    replaceFragment(new EventCategoryFragment());
    getLeftSlidingMenu().setCalendarSelected();
  }

  @Override
  public void onDealsClicked() {
    replaceFragment(new DealsFragment());
  }

  @Override
  public void onAddFavoriteGroupClicked() {
    replaceFragment(new AddFavoriteCategoryFragment());
  }

  /**
   * Closes the prompt and the right drawer before launching login; the only difference from the
   * prompt's own login button is the Source extra, "Menu" versus "Popup".
   */
  @Override
  public void onMenuLoginClicked() {
    hideLoginRequiredView();
    hideRight();
    Intent login = new Intent(this, LoginActivity.class);
    login.putExtra("com.solrorex.twente_enschede_base.Source", "Menu");
    startActivityForResult(login, RC_LOGIN);
  }

  @Override
  public void onLoginRequiredLoginClicked() {
    hideLoginRequiredView();
    hideRight();
    Intent login = new Intent(this, LoginActivity.class);
    login.putExtra("com.solrorex.twente_enschede_base.Source", "Popup");
    startActivityForResult(login, RC_LOGIN);
  }

  @Override
  public void onMenuRegisterClicked() {
    // Registration is a fragment pushed on the stack, not an activity, so its outcome comes back
    // through onRegisterSuccess.
    hideLoginRequiredView();
    replaceFragment(new RegisterFragment());
  }

  @Override
  public void onLoginRequiredRegisterClicked() {
    hideLoginRequiredView();
    replaceFragment(new RegisterFragment());
  }


  @Override
  public void onAboutClicked() {
    replaceFragment(new AboutFragment());
  }

  @Override
  public void onMyListClicked() {
    replaceFragment(new FavoritesFragment());
  }

  @Override
  public void onMyInterestsClicked() {
    replaceFragment(new TagsFragment());
  }

  @Override
  public void onMyEventsClicked() {
    replaceFragment(new MyEventsFragment());
  }

  @Override
  public void onSuggestedForMeClicked() {
    replaceFragment(new SuggestedFragment());
  }

  @Override
  public void onRegisterSuccess() {
    // Pops the register screen pushed by onMenuRegisterClicked or onLoginRequiredRegisterClicked
    // and closes both drawers, then refreshes the right menu for the new account.
    onBackPressed();
    getRightSlidingMenu().updateViews();
  }

  @Override
  public void onLogout() {
    // The Facebook session is ended first so it is closed even when clearing local data fails
    // below.
    if (FacebookHelper.isLoggedIn(this)) {
      FacebookHelper.logout(FacebookHelper.getActiveSession());
    }

    // Clears auth and then the member, follow, follower and friend tables in order; a SQLException
    // stops at the failing step and the rest are skipped, but the menu is still refreshed below.
    try {
      AuthHelper.logOut(this);
      MemberHelper.clearTable(this);
      FollowHelper.clearTable(this);
      FollowerHelper.clearTable(this);
      FriendHelper.clearTable(this);
    } catch (SQLException e) {
      Logger.log(this, e);
    }

    getRightSlidingMenu().updateViews();
    hideRight();
  }

  @Override
  public void onBackPressed() {
    // The superclass pops one back-stack entry; both drawers are then closed so none is left open
    // over the previous screen.
    super.onBackPressed();
    hideLeft();
    hideRight();
  }

  @Override
  public void onViewTagLocationClicked(Tag tag) {
    // The tag is handed over through a setter on the fragment, not through an arguments Bundle as
    // the other screens do.
    final TagLocationsFragment tagLocationsFragment = new TagLocationsFragment();
    tagLocationsFragment.setTag(tag);
    replaceFragment(tagLocationsFragment);
  }

  @Override
  public void onViewTagEventClicked(Tag tag) {
    TagEventCalendarFragment tagEventCalendarFragment = new TagEventCalendarFragment();
    Bundle args = new Bundle();
    args.putSerializable("tag", tag);
    tagEventCalendarFragment.setArguments(args);
    replaceFragment(tagEventCalendarFragment);
  }

  @Override
  public void onViewEventFromTodayClicked() {
    EventCalendarFragment eventCalendarFragment = new EventCalendarFragment();

    // Uses the current moment, time of day included.
    DateTime t = DateTime.now();
    eventCalendarFragment.setDateTime(t);
    replaceFragment(eventCalendarFragment);
    getLeftSlidingMenu().setCalendarSelected();

  }

  @Override
  public void onViewEventFromThisWeekendClicked() {
    EventCalendarFragment eventCalendarFragment = new EventCalendarFragment();

    DateTime t = DateTime.now();
    // On a Saturday the loop does not run and today is used; on a Sunday it moves 6 days ahead.
    // The loop ends within six steps, and the time of day from now() is carried over unchanged.
    while (t.getDayOfWeek() != DateTimeConstants.SATURDAY) {
      t = t.plusDays(1);
    }

    eventCalendarFragment.setDateTime(t);
    replaceFragment(eventCalendarFragment);
    getLeftSlidingMenu().setCalendarSelected();

  }

  @Override
  public void onViewEventFromNextWeekClicked() {
    EventCalendarFragment eventCalendarFragment = new EventCalendarFragment();

    // Set date to today + 1
    DateTime t = DateTime.now().plusDays(1);
    while (t.getDayOfWeek() != DateTimeConstants.MONDAY) {
      t = t.plusDays(1);
    }

    eventCalendarFragment.setDateTime(t);
    replaceFragment(eventCalendarFragment);
    getLeftSlidingMenu().setCalendarSelected();
  }

  @Override
  public void onViewEventFromNextWeekendClicked() {
    EventCalendarFragment eventCalendarFragment = new EventCalendarFragment();

    // Set date to today + 7, so on a Saturday it is the Saturday a week later
    DateTime t = DateTime.now().plusDays(7);
    // From a Sunday the date moves seven days to the next Sunday, then six more to a Saturday
    // thirteen days away; from a Friday it is eight days away. The loop takes at most six steps.
    while (t.getDayOfWeek() != DateTimeConstants.SATURDAY) {
      t = t.plusDays(1);
    }

    eventCalendarFragment.setDateTime(t);
    replaceFragment(eventCalendarFragment);
    getLeftSlidingMenu().setCalendarSelected();
  }

  @Override
  public void onMyInterestsListRequested(List<Tag> tags) {
    // Each of the three tag-list requests builds its fragment from the list through that class's
    // createInstance factory and pushes it like any other screen.
    replaceFragment(MyInterestsTagsListFragment.createInstance(tags));
  }

  @Override
  public void onTrendingTagsListRequested(List<Tag> tags) {
    replaceFragment(TrendingTagsListFragment.createInstance(tags));
  }

  @Override
  public void onSuggestedTagsListRequested(List<Tag> tags) {
    replaceFragment(SuggestedTagsListFragment.createInstance(tags));
  }

  /**
   * Runs after every push and pop, so the left menu's selection always follows what is actually
   * displayed, including after the back key.
   */
  private class MainOnBackStackChangedListener implements
    FragmentManager.OnBackStackChangedListener {
    @Override
    public void onBackStackChanged() {
      FragmentManager fragmentManager = getSupportFragmentManager();
      // Null when the container is empty; then nothing is closed or selected.
      Fragment newFragment = fragmentManager.findFragmentById(R.id.main_fragmentcontent);
      if (newFragment != null) {
        hideLeft();
        hideRight();
        // Checks run in order and the first match wins, so a fragment that is an instance of more
        // than one listed type gets the earliest branch.
        if (newFragment instanceof DashboardFragment) {
          getLeftSlidingMenu().setDashboardSelected();
        } else if (newFragment instanceof AbstractCalendarFragment) {
          getLeftSlidingMenu().setCalendarSelected();
        } else if (newFragment instanceof AddFavoriteCategoryFragment) {
          getLeftSlidingMenu().setAddFavoriteSelected();
        } else if (newFragment instanceof LocationCategoriesFragment) {
          // Highlights the parent group the category list was opened for.
          LocationCategoriesFragment groupsFragment = (LocationCategoriesFragment) newFragment;
          Group group = groupsFragment.getParentGroup();
          getLeftSlidingMenu().setGroupSelected(group);
        } else if (newFragment instanceof LocationDetailFragment) {
          LocationDetailFragment locationDetailFragment = (LocationDetailFragment) newFragment;
          Location location = locationDetailFragment.getLocation();
          if (location != null) {
            // Detail screens highlight the category of the shown location; when the fragment has
            // no location the menu is cleared and the gap is logged.
            Category category = location.getCategory();
            getLeftSlidingMenu().setGroupSelected(category);
          } else {
            Logger.log(MainActivity.this, "Location returned from LocationDetailFragment is null");
            getLeftSlidingMenu().setNothingSelected();
          }
        } else if (newFragment instanceof EventDetailFragment) {
          EventDetailFragment eventDetailFragment = (EventDetailFragment) newFragment;
          Event event = eventDetailFragment.getEvent();
          if (event != null) {
            // An event is mapped to a menu entry through its location's category, so an event
            // without a location clears the selection.
            Location location = event.getLocation();
            if (location != null) {
              Category category = location.getCategory();
              getLeftSlidingMenu().setGroupSelected(category);
            } else {
              Logger.log(MainActivity.this, "Event has no location");
              getLeftSlidingMenu().setNothingSelected();
            }
          } else {
            Logger.log(MainActivity.this, "Event returned from EventDetailFragment is null");
            getLeftSlidingMenu().setNothingSelected();
          }
        } else if (newFragment instanceof LocationsFragment) {
          LocationsFragment locationsFragment = (LocationsFragment) newFragment;
          Group group = locationsFragment.getGroup();
          getLeftSlidingMenu().setGroupSelected(group);
        } else if (newFragment instanceof DealDetailFragment) {
          DealDetailFragment dealDetailFragment = (DealDetailFragment) newFragment;
          Deal deal = dealDetailFragment.getDeal();
          if (deal != null) {
            // The deal's own location is preferred; only if it has none is the location of the
            // deal's event used. A null deal leaves the selection unchanged and logs nothing.
            Location location = deal.getLocation();
            Event event = deal.getEvent();
            if (location == null && event != null) {
              location = event.getLocation();
            }
            if (location != null) {
              Category category = location.getCategory();
              getLeftSlidingMenu().setGroupSelected(category);
            } else {
              Logger.log(MainActivity.this, "Deal has no location");
              getLeftSlidingMenu().setNothingSelected();
            }
          }
        } else if (newFragment instanceof LocationMapFragment) {
          // Keep the current menu selection for the map
        } else if (newFragment instanceof DealsFragment) {
          getLeftSlidingMenu().setDealsSelected();
        } else {
          // Any other fragment type keeps the previous selection; only its class name is logged.
          Logger.log(
            MainActivity.this,
            "Don't know what to select with fragment: " + newFragment.getClass()
              .getSimpleName()
          );
        }
      }
    }
  }
}
