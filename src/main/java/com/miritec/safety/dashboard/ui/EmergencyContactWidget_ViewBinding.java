/*
 * Holds the view lookups for EmergencyContactWidget. Construction finds both text views by id and
 * assigns them to the widget, and unbind clears them along with the target.
 */
package com.miritec.safety.dashboard.ui;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.miritec.safety.R;

public class EmergencyContactWidget_ViewBinding implements Unbinder {
    private EmergencyContactWidget target;

    public EmergencyContactWidget_ViewBinding(EmergencyContactWidget target) {
        this(target, target);
    }

    /**
     * Each lookup throws if the id is missing or the view is not a TextView, and the message names
     * the field.
     */
    public EmergencyContactWidget_ViewBinding(EmergencyContactWidget target, View source) {
        this.target = target;

        target.circleNameTextView = Utils.findRequiredViewAsType(source, R.id.tv_circle_name, "field 'circleNameTextView'", TextView.class);
        target.numEmergencyContactsTextView = Utils.findRequiredViewAsType(source, R.id.tv_num_em_contacts, "field 'numEmergencyContactsTextView'", TextView.class);
    }

    @Override
    public void unbind() {
        EmergencyContactWidget target = this.target;
        // Unbind works once; a second call throws because the target was already cleared.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.circleNameTextView = null;
        target.numEmergencyContactsTextView = null;
    }
}
