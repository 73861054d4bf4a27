package com.miritec.koko.safety;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.miritec.koko.R;

/**
 * Finds the image, title and message views inside a cell's source view and stores them in the
 * cell's fields, failing if an id is absent or its view has the wrong type; unbind clears the
 * three fields again.
 */
public class CrashDetectionConditionsDialog$CrashDetectionCell_ViewBinding implements Unbinder {
    private CrashDetectionConditionsDialog.CrashDetectionCell target;

    public CrashDetectionConditionsDialog$CrashDetectionCell_ViewBinding(CrashDetectionConditionsDialog.CrashDetectionCell target, View source) {
        this.target = target;

        target.image = Utils.findRequiredViewAsType(source, R.id.image, "field 'image'", ImageView.class);
        target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
        target.message = Utils.findRequiredViewAsType(source, R.id.message, "field 'message'", TextView.class);
    }

    @Override
    public void unbind() {
        CrashDetectionConditionsDialog.CrashDetectionCell target = this.target;
        // Because target is nulled on the first call, a second unbind throws instead of silently
        // doing nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.image = null;
        target.title = null;
        target.message = null;
    }
}
