/*
 * Looks up the five views MapTourUpsellDialog uses by id and assigns them to its fields. It fails
 * if any id is missing or has the wrong type.
 */
package com.miritec.koko.base_ui.dialogs;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.miritec.koko.R;

public class MapTourUpsellDialog_ViewBinding implements Unbinder {

    private MapTourUpsellDialog target;

    /**
     * Searches the dialog itself, so setupViews must have inflated a layout before this
     * constructor runs.
     */
    public MapTourUpsellDialog_ViewBinding(MapTourUpsellDialog target) {
        this(target, target);
    }

    public MapTourUpsellDialog_ViewBinding(MapTourUpsellDialog target, View sourceView) {
        this.target = target;

        target.dismissBottom  = Utils.findRequiredViewAsType(sourceView, R.id.dismiss_bottom, "field 'dismissBottom'",  TextView.class);
        target.dismissTop     = Utils.findRequiredViewAsType(sourceView, R.id.dismiss_top, "field 'dismissTop'", ImageView.class);
        target.headerText     = Utils.findRequiredViewAsType(sourceView, R.id.header_text, "field 'headerText'", TextView.class);
        target.startTrialBtn  = Utils.findRequiredViewAsType(sourceView, R.id.start_free_trial_btn, "field 'startTrialBtn'", Button.class);
        target.bodyText1      = Utils.findRequiredViewAsType(sourceView, R.id.item_1, "field 'bodyText1'", TextView.class);

    }

    /**
     * Drops only the reference to the dialog. The dialog's view fields stay assigned.
     */
    @Override
    public void unbind() {
        target = null;
    }
}
