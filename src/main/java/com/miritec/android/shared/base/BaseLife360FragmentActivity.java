/*
 * Hosts one Life360Fragment at a time in R.id.fragment_container and loads whichever fragment an
 * intent names into it. On create it processes intent extras, inflates the subclass layout and
 * listens for back-stack changes. While started it runs a metrics session and stays bound to
 * UpdateService. loadFragment(Intent) resolves the named class, falls back to the default
 * fragment, and for a dialog loads the default fragment underneath before showing the dialog on
 * top. Back presses go to the current fragment first, and both onResume and back-stack changes
 * re-show a hidden current fragment.
 */
package com.miritec.android.shared.base;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.belroria.android.friendlocator.R;
import com.miritec.android.core.services.UpdateService;
import com.miritec.android.shared.ui.MenuInvalidator;
import com.miritec.android.shared.utils.ActivityUtils;
import com.miritec.android.shared.utils.AppUtils;
import com.miritec.android.shared.utils.Metrics;
import com.miritec.android.shared.utils.MetricsApi;

import java.util.ArrayList;
import java.util.Arrays;

public abstract class BaseLife360FragmentActivity extends AppCompatActivity implements FragmentManager.OnBackStackChangedListener, MenuInvalidator {
    /**
     * Key read from the fragment's argument bundle to name the back-stack entry when a
     * non-top-level fragment is pushed.
     */
    protected static final String EXTRA_BACKSTACK_TAG = "EXTRA_BACKSTACK_TAG";
    /**
     * Intent extra holding the bundle passed as arguments to the loaded fragment and to any dialog
     * fragment.
     */
    protected static final String EXTRA_BUNDLE = "EXTRA_BUNDLE";
    /**
     * Intent extra carrying the class name handed to AppUtils.createFragment.
     */
    public static final String EXTRA_FRAGMENT_CLASS_NAME = "EXTRA_FRAGMENT_CLASS";

    /**
     * Assigned in onCreate; getCurrentFragment and showCurrentFragmentIfHidden depend on it, so
     * they must not run before onCreate.
     */
    protected FragmentManager mFragmentManager;
    //This is used to bind to the update service while the activity is started
    private ServiceConnection mConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ActivityUtils.processIntentExtras(this);

        mFragmentManager = getSupportFragmentManager();
        setContentView(getLayout());
        // Registering here makes onBackStackChanged fire after each push or pop, so a hidden
        // fragment uncovered by a pop is shown again.
        mFragmentManager.addOnBackStackChangedListener(this);

