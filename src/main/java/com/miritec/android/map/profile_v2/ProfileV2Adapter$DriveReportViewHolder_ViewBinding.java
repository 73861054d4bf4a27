/*
 * Binds the drive report card's summary TextView, found by resource id in the inflated view and
 * required to exist, into its holder, and unbinds by nulling that field once; a second unbind
 * throws.
 */
package com.miritec.android.map.profile_v2;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belroria.android.friendlocator.R;

public class ProfileV2Adapter$DriveReportViewHolder_ViewBinding implements Unbinder {
    private ProfileV2Adapter.DriveReportViewHolder target;

    public ProfileV2Adapter$DriveReportViewHolder_ViewBinding(ProfileV2Adapter.DriveReportViewHolder target, View source) {
        this.target = target;
        target.summaryText = Utils.findRequiredViewAsType(source, R.id.view_summary_tv, "field 'summaryText'", TextView.class);
    }

    @Override
    public void unbind() {
        ProfileV2Adapter.DriveReportViewHolder target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Clearing the target before the field makes any later unbind hit the already-cleared
        // check.
        this.target = null;

        target.summaryText = null;
    }
}
