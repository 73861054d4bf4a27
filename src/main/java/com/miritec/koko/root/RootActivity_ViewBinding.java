/*
 * Binds RootActivity's four view fields to views found by id in a source view, and sets them back
 * to null on unbind. The binding keeps the activity only until unbind runs.
 */
package com.miritec.koko.root;

import android.view.View;
import android.view.ViewGroup;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.miritec.koko.R;
import com.miritec.koko.loading_spinner.LoadingSpinnerView;

public class RootActivity_ViewBinding implements Unbinder {
    private RootActivity activity;

    public RootActivity_ViewBinding(RootActivity activity) {
        // The one-argument form searches the whole window by using the decor view as the source.
        this(activity, activity.getWindow().getDecorView());
    }

    public RootActivity_ViewBinding(RootActivity target, View source) {
        this.activity = target;

        // findRequiredViewAsType throws if the id is missing from the source or the view has a
        // different type, so the layout must contain all four views.
        target.container = Utils.findRequiredViewAsType(source,
                R.id.controller_container, "field 'container'", ViewGroup.class);
        target.rootContainer = Utils.findRequiredViewAsType(source,
                R.id.root_container, "field 'rootContainer'", CoordinatorLayout.class);
        target.loadingSpinner = Utils.findRequiredViewAsType(source,
                R.id.loading_spinner, "field 'loadingSpinner'", LoadingSpinnerView.class);
        target.appUpdateContainer = Utils.findRequiredViewAsType(source,
                R.id.app_update_container, "field 'appUpdateContainer'", CoordinatorLayout.class);
    }

    @Override
    public void unbind() {
        RootActivity target = activity;
        // A second unbind throws, because activity was set to null by the first.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        activity = null;

        target.container = null;
        target.rootContainer = null;
        target.loadingSpinner = null;
        target.appUpdateContainer = null;
    }
}
