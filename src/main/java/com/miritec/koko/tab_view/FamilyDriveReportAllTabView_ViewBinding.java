/*
 * Connects FamilyDriveReportAllTabView's two child-view fields to the views with ids circle_avatar
 * and text, found under a source view, and clears them again on unbind.
 */
package com.miritec.koko.tab_view;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.miritec.koko.R;
import com.miritec.kokocore.utils.GroupAvatarWithNumberView;

public class FamilyDriveReportAllTabView_ViewBinding implements Unbinder {
    private FamilyDriveReportAllTabView target;

    public FamilyDriveReportAllTabView_ViewBinding(FamilyDriveReportAllTabView target) {
        // The target itself serves as the root that the ids are searched under.
        this(target, target);
    }

    public FamilyDriveReportAllTabView_ViewBinding(FamilyDriveReportAllTabView target, View source) {
        this.target = target;

        // Each lookup is required: a missing id or a view of another type throws instead of
        // leaving the field null.
        target.circleAvatar = Utils.findRequiredViewAsType(source, R.id.circle_avatar, "field 'circleAvatar'", GroupAvatarWithNumberView.class);
        target.textView = Utils.findRequiredViewAsType(source, R.id.text, "field 'textView'", TextView.class);
    }

    @Override
    public void unbind() {
        FamilyDriveReportAllTabView target = this.target;
        // A second unbind throws, because the first one set target to null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.circleAvatar = null;
        target.textView = null;
    }
}
