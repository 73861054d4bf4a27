/*
 * Binds the eight view fields of a `CrimeOffenderReportView` to their layout ids and clears them
 * again. The constructor looks each view up under `source` and checks its type, assigning the
 * results straight into the target's package-private fields. `unbind` nulls every field once and
 * refuses a second call.
 */
package com.miritec.koko.safety.crime_offender_report;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.CallSuper;
import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.appbar.AppBarLayout;
import com.miritec.koko.R;
import com.miritec.koko.tab_view.TabUi;
import com.miritec.safety.safety_pillar.SafetyPillar;

public class CrimeOffenderReportView_ViewBinding implements Unbinder {
    /**
     * Null after `unbind`, which is how a repeated `unbind` is detected.
     */
    private CrimeOffenderReportView target;

    public CrimeOffenderReportView_ViewBinding(CrimeOffenderReportView target) {
        // Uses the target view itself as the root for the id lookups.
        this(target, target);
    }

    public CrimeOffenderReportView_ViewBinding(CrimeOffenderReportView target, View source) {
        this.target = target;

        // `findRequiredViewAsType` fails with an exception naming the field when the id is missing
        // or the view has another type.
        target.toolbar = Utils.findRequiredViewAsType(source, R.id.view_toolbar, "field 'toolbar'", Toolbar.class);
        target.crimesOffendersTab = Utils.findRequiredViewAsType(source, R.id.toolbar_tab, "field 'crimesOffendersTab'", TabUi.class);
        target.crimesMapContainer = Utils.findRequiredViewAsType(source, R.id.crimes_map_container, "field 'crimesMapContainer'", ViewGroup.class);
        target.appBarLayout = Utils.findRequiredViewAsType(source, R.id.crime_offender_toolbar, "field 'appBarLayout'", AppBarLayout.class);
        target.safetyPillar = Utils.findRequiredViewAsType(source, R.id.crimes_pillar, "field 'safetyPillar'", SafetyPillar.class);
        target.detailsContainer = Utils.findRequiredViewAsType(source, R.id.crimes_offenders_detail_container, "field 'detailsContainer'", FrameLayout.class);
        target.redoSearchButton = Utils.findRequiredViewAsType(source, R.id.crimes_offenders_redo_search_btn, "field 'redoSearchButton'", Button.class);
        target.currentUserLocation = Utils.findRequiredViewAsType(source, R.id.button_current_user_location, "field 'currentUserLocation'", ImageView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        CrimeOffenderReportView target = this.target;
        // A second call throws instead of silently clearing again.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // The binding drops its own reference first, then nulls the target's fields so the views
        // can be released.
        this.target = null;

        // All eight fields bound in the constructor are cleared here; a new bound field needs a
        // matching line in both places.
        target.toolbar = null;
        target.crimesOffendersTab = null;
        target.crimesMapContainer = null;
        target.appBarLayout = null;
        target.safetyPillar = null;
        target.detailsContainer = null;
        target.redoSearchButton = null;
        target.currentUserLocation = null;
    }
}
