/*
 * ButterKnife binding for LocationSharingCell. It looks up the avatar, name, status and switch
 * views by id in a source view and assigns them to the cell's fields. unbind clears all four
 * fields again. Each lookup fails if the id is missing or the view has a different type.
 */
package com.miritec.koko.settings;

import com.miritec.koko.R;

import android.view.View;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.miritec.koko.R2;

public class LocationSharingCell_ViewBinding implements Unbinder {
    private LocationSharingCell target;

    /**
     * The cell is both the owner of the fields and the view tree searched, which matches
     * ButterKnife.bind(this) inside the cell.
     */
    public LocationSharingCell_ViewBinding(LocationSharingCell target) {
        this(target, target);
    }

    public LocationSharingCell_ViewBinding(LocationSharingCell target, View source) {
        this.target = target;

        target.avatar = Utils.findRequiredViewAsType(source, R.id.avatar, "field 'avatar'", ImageView.class);
        target.name = Utils.findRequiredViewAsType(source, R.id.name, "field 'name'", TextView.class);
        target.status = Utils.findRequiredViewAsType(source, R.id.status, "field 'status'", TextView.class);
        target.sharingSwitch = Utils.findRequiredViewAsType(source, R.id.sharing_switch, "field 'sharingSwitch'", Switch.class);
    }

    @Override
    public void unbind() {
        LocationSharingCell target = this.target;
        // unbind works only once. target is cleared before the fields, so a second call throws
        // instead of nulling fields again.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.avatar = null;
        target.name = null;
        target.status = null;
        target.sharingSwitch = null;
    }
}
