/*
 * Binds DriverReportView's five report widgets to their layout ids after the base list bindings,
 * searching each inside source. Utils.findRequiredViewAsType throws when a view is missing or has
 * another type, naming the field in its message. The one-argument constructor uses the view itself
 * as the search root.
 */
package com.miritec.koko.pillar_child.profile_detail.driver_report;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.internal.Utils;

import com.miritec.koko.R;
import com.miritec.koko.base_list.BaseListView_ViewBinding;

public class DriverReportView_ViewBinding extends BaseListView_ViewBinding {
    private DriverReportView target;

    public DriverReportView_ViewBinding(DriverReportView view) {
        this(view, view);
    }

    public DriverReportView_ViewBinding(DriverReportView target, View source) {
        super(target, source);
        this.target = target;
        target.weekName = Utils.findRequiredViewAsType(source, R.id.week_tv, "field 'weekName'", TextView.class);
        target.nextWeek = Utils.findRequiredViewAsType(source, R.id.forward_arrow_iv, "field 'nextWeek'", ImageView.class);
        target.prevWeek = Utils.findRequiredViewAsType(source, R.id.backward_arrow_iv, "field 'prevWeek'", ImageView.class);
        target.noDrivesUI = Utils.findRequiredViewAsType(source, R.id.no_drives_layout, "field 'noDrivesUI'", RelativeLayout.class);
        target.noDrivesMessage = Utils.findRequiredViewAsType(source, R.id.no_drives_summary_tv, "field 'noDrivesMessage'", TextView.class);
    }
}
