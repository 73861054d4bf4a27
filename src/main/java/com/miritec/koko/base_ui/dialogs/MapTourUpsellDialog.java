/*
 * Shows an upsell dialog whose layout and header text depend on a feature value read once at
 * construction. The constructor inflates one of two layouts and binds the views.
 * onAttachedToWindow fills in the header and, in one case, replaces the first body line. Callers
 * attach dismiss and start-trial handlers afterwards through the two setters, and isDismissable
 * always reports false.
 */
package com.miritec.koko.base_ui.dialogs;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.miritec.android.core.models.gson.Features;
import com.miritec.koko.R;
import com.miritec.kokocore.base_ui.BaseDialogView;
import com.miritec.utils360.units.LocaleUtils;

import java.util.Locale;

public class MapTourUpsellDialog extends BaseDialogView {

    /**
     * Read once in setupViews and reused in onAttachedToWindow, so the layout and the text follow
     * the same variant.
     */
    private int upsellVariant;

    @BindView(R.id.dismiss_bottom)
    TextView dismissBottom;

    @BindView(R.id.dismiss_top)
    ImageView dismissTop;

    @BindView(R.id.header_text)
    TextView headerText;

    @BindView(R.id.start_free_trial_btn)
    Button startTrialBtn;

    @BindView(R.id.item_1)
    TextView bodyText1;

    public MapTourUpsellDialog(Context context) {
        super(context);
        setupViews();
    }

    private void setupViews() {
        // Values above 2 select the var4 layout. Values of 2 or less, including 0, use the default
        // layout.
        upsellVariant = Features.get(getContext(), "nativeFUEUpsell");
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (upsellVariant > 2) {   // variants 3 and up use the var4 layout
            inflater.inflate(R.layout.map_tour_upsell_dialog_var4, this);
        } else {
            inflater.inflate(R.layout.map_tour_upsell_dialog, this);
        }
        // Binding has to follow inflation, since the bound ids exist only in the inflated layout.
        // Both layouts must contain all five ids.
        ButterKnife.bind(this);
        // Removes any click listener on the dialog's root view.
        setOnClickListener(null);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        String headerString;
        // Example: variant 3 on a device whose default locale is outside the US names the
        // driver-protect tier in the header and swaps the first body line for the driver behavior
        // title. Variant 1 names the plus tier and leaves the body as inflated.
        if (upsellVariant > 2) {
            headerString = getContext().getString(R.string.upgrade_to_upsell,
                getContext().getString(R.string.premium_driver_protect));
            if(!LocaleUtils.isSameCountry(Locale.US,Locale.getDefault())) {
                bodyText1.setText(R.string.prem_detail_driver_behavior_title);
            }
        } else {
            headerString = getContext().getString(R.string.upgrade_to_upsell,
                getContext().getString(R.string.premium_promo_plus_tier));
        }
        headerText.setText(headerString);
    }

    /**
     * The first argument handles the top close icon and the second the bottom dismiss text.
     * Callers may pass the same listener for both.
     */
    public void setDismissListeners(View.OnClickListener clickListener, View.OnClickListener clickListener2) {
        dismissBottom.setOnClickListener(clickListener2);
        dismissTop.setOnClickListener(clickListener);
    }

    public void setStartTrialListener(View.OnClickListener listener) {
        startTrialBtn.setOnClickListener(listener);
    }

    /**
     * Returns false whatever the variant.
     */
    @Override
    public boolean isDismissable() {
        return false;
    }
}
