/*
 * Shows the love-and-care variant of the emergency contacts promo dialog, with its own title,
 * illustration and text and an add button. Each creation logs a view metric. The button logs a
 * click metric, opens HelpAlertActivity and closes the dialog.
 */
package com.miritec.android.emergency_contacts;

import android.os.Bundle;

import com.belroria.android.friendlocator.R;
import com.miritec.android.emergency_contacts.ui.HelpAlertActivity;
import com.miritec.android.shared.base.BasePromoDialogFragment;
import com.miritec.android.shared.utils.Metrics;

public class LoveAndCareDialogFragment extends BasePromoDialogFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Metrics.logEvent("emergency-contacts-dialog-love-view");
    }

    @Override
    public String getTitleText() {
        return this.getString(R.string.emergency_contacts_title_love_and_care);
    }

    @Override
    public int getIllustrationImageResource() {
        return R.drawable.image_ec_love_and_care;
    }

    @Override
    public String getBodyText() {
        return this.getString(R.string.emergency_contacts_message_love_and_care);
    }

    @Override
    public String getButtonText() {
        return this.getString(R.string.emergency_contacts_add);
    }

    @Override
    public void onActionButtonClick() {
        Metrics.logEvent("emergency-contacts-dialog-love-add-button-click");

        // The activity is started from the host activity before this dialog is dismissed.
        HelpAlertActivity.launchWithTransition(this.getActivity());

        this.dismiss();
    }

    @Override
    public String getDialogId() {
        // Identifies this variant; the fear-and-prep and feature-focus dialogs return different
        // ids.
        return "ec_experiment_A_dialog_fragment";
    }

}
