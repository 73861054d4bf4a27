/*
 * Binds the report view's eleven widget fields through ButterKnife's findRequiredViewAsType,
 * looking each id up in the source view. This runs after the BaseListView_ViewBinding constructor,
 * which gets the same target and source. The one-argument constructor uses the view itself as the
 * source. A missing id, or a view of another type, makes the lookup throw IllegalStateException,
 * and the message names the field.
 */
package com.miritec.koko.pillar_child.profile_detail.driver_report.family_drive_report;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.internal.Utils;

import com.miritec.koko.R;
import com.miritec.koko.base_list.BaseListView_ViewBinding;
import com.miritec.koko.base_ui.SlidingPanelLayout;
import com.miritec.koko.tab_view.TabUi;

public class FamilyDriveReportView_ViewBinding extends BaseListView_ViewBinding {
    private FamilyDriveReportView target;

    public FamilyDriveReportView_ViewBinding(FamilyDriveReportView target) {
        this(target, target);
    }

    public FamilyDriveReportView_ViewBinding(FamilyDriveReportView target, View source) {
        super(target, source);
        this.target = target;

        // Every field the view reads in onAttachedToWindow and its display methods is set here, so
        // they are non-null once the binding succeeds.
        target.weekSelectorLayout = Utils.findRequiredViewAsType(source, R.id.week_selector_layout,
                "field 'weekSelectorLayout'", LinearLayout.class);
        target.weekName = Utils.findRequiredViewAsType(source, R.id.week_tv, "field 'weekName'",
                TextView.class);
        target.nextWeek = Utils.findRequiredViewAsType(source, R.id.forward_arrow_iv, "field 'nextWeek'",
                ImageView.class);
        target.prevWeek = Utils.findRequiredViewAsType(source, R.id.backward_arrow_iv, "field 'prevWeek'",
                ImageView.class);
        target.noDrivesUI = Utils.findRequiredViewAsType(source, R.id.no_drives_layout, "field " +
                        "'noDrivesUI'", RelativeLayout.class);
        target.noDrivesMessage = Utils.findRequiredViewAsType(source, R.id.no_drives_summary_tv, "field " +
                "'noDrivesMessage'", TextView.class);
        target.noDrivesUIV2 = Utils.findRequiredViewAsType(source, R.id.no_drives_v2_layout,
                "field 'noDrivesUIV2'", LinearLayout.class);
        target.noDrivesMessageV2 = Utils.findRequiredViewAsType(source, R.id.no_drives_summary_v2_tv, "field " +
                "'noDrivesMessageV2'", TextView.class);
        target.usersTab = Utils.findRequiredViewAsType(source, R.id.toolbar_tab, "field 'usersTab'",
                TabUi.class);
        target.slidingPanelLayout = Utils.findRequiredViewAsType(source, R.id.sliding_panel_layout, "field " +
                "'slidingPanelLayout'", SlidingPanelLayout.class);
        // Binding the container here lets the panel scroll listener set its foreground tint.
        target.familyDriveReportContainer = Utils.findRequiredViewAsType(source, R.id.family_drive_report_container, "field 'familyDriveReportContainer'", FrameLayout.class);
    }
}
