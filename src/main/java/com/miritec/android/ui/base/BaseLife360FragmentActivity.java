/*
 * Base activity that holds one Life360Fragment at a time in R.id.fragment_container and loads it
 * from intent extras. loadFragment(Intent) reads a fragment class name and an argument bundle. It
 * then either adds the fragment, clearing the back stack first for top-level fragments, or
 * replaces the current one and pushes a back-stack entry. A DialogFragment is shown over the
 * default fragment instead. Back presses go to the current fragment first and finish the activity
 * when it does not consume them. Between onStart and onStop it keeps the update service bound and
 * an analytics session open, and it reports lifecycle events to ActivityTracker.
 */
package com.miritec.android.ui.base;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;

import com.belroria.android.friendlocator.R;
import com.miritec.android.services.UpdateService;
import com.miritec.android.ui.ActivityCallbacks;
import com.miritec.android.utils.ActivityTracker;
import com.miritec.android.utils.Analytics;
import com.miritec.android.utils.DensityUtils;

public abstract class BaseLife360FragmentActivity extends AppCompatActivity implements FragmentManager.OnBackStackChangedListener, ActivityCallbacks {

    //region - Constants
    protected static final String EXTRA_FRAGMENT_CLASS_NAME = "EXTRA_FRAGMENT_CLASS";
    protected static final String EXTRA_BUNDLE = "EXTRA_BUNDLE";

    protected static final String EXTRA_BACKSTACK_TAG = "EXTRA_BACKSTACK_TAG";
    //endregion - Constants

    //region - Member variables
    protected FragmentManager mFragmentManager;
    /**
     * volatile, so isPaused() returns the latest value even when read off the main thread.
     */
    private volatile boolean isPaused = false;
    //endregion - Member variables

    //region - Life Cycle
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityTracker.onActivityCreated(this);
        mFragmentManager = getSupportFragmentManager();
        // The layout must be set before any fragment can be placed in R.id.fragment_container.
        setContentView(getLayout());
        mFragmentManager.addOnBackStackChangedListener(this);
        if(getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        ActivityTracker.onActivityStarted();
        Analytics.startSession(this, this);
        Analytics.logEvent("circletoforeground");
        // Bound here and unbound in onStop, so the binding lasts exactly as long as the started
        // state.
        bindService(new Intent(this, UpdateService.class), mConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    public void onResume() {
        super.onResume();
        ActivityTracker.onActivityResumed(this);

        isPaused = false;

        // A fragment left hidden, for example by an earlier transaction, is made visible again
        // when the activity resumes or the back stack changes.
        showCurrentFragmentIfHidden();
    }

    @Override
    public void onPause() {
        super.onPause();
        isPaused = true;
    }

    @Override
    public void onStop() {
        super.onStop();
        ActivityTracker.onActivityStopped();
        Analytics.endSession((Context) this);

		unbindService(mConnection);
    }

    @Override
    protected void onDestroy() {
        ActivityTracker.onActivityDestroyed(this);
        super.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        ActivityTracker.onLowMemory();
    }

    @Override
    public void onBackPressed() {
        Life360Fragment currentFragment = getCurrentFragment();
        // The fragment returns true when it consumed the press. Otherwise, or when there is no
        // fragment, the activity finishes; super.onBackPressed is never called, so the back stack
        // is not popped here.
        if (currentFragment == null || !currentFragment.onBackPressed()) {
            finish();
        }
    }

    @Override
    public void onBackStackChanged() {
        showCurrentFragmentIfHidden();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // Below Ice Cream Sandwich, an empty item is added. Returning true lets the menu be
        // displayed.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH)
            menu.add("");
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        // The home button, enabled in onCreate, acts like the back key.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            result = true;
        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }
    //endregion - Life Cycle

    //region - Public interface functions
    public static void bundleBackstackTag(Bundle bundle, String backstackTag) {
        if(bundle != null && !TextUtils.isEmpty(backstackTag)) {
            bundle.putString(EXTRA_BACKSTACK_TAG, backstackTag);
        }
    }
    //endregion - Public interface functions

    //region - Helper functions
    protected void loadFragment(Intent intent) {
        // The class-name extra is removed after it is read, so a second call with the same intent
        // loads nothing.
        if(intent != null && intent.hasExtra(EXTRA_FRAGMENT_CLASS_NAME)) {
            String className = intent.getStringExtra(EXTRA_FRAGMENT_CLASS_NAME);
            intent.removeExtra(EXTRA_FRAGMENT_CLASS_NAME);
            if(!TextUtils.isEmpty(className)) {
                Bundle extras = intent.getBundleExtra(EXTRA_BUNDLE);

                // Load fragment
                Fragment fragment = DensityUtils.instantiateFragment(className);
                if(fragment == null) {
                    fragment = getDefaultFragment();
                }

                // A DialogFragment is shown on top of the default fragment
                DialogFragment dialog = null;
                if(fragment instanceof DialogFragment) {
                    dialog = (DialogFragment)fragment;
                    // For example, a DialogFragment class name loads getDefaultFragment() into the
                    // container and then shows the dialog over it with the same extras.
                    fragment = getDefaultFragment();
                }
                if(extras != null) {
                    extras.getString(EXTRA_BACKSTACK_TAG);
                }
                // Every fragment reaching this cast must be a Life360Fragment.
                loadFragment((Life360Fragment)fragment, extras);
                if(dialog != null) {
                    dialog.setArguments(extras);
                    dialog.show(mFragmentManager, null);
                }
            }
        }
    }

    private void loadFragment(Life360Fragment fragment, Bundle extras) {
        FragmentManager fm = getSupportFragmentManager();
        if(fragment != null && fm != null) {
            FragmentTransaction ft = null;
            if(extras != null) {
                fragment.setArguments(extras);
            }
            // A top-level fragment pops the whole back stack first, so it becomes the root screen.
            if(fragment.isTopLevel()) {
                fm.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            }
            Life360Fragment currentFragment = (Life360Fragment)fm.findFragmentById(R.id.fragment_container);
            ft = fm.beginTransaction();
            // Adding records no back-stack entry. Replacing records one under EXTRA_BACKSTACK_TAG
            // when the extras carry it, or no name otherwise, so back returns to the previous
            // fragment.
            if(currentFragment == null || fragment.isTopLevel()) {
                ft.add(R.id.fragment_container, fragment);
            }
            else {
                ft.replace(R.id.fragment_container, fragment);
                ft.addToBackStack(extras != null ? extras.getString(EXTRA_BACKSTACK_TAG) : null);
            }
            ft.commit();
        }
    }

    protected Life360Fragment getCurrentFragment() {
        return (Life360Fragment)mFragmentManager.findFragmentById(R.id.fragment_container);
    }

    public boolean isPaused() {
        return isPaused;
    }

    private void showCurrentFragmentIfHidden() {
        Fragment fragment = (Fragment) mFragmentManager.findFragmentById(R.id.fragment_container);
        if (fragment != null && fragment.isHidden()) {
            mFragmentManager.beginTransaction().show(fragment).commit();
        }
    }

    /**
     * Held in a field so that bindService and unbindService receive the same instance.
     */
    private ServiceConnection mConnection = new ActivityServiceConnection(this);
    //endregion - Helper functions

    //region - Abstract functions
    public abstract int getLayout();
    /**
     * Used when a requested class cannot be instantiated, and as the screen beneath dialogs.
     */
    public abstract Life360Fragment getDefaultFragment();
    //endregion - Abstract functions
}
