/*
 * ButterKnife binding that fills the three view fields of a drive-type drop-down row from its
 * inflated layout, and clears them on unbind. Each lookup throws if the id is missing or the view
 * has another type, so the row layout must hold all three ids.
 */
package com.miritec.koko.pillar_child.profile_detail.trip_detail.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.miritec.koko.R;

public class DriveTypeAdapter$DriveTypeView_ViewBinding implements Unbinder {

    private DriveTypeAdapter.DriveTypeView target;

    public DriveTypeAdapter$DriveTypeView_ViewBinding(DriveTypeAdapter.DriveTypeView target, View source) {
        this.target = target;
        target.typeName = Utils.findRequiredViewAsType(source, R.id.drive_type_tv, "field 'typeName'", TextView.class);
        target.typeIcon = Utils.findRequiredViewAsType(source, R.id.drive_type_iv, "field 'typeIcon'", ImageView.class);
        target.selectedIcon = Utils.findRequiredViewAsType(source, R.id.selection_iv, "field 'selectedIcon'", ImageView.class);
    }

    @Override
    public void unbind() {
        // Clearing target makes a second unbind() do nothing instead of throwing a
        // NullPointerException.
        if (target != null) {
            target.typeName = null;
            target.typeIcon = null;
            target.selectedIcon = null;
            target = null;
        }
    }
}
