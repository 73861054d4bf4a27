/*
 * Shows a share-style dialog promoting place alerts, opened through the main map activity, with
 * its title, body, button label and illustration supplied by the overrides below. Tapping the
 * button logs a metric and then either opens the place editor for the active circle, when that
 * circle allows another place, or shows a premium upsell dialog; this dialog dismisses itself in
 * both cases.
 */
package com.miritec.android.places;

import android.content.Context;
import android.os.Bundle;

import com.miritec.android.circle.CirclesManager;
import com.miritec.android.premium.ui.PremiumUpsellHookDialog;
import com.miritec.android.shared.base.BaseShareDialogFragment;
import com.miritec.android.shared.ui.MainMapActivity;
import com.miritec.android.shared.utils.Metrics;
import com.miritec.inapppurchase.R;

public class AddPlaceDialogFragment extends BaseShareDialogFragment {

    /**
     * Created on the first refused tap and kept for this fragment's lifetime, so repeated taps
     * reuse one upsell instance.
     */
    private PremiumUpsellHookDialog upsellDialog = null;

    public static void show(Context context) {
        MainMapActivity.startDialog(context, AddPlaceDialogFragment.class);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Metrics.logEvent("add_place_dialog-view");
    }

    @Override
    public String getTitleText() {
        return getActivity().getString(R.string.place_alerts);
    }

    @Override
    public String getBodyText() {
        return getActivity().getString(com.belroria.android.friendlocator.R.string.add_place_dialog_text_body);
    }

    @Override
    public String getButtonText() {
        return getActivity().getString(com.belroria.android.friendlocator.R.string.add_place);
    }

    @Override
    public void onActionButtonClick() {
        Metrics.logEvent("add_place_dialog_button-click");
        if(CirclesManager.getInstance(getActivity()).getActiveCircle().canAddPlace(getActivity())) {
            PlaceEditActivity.startWithPlace(getActivity(), 0, null,
                    CirclesManager.getInstance(getActivity()).getActiveCircleId(), false);
        } else {
            if (upsellDialog == null) {
                upsellDialog = PremiumUpsellHookDialog.newInstance(PremiumUpsellHookDialog.PremiumPromoType.PLACES,
                        "places-deeplink-premium-show",
                        "places-deeplink-premium-click",
                        "places-deeplink-premium-click-trial");
            }
            // The isAdded check stops the same upsell fragment from being shown again while it is
            // still attached, which the fragment manager would reject.
            if (!upsellDialog.isAdded()) {
                upsellDialog.show(getActivity().getSupportFragmentManager(), "PremiumUpsellHookDialog");
            }
        }
        // The upsell sits in the activity's fragment manager rather than this dialog's, so
        // dismissing here leaves it on screen.
        dismiss();
    }

    @Override
    public String getDialogId() {
        return "add_places_dialog_fragment";
    }

    @Override
    public int getIllustrationImageResource() {
        return com.belroria.android.friendlocator.R.drawable.places_share;
    }
}
