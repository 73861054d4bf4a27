package com.miritec;

import android.os.Bundle;

import com.actionbarsherlock.app.SherlockFragmentActivity;

/**
 * Base of the older generation's screens: an ActionBarSherlock activity whose subclasses create
 * themselves with one layout.
 */
public class BaseActivity extends SherlockFragmentActivity {

    /**
     * Creates the activity and shows the given layout.
     */
    protected void createWithLayout(Bundle savedInstanceState, int layoutId) {
        super.onCreate(savedInstanceState);
        setContentView(layoutId);
    }

    /**
     * Same as {@link #createWithLayout(Bundle, int)}.
     */
    protected void setupLayout(Bundle savedInstanceState, int layoutId) {
        createWithLayout(savedInstanceState, layoutId);
    }

    /**
     * Same as {@link #createWithLayout(Bundle, int)}.
     */
    protected void setLayout(Bundle savedInstanceState, int layoutId) {
        createWithLayout(savedInstanceState, layoutId);
    }
}
