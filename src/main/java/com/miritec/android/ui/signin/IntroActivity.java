/*
 * First-launch screen, with a six-slide tour in a ViewPager, left and right arrows, a page
 * indicator and a timed auto-advance. It also has an email field and a continue button. Arrow
 * visibility and the timer are reset in refreshNavigation, which listeners and runnables reach
 * through the static helpers at the end. An authenticated user is sent to MainActivity on resume.
 * A RESULT_OK from a started activity closes this screen with RESULT_OK.
 */
package com.miritec.android.ui.signin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.belroria.android.friendlocator.R;
import com.miritec.BaseIntroActivity;
import com.miritec.EmailEditorActionListener;
import com.miritec.FadeOutListener;
import com.miritec.IntroHelper;
import com.miritec.LeftArrowClickListener;
import com.miritec.RightArrowClickListener;
import com.miritec.ContinueClickListener;
import com.miritec.AutoAdvanceRunnable;
import com.miritec.PageChangeListener;
import com.miritec.PageIndicator;
import com.miritec.TourPagerAdapter;
import com.miritec.TouchListener;
import com.miritec.android.utils.Analytics;
import com.miritec.android.models.User;
import com.miritec.android.ui.MainActivity;

public class IntroActivity extends BaseIntroActivity {

  /**
   * The slide count decides which page counts as the last one in refreshNavigation.
   */
  private final static int[] tourSlides = {
      R.drawable.tour_start, R.drawable.tour_map, R.drawable.tour_circles, R.drawable.tour_places,
      R.drawable.tour_chat, R.drawable.tour_end};

  private ViewPager pager;
  private PageIndicator pageIndicator;
  /**
   * The pending auto-advance callback, posted on the left arrow view.
   */
  private Runnable autoAdvanceTask;

  private IntroHelper introHelper;

  /** Called when the activity is first created. */
  @SuppressWarnings("deprecation")
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.setupLayout(savedInstanceState, R.layout.intro_screen_1);
    // If this error is thrown it is swallowed and pager stays null. All tour setup below is then
    // skipped, while the email form is still wired.
    try {
      pager = (ViewPager) findViewById(R.id.signinPager);
    } catch (NoSuchFieldError e) {
    }

