/*
 * ButterKnife binding for EmergencyContactsFueView: the constructor looks up btn_add in the source
 * view and stores it as the target's addButton, throwing if the view is missing or is not a
 * Button. unbind clears the field and can run only once.
 */
package com.miritec.koko.safety.emergency_contacts.emergency_contacts_fue;

import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.miritec.koko.R;

public class EmergencyContactsFueView_ViewBinding implements Unbinder {
    private EmergencyContactsFueView target;

    public EmergencyContactsFueView_ViewBinding(EmergencyContactsFueView target) {
        // Uses the target itself as the view to search.
        this(target, target);
    }

    public EmergencyContactsFueView_ViewBinding(EmergencyContactsFueView target, View source) {
        this.target = target;

        target.addButton = Utils.findRequiredViewAsType(source, R.id.btn_add, "field 'addButton'", Button.class);
    }

    @Override
    public void unbind() {
        EmergencyContactsFueView target = this.target;
        // target is cleared below, so a second unbind call ends up here.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.addButton = null;
    }
}
