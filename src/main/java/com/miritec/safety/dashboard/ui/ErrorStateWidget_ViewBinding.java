/*
 * Binds the error widget's title view on construction and clears it on unbind.
 */
package com.miritec.safety.dashboard.ui;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.miritec.safety.R;

public class ErrorStateWidget_ViewBinding implements Unbinder {
    private ErrorStateWidget target;

    public ErrorStateWidget_ViewBinding(ErrorStateWidget target) {
        this(target, target);
    }

    public ErrorStateWidget_ViewBinding(ErrorStateWidget target, View source) {
        this.target = target;
        // Throws if no TextView with this id exists under source.
        target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    }

    @Override
    public void unbind() {
        ErrorStateWidget target = this.target;
        // A second unbind throws, since the first one clears the target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.title = null;
    }
}
