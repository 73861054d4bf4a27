/*
 * Base screen that wires shared lifecycle behaviour into every subclass. onCreate turns on the
 * action bar's up button and inflates the layout id from getLayout; pressing up goes to
 * onBackPressed. onResume and onPause raise and lower a counter on the application object, and
 * onStart opens a metrics session, logs any one-shot event passed in the launching intent, and
 * logs a foreground event. AsyncTasks given to registerTask are held weakly and cancelled on stop
 * and again on destroy. Activity results with the purchase request code go to a billing manager,
 * but only if one was set.
 */
package com.miritec.android.shared.ui;

import android.app.ActivityManager;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;

import com.miritec.android.circle.CirclesManager;
import com.miritec.android.core.models.gson.FamilyMember;
import com.miritec.android.premium.PremiumInAppBillingManager;
import com.miritec.android.shared.Life360Application;
import com.miritec.android.shared.utils.ActivityUtils;
import com.miritec.android.shared.utils.Metrics;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public abstract class BaseActivity extends AppCompatActivity implements MenuInvalidator
{
  /**
   * Intent extra key whose string value onStart logs as a metrics event, once per intent.
   */
  public static final String EXTRA_METRICS = "com.miritec.ui.METRICS";
  private static final String LOG_TAG = "BaseActivity";
  /**
   * Obtained in onCreate(Bundle); the family-member getters read it, so they depend on that method
   * having run.
   */
  private CirclesManager mCirclesManager;

  /**
   * Stays null until setPremiumInAppBillingManager is called, and while null, onActivityResult
   * forwards nothing.
   */
  private PremiumInAppBillingManager mPremiumInAppBillingManager;

  /**
   * Created on the first registerTask call. The references are weak, so a task that nothing else
   * holds can be collected, and stopTasks skips it.
   */
  protected List<WeakReference<AsyncTask>> registeredTasks;
  /**
   * Layout resource id that onCreate(Bundle) passes to setContentView.
   */
  public abstract int getLayout();
  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);

    mCirclesManager = CirclesManager.getInstance(this);

    if (getSupportActionBar() != null)
    {
      getSupportActionBar().setDisplayHomeAsUpEnabled(true);
      getSupportActionBar().setHomeButtonEnabled(true);
    }

    setContentView(getLayout());
  }

  /**
   * Sets the given layout directly. It does not call getLayout, fetch the circles manager or
   * configure the action bar.
   */
  protected void onCreate(Bundle savedInstanceState, int headerResId)
  {
    super.onCreate(savedInstanceState);
    setContentView(headerResId);
  }

  @Override
  protected void onResume()
  {
    super.onResume();

    Life360Application app = (Life360Application) getApplication();
    // Paired with the decrement in onPause, so the count rises and falls with each resume and
    // pause of these activities.
    app.incrementActivityCount();

    String             msg = "activity count: " + app.getStartedActivityCount();
  }

  @Override
  protected void onStart()
  {
    super.onStart();

    ActivityUtils.onActivityStarted(this);
    Metrics.startSession(this, this);
    if (getIntent().hasExtra(EXTRA_METRICS))
    {
      String event = getIntent().getStringExtra(EXTRA_METRICS);
      if (!TextUtils.isEmpty(event))
      {
        Metrics.logEvent(event, new Object[0]);
        // Removing the extra means a later onStart of the same instance, after the activity
        // returns from the background, does not log the event again.
        getIntent().removeExtra(EXTRA_METRICS);
      }
    }
    // Logged on every start, whether or not an extra event was present.
    Metrics.logEvent("circletoforeground", new Object[0]);
    Metrics.trackEvent("circletoforeground", new String[0]);
  }

  @Override
  protected void onPause()
  {
    Life360Application app = (Life360Application) getApplication();
    app.decrementActivityCount();

    String             msg = "activity count: " + app.getStartedActivityCount();

    super.onPause();
  }

  @Override
  protected void onStop()
  {
    super.onStop();

    ActivityUtils.onActivityStopped(this);
    // Cancels tasks as soon as the screen stops. onDestroy repeats the call, but the list was
    // already cleared, so the second pass only finds tasks registered in between.
    stopTasks();
  }

  @Override
  protected void onDestroy()
  {
    super.onDestroy();
    stopTasks();
  }

  public Intent createIntent(Class<?> clazz)
  {
    final Intent intent = new Intent();
    // Copies every extra of the current intent into the new one, so values such as ids travel on
    // to the next screen.
    intent.putExtras(this.getIntent());
    intent.setClass(getApplicationContext(), clazz);
    return intent;
  }

  @SuppressWarnings({ "rawtypes", "deprecation" })
  protected boolean isCurrentActivity(Class activityClass)
  {
    // Reads the single topmost running task and compares its top activity's class name, ignoring
    // case, with the given class's fully qualified name.
    ActivityManager.RunningTaskInfo info = ((ActivityManager) getSystemService(ACTIVITY_SERVICE))
        .getRunningTasks(1).get(0);

    String activityName = info.topActivity.getClassName();
    return activityName.equalsIgnoreCase(activityClass.getName());
  }

  protected int getActivityCount()
  {
    Life360Application app = (Life360Application) getApplication();
    return app.getStartedActivityCount();
  }

  /**
   * Registers a new task for cancellation when an activity stops
   * Activities extending this class will not need manual task
   * cancellation. Tasks registered here will be automatically cancelled
   * when the activity stops or is destroyed.
   */
  public void registerTask(AsyncTask task) {
    if (registeredTasks == null) {
      // Capacity 1, since the list starts empty and tasks are added one at a time.
      registeredTasks = new ArrayList<WeakReference<AsyncTask>>(1);
    }
    WeakReference<AsyncTask> taskReference = new WeakReference<AsyncTask>(task);
    registeredTasks.add(taskReference);
  }

  /**
   * Cancels all tasks that have been registered
   */
  private void stopTasks() {
    if (registeredTasks != null) {
      for (WeakReference<AsyncTask> taskReference : registeredTasks) {
        AsyncTask task = taskReference.get();
        if (task != null) {
          // cancel(true) also asks AsyncTask to interrupt the thread running doInBackground.
          task.cancel(true);
        }
      }
      // Clearing drops the spent references, so a task registered later starts a fresh list.
      registeredTasks.clear();
    }
  }

  /**
   * Recursively clears background drawable callbacks of a view and its children
   * and removes the children from their groups.
   */
  protected void unbindDrawables(View view)
  {
    if (view.getBackground() != null)
    {
      // Detaching the callback stops the drawable from keeping a reference back to the view.
      view.getBackground().setCallback(null);
    }
    if (view instanceof ViewGroup)
    {
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
      {
        unbindDrawables(((ViewGroup) view).getChildAt(i));
      }
      ((ViewGroup) view).removeAllViews();
    }
  }

  /**
   * Forward back button press to call onBackPressed
   */
  @Override
  public boolean onOptionsItemSelected(MenuItem item)
  {
    switch (item.getItemId()) {
      // The up button set up in onCreate arrives as this item.
      case android.R.id.home:
        onBackPressed();
        return true;

      default:
        return super.onOptionsItemSelected(item);
    }
  }

  /**
   * Looks up a member through the circles manager fetched in onCreate.
   */
  public FamilyMember getFamilyMember(String id) { return mCirclesManager.getActiveFamilyMember(id); }
  public FamilyMember getActiveFamilyMember() { return mCirclesManager.getMeFamilyMember(); }

  public void setPremiumInAppBillingManager(PremiumInAppBillingManager premiumInAppBillingManager)
  {
    mPremiumInAppBillingManager = premiumInAppBillingManager;
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    super.onActivityResult(requestCode, resultCode, data);

    // 9876 is the in-app purchase request code
    if (requestCode == 9876 && mPremiumInAppBillingManager != null)
    {
      // Passes the unchanged arguments to the billing manager.
      mPremiumInAppBillingManager.onActivityResultHandler(requestCode, resultCode, data);
    }
  }
}
