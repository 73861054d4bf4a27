/*
 * Base for fragments that are started through MainFragmentActivity. The static helpers launch a
 * fragment class with its arguments. The instance methods turn back navigation into a pop of the
 * fragment back stack, or, for finish, into a back press on the host activity.
 */
package com.miritec.android.shared.base;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

abstract public class Life360Fragment extends BaseFragment {

    protected static void start(Context context, Class fragmentClass, Bundle fragmentArgs) {
        MainFragmentActivity.start(context, fragmentClass, fragmentArgs);
    }

    protected static void startForResult(FragmentActivity context, Class fragmentClass, Bundle fragmentArgs, int requestCode) {
        MainFragmentActivity.startForResult(context, fragmentClass, fragmentArgs, requestCode);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Every subclass declares an options menu, so the menu callbacks reach it.
        setHasOptionsMenu(true);
    }

    protected void finish() {
        // Does nothing while mActivity is null.
        if (mActivity != null) {
            mActivity.onBackPressed();
        }
    }

    public boolean onBackPressed() {
        // Pops the back stack when it has entries; returns false when there is nothing to pop.
        FragmentManager fm = getFragmentManager();
        if ((fm != null) && (fm.getBackStackEntryCount() > 0)) {
            fm.popBackStack();
            return true;
        }
        return false;
    }

    public boolean popBackStackImmediate(String name, boolean immediate) {
        // The boolean picks the flag, not the timing: true also pops the entry with this name, and
        // false pops only the entries above it. popBackStackImmediate runs the pop synchronously
        // either way.
        return getFragmentManager().popBackStackImmediate(name, (immediate) ? FragmentManager.POP_BACK_STACK_INCLUSIVE : 0);
    }

    /**
     * Defaults to false; a subclass returns true to mark itself as a top-level screen.
     */
    public boolean isTopLevel() {
        return false;
    }
}