    if (pager != null) {
      View leftArrow = findViewById(R.id.left_arrow);
      View rightArrow = findViewById(R.id.right_arrow);
      // An alpha of 75 out of 255 leaves the arrow backgrounds at about 29% opacity.
      leftArrow.getBackground().setAlpha(75);
      rightArrow.getBackground().setAlpha(75);

      TourPagerAdapter adapter = new TourPagerAdapter(this,
                                                      this.getSupportFragmentManager());
      pager.setOffscreenPageLimit(0);
      pager.setAdapter(adapter);

      pageIndicator = (PageIndicator) findViewById(R.id.page_indicator);
      pageIndicator.setTextView((TextView) findViewById(R.id.slide_description));
      pageIndicator.setViewPager(pager);
      pageIndicator.refresh();
      Analytics.trackEvent("reg-tour-1");

      pager.setOnPageChangeListener(new PageChangeListener(this));

      pager.setOnTouchListener(new TouchListener(this));

      leftArrow.setOnClickListener(new LeftArrowClickListener(this));
      rightArrow.setOnClickListener(new RightArrowClickListener(this));
      refreshNavigation();
    }
    introHelper = new IntroHelper(this);
    findViewById(R.id.btn_continue).setOnClickListener(new ContinueClickListener(this));
    ((EditText) findViewById(R.id.txt_email)).setOnEditorActionListener(new EmailEditorActionListener(this));
  }

  @Override
  protected void onResume() {
    super.onResume();
    // Checked on every resume, so a user who is already signed in leaves this screen at once.
    if (User.isAuthenticated(this)) {
      finishToMain(this);
    }
  }

  @Override
  protected void onStart() {
    super.onStart();
    Analytics.trackEvent("intro-first");
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Any other result code leaves this screen open. Passing 0, 0 suppresses the closing
    // animation.
    if (resultCode == Activity.RESULT_OK) {
      setResult(Activity.RESULT_OK);
      finish();
      overridePendingTransition(0, 0);
    }

  }

  /**
   * Finishes the given activity with RESULT_OK and opens MainActivity with
   * FLAG_ACTIVITY_CLEAR_TOP. If a MainActivity already exists in the task, the activities above it
   * are cleared. The slide animation replaces the default transition.
   */
  public static void finishToMain(Activity activity) {
    activity.setResult(Activity.RESULT_OK);
    activity.finish();

    Intent goMain = new Intent(activity.getApplicationContext(), MainActivity.class);
    goMain.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    activity.startActivity(goMain);

    activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);

  }

  /**
   * Shows only the arrows that fit the current page: with six slides, page 0 hides the left arrow,
   * page 5 hides the right, and the others show both. It then removes the pending auto-advance and
   * posts a new one 2000 ms later, so each call restarts the timer.
   */
  private void refreshNavigation() {
    if (pager.getCurrentItem() == 0) {
      findViewById(R.id.left_arrow).setVisibility(View.INVISIBLE);
      findViewById(R.id.right_arrow).setVisibility(View.VISIBLE);
    } else if (pager.getCurrentItem() == tourSlides.length - 1) {
      findViewById(R.id.left_arrow).setVisibility(View.VISIBLE);
      findViewById(R.id.right_arrow).setVisibility(View.INVISIBLE);
    } else {
      findViewById(R.id.left_arrow).setVisibility(View.VISIBLE);
      findViewById(R.id.right_arrow).setVisibility(View.VISIBLE);
    }

    if (autoAdvanceTask != null) {
      findViewById(R.id.left_arrow).removeCallbacks(autoAdvanceTask);
      autoAdvanceTask = null;
    }
    autoAdvanceTask = new AutoAdvanceRunnable(this);
    findViewById(R.id.left_arrow).postDelayed(autoAdvanceTask, 2000);
  }

  private void hideArrows() {
    fadeOutView(R.id.left_arrow);
    fadeOutView(R.id.right_arrow);
  }

  private void fadeOutView(int id) {
    View view = findViewById(id);
    // Only visible views are animated, and FadeOutListener is given the view being faded.
    if (view.getVisibility() == View.VISIBLE) {
      Animation fadeOut = AnimationUtils.loadAnimation(this, R.anim.fade_out);
      fadeOut.setAnimationListener(new FadeOutListener(this, view));
      view.startAnimation(fadeOut);
      view.postInvalidate();
    }
  }

  @Override
  protected void onPause() {
    // Hides the soft keyboard using the email field's window token before the base pause runs.
    EditText email = (EditText) findViewById(R.id.txt_email);
    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
    imm.hideSoftInputFromWindow(email.getWindowToken(), 0);
    super.onPause();
  }

  public static ViewPager getPager(IntroActivity activity) {
    return activity.pager;
  }

  public static IntroHelper setIntroHelper(IntroActivity activity, IntroHelper introHelper) {
    activity.introHelper = introHelper;
    return activity.introHelper;
  }

  public static IntroHelper getIntroHelper(IntroActivity activity) {
    return activity.introHelper;
  }

  public static void runTask(IntroActivity activity, AsyncTask task) {
    activity.runTask(task);
  }

  public static PageIndicator getPageIndicator(IntroActivity activity) {
    return activity.pageIndicator;
  }

  public static void updateArrows(IntroActivity activity) {
    activity.refreshNavigation();
  }

  public static void hideArrowsOf(IntroActivity activity) {
    activity.hideArrows();
  }

  /**
   * Returns the array itself, not a copy.
   */
  public static int[] getTourSlides() {
    return tourSlides;
  }

}