        // The action bar is null when the theme provides none, so the Up button is enabled only if
        // one exists.
        if (null != getSupportActionBar()) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        ActivityUtils.onActivityStarted(this);
        Metrics.startSession(this, this);
        Metrics.logEvent("circletoforeground", new Object[0]);
        Metrics.logTaggedEvent("circletoforeground", new String[0]);
        // BIND_AUTO_CREATE creates the service if it is not running; the binding is released in
        // onStop, so it lasts only while the activity is started.
        bindService(new Intent(this, UpdateService.class), mConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    public void onResume() {
        super.onResume();
        ActivityUtils.registerAppboy(this);
        // Volatile, so other threads calling isPaused() see the latest lifecycle state.
        isPaused = false;
        showCurrentFragmentIfHidden();
    }

    @Override
    public void onPause() {
        super.onPause();
        ActivityUtils.unregisterAppboy(this);
        isPaused = true;
    }

    @Override
    public void onStop() {
        super.onStop();
        ActivityUtils.onActivityStopped(this);
        unbindService(mConnection);
    }

    @Override
    protected void onDestroy() {
        ActivityUtils.onActivityCreated(this);
        super.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        ActivityUtils.initialize();
    }

    @Override
    public void onBackPressed() {
        Life360Fragment f = getCurrentFragment();
        // The fragment returns true when it consumed the press; with no fragment, or when it
        // declines, the activity finishes.
        if (f == null || !f.onBackPressed()) {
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
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            menu.add("");
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar Up arrow is treated exactly like the back button.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    protected void loadFragment(Intent i) {
        if (i != null && i.hasExtra(EXTRA_FRAGMENT_CLASS_NAME)) { //check for the required extras
            String fClassName = i.getStringExtra(EXTRA_FRAGMENT_CLASS_NAME);

            // The extra is removed once read, so passing the same intent again loads nothing a
            // second time.
            i.removeExtra(EXTRA_FRAGMENT_CLASS_NAME);

            if (!TextUtils.isEmpty(fClassName)) {
                Bundle fragmentArgs = i.getBundleExtra(EXTRA_BUNDLE);
                DialogFragment dialogFragment = null;

                Fragment f = AppUtils.createFragment(fClassName);

                //If there is no fragment specified, use the default
                if (f == null) {
                    // A null from createFragment is replaced by the subclass's default fragment.
                    f = getDefaultFragment();
                }

                if (f instanceof DialogFragment) { // if it's a dialog fragment
                    dialogFragment = (DialogFragment) f;
                    // For example, an intent naming a DialogFragment subclass fills the container
                    // with the default fragment and then shows the dialog over it, using the same
                    // arguments.
                    f = getDefaultFragment(); // load the default layout underneath the dialog
                }

                if (fragmentArgs != null) {
                    fragmentArgs.getString(EXTRA_BACKSTACK_TAG);
                }

                // The cast requires the created or default fragment to be a Life360Fragment; any
                // other type throws ClassCastException here.
                loadFragment((Life360Fragment) f, fragmentArgs);

                if (dialogFragment != null) {
                    dialogFragment.setArguments(fragmentArgs);
                    dialogFragment.show(mFragmentManager, null);
                }
            }
        }
    }

    private void loadFragment(Life360Fragment f, Bundle fragmentArgs) {
        FragmentManager fm = getSupportFragmentManager();
        if (f == null || fm == null) {
            return;
        }

        if (fragmentArgs != null) {
            f.setArguments(fragmentArgs); // pass along the arguments in our fragment
        }

        if (f.isTopLevel()) {
            // A null name with POP_BACK_STACK_INCLUSIVE pops every entry, so a top-level fragment
            // becomes the new root.
            fm.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }

        Life360Fragment current = (Life360Fragment) fm.findFragmentById(R.id.fragment_container);
        FragmentTransaction trans = fm.beginTransaction();

        // Only a non-top-level fragment that replaces an existing one is recorded, so back returns
        // to the previous fragment; the first fragment and top-level fragments add no entry.
        if (current != null && !f.isTopLevel()) {
            trans.addToBackStack(fragmentArgs != null ? fragmentArgs.getString(EXTRA_BACKSTACK_TAG) : null);
        }

        trans.replace(R.id.fragment_container, f);
        trans.commit();
    }

    /**
     * Returns the default fragment, used in loadFragment when it needs to create a default layout, such as for a dialog
     *
     * @return default Life360Fragment
     */
    public abstract Life360Fragment getDefaultFragment();

    public abstract int getLayout();

    protected Life360Fragment getCurrentFragment() {
        // Returns null when the container is empty; the cast fails if it holds a fragment that is
        // not a Life360Fragment.
        return (Life360Fragment) mFragmentManager.findFragmentById(R.id.fragment_container);
    }

    private volatile boolean isPaused;
    public boolean isPaused()
    {
        return isPaused;
    }


    /**
     * Display the current fragment in the fragment container if it is hidden.
     */
    private void showCurrentFragmentIfHidden() {
        Fragment f = mFragmentManager.findFragmentById(R.id.fragment_container);
        if (f != null && f.isHidden()) {
            mFragmentManager.beginTransaction().show(f).commit();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The permissions array is copied into an ArrayList because MetricsApi takes a list
        // alongside the raw grant results.
        MetricsApi.trackPermissionSelections(this, new ArrayList<>(Arrays.asList(permissions)), grantResults);
    }
}
