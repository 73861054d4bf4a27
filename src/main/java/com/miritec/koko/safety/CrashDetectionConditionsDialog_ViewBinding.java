package com.miritec.koko.safety;

import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.miritec.koko.R;

/**
 * Connects a CrashDetectionConditionsDialog to its inflated views. The constructor looks up each
 * required view, storing it in the dialog's fields, and puts a listener on the close button that
 * calls onClose. A missing id or wrong view type makes the lookup fail. unbind undoes both the
 * field assignments and the listener.
 */
public class CrashDetectionConditionsDialog_ViewBinding implements Unbinder {
    private CrashDetectionConditionsDialog target;

    /**
     * Kept so that unbind can remove the listener installed here.
     */
    private View closeButton;

    public CrashDetectionConditionsDialog_ViewBinding(CrashDetectionConditionsDialog target) {
        // The one-argument form searches the dialog itself for its child views.
        this(target, target);
    }

    public CrashDetectionConditionsDialog_ViewBinding(final CrashDetectionConditionsDialog target, View source) {
        this.target = target;

        View view;
        target.layoutDevices = Utils.findRequiredView(source, R.id.layout_devices, "field 'layoutDevices'");
        target.layoutTrip = Utils.findRequiredView(source, R.id.layout_trip, "field 'layoutTrip'");
        target.layoutTech = Utils.findRequiredView(source, R.id.layout_tech, "field 'layoutTech'");
        target.topBar = Utils.findRequiredViewAsType(source, R.id.top_bar, "field 'topBar'", ConstraintLayout.class);
        target.layoutOtherLimitations = Utils.findRequiredView(source, R.id.layout_other_limitations, "field 'layoutOtherLimitations'");
        view = Utils.findRequiredView(source, R.id.close_btn, "method 'onClose'");
        closeButton = view;
        // ButterKnife's debouncing listener keeps rapid repeated taps from calling onClose more
        // than once in a row.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClose();
            }
        });
    }

    @Override
    public void unbind() {
        CrashDetectionConditionsDialog target = this.target;
        // Throws if unbind has already run, since the first call clears target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.layoutDevices = null;
        target.layoutTrip = null;
        target.layoutTech = null;
        target.topBar = null;
        target.layoutOtherLimitations = null;

        // The anonymous listener holds the dialog as target, so removing it drops the button's
        // reference to the dialog.
        closeButton.setOnClickListener(null);
        closeButton = null;
    }
}
