/*
 * ButterKnife view binding for a drive-type dropdown row. It sets the name text and the type and
 * selection icons from the row view, and each of them is required.
 */
package com.miritec.android.map.profile_v2.detail_2_0;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belroria.android.friendlocator.R;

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
        DriveTypeAdapter.DriveTypeView target = this.target;
        // Repeated unbind throws because target is cleared on the first call.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.typeName = null;
        target.typeIcon = null;
        target.selectedIcon = null;
    }
}
