/*
 * Binds the roadside widget's title and lock image on construction. Unbind clears both fields and
 * its own target.
 */
package com.miritec.safety.dashboard.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.miritec.safety.R;

public class RoadsideAssistanceWidget_ViewBinding implements Unbinder {
    private RoadsideAssistanceWidget target;

    public RoadsideAssistanceWidget_ViewBinding(RoadsideAssistanceWidget target) {
        this(target, target);
    }

    /**
     * Each lookup throws if the id is absent or the view has another type, for example a lock id
     * that is not on an ImageView.
     */
    public RoadsideAssistanceWidget_ViewBinding(RoadsideAssistanceWidget target, View source) {
        this.target = target;
        target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
        target.safetyDashboardLock = Utils.findRequiredViewAsType(source, R.id.safetyDashboardLock, "field 'safetyDashboardLock'", ImageView.class);
    }

    @Override
    public void unbind() {
        RoadsideAssistanceWidget target = this.target;
        // Guards against a double unbind; the target is cleared before its fields.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.title = null;
        target.safetyDashboardLock = null;
    }
}
