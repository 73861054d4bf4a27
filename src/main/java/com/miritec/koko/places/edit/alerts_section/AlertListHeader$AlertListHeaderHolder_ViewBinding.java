/*
 * Butter Knife binding that finds the header TextView for an alert list header holder and clears
 * it on unbind.
 */
package com.miritec.koko.places.edit.alerts_section;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.miritec.koko.R;

public class AlertListHeader$AlertListHeaderHolder_ViewBinding implements Unbinder {
    private AlertListHeader.AlertListHeaderHolder target;

    public AlertListHeader$AlertListHeaderHolder_ViewBinding(AlertListHeader.AlertListHeaderHolder target, View source) {
        this.target = target;
        target.header = Utils.findRequiredViewAsType(source, R.id.header, "field 'header'", TextView.class);
    }

    @Override
    public void unbind() {
        AlertListHeader.AlertListHeaderHolder target = this.target;
        // A binding unbinds only once; a second call throws because target is already null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.header = null;
    }
}
