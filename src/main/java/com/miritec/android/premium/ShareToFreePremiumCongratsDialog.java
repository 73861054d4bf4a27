package com.miritec.android.premium;

import android.content.Context;
import android.os.Bundle;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.miritec.android.circle.CirclesManager;
import com.miritec.android.core.models.gson.Circle;
import com.miritec.android.premium.ui.PremiumFragment;
import com.miritec.android.premium.ui.PremiumUpsellFragment;
import com.miritec.android.shared.base.BaseShareDialogFragment;
import com.miritec.android.shared.base.MainFragmentActivity;
import com.miritec.android.shared.ui.MainMapActivity;
import com.miritec.android.shared.utils.AppUtils;
import com.miritec.android.shared.utils.Metrics;
import com.miritec.inapppurchase.R;

/**
 * A congratulations dialog shown after the user earns free premium by sharing the app. It is built
 * on BaseShareDialogFragment, which takes its illustration, texts and id from the overrides below.
 * It can be opened through MainMapActivity from a Context, or shown directly on a
 * FragmentActivity. The action button sends the user to the premium details page if the active
 * circle is already premium, and to the upsell page if not. The dialog then closes.
 */
public class ShareToFreePremiumCongratsDialog extends BaseShareDialogFragment {

    public static final String TAG = "ShareFreePremiumCongratsDialog";
    /**
     * Returned by getDialogId; the tag passed to show() in start is a different string.
     */
    private static final String ID = "share_to_free_premium_congrats_dialog_fragment";

    /**
     * Needs only a Context and lets MainMapActivity show the dialog, while start needs a
     * FragmentActivity and shows it at once.
     */
    public static void startFromLaunch(Context context) {
        MainMapActivity.startDialog(context, ShareToFreePremiumCongratsDialog.class);
    }
    
    public static void start(FragmentActivity activity) {
        new ShareToFreePremiumCongratsDialog().show(activity.getSupportFragmentManager(), "share_to_free_premium_congrats_dialog");
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Logged on every onCreate, including when the fragment is recreated.
        Metrics.logEvent("share_app-free_premium-congrats-view");
    }

    @Override
    public int getIllustrationImageBackgroundColor() {
        // The color comes from the in-app purchase module's resources, while the texts and the
        // icon come from the app's resources.
        return getActivity().getResources().getColor(R.color.grape_primary);
    }

    @Override
    public int getIllustrationImageMinWidth() {
        // 292 by 192 dp, converted to pixels for the device's screen density.
        return AppUtils.dpToPx(getActivity(), 292);
    }

    @Override
    public int getIllustrationImageMinHeight() {
        return AppUtils.dpToPx(getActivity(), 192);
    }

    @Override
    public String getTitleText() {
        return getActivity().getString(com.belroria.android.friendlocator.R.string.share_life360_to_get_premium_contrats_text_title);
    }

    @Override
    public String getBodyText() {
        return getActivity().getString(com.belroria.android.friendlocator.R.string.share_life360_to_get_premium_congrats_text_body);
    }

    @Override
    public String getButtonText() {
        return getActivity().getString(com.belroria.android.friendlocator.R.string.share_life360_to_get_premium_congrats_text_button);
    }

    @Override
    public void onActionButtonClick() {
        Metrics.logEvent("share_app-free_premium-congrats-button_click");

        // check if circle is already premium
        Circle circle = CirclesManager.getInstance(getActivity()).getActiveCircle();
        // With no active circle, show an error toast and close without navigating.
        if (circle == null) {
            Toast.makeText(getActivity(), com.belroria.android.friendlocator.R.string.error_loading_alert, Toast.LENGTH_LONG).show();
            dismiss();
            return;
        }

        if (circle.isPremium()) {
            // circle is already premium, go to premium detail page
            MainFragmentActivity.start(getActivity(), PremiumFragment.class, null);
        } else {
            // circle is not premium yet, go to upsell page
            PremiumUpsellFragment.start(getActivity(), true);
        }

        // Closes the dialog once either destination has been opened.
        dismiss();
    }

    @Override
    public String getDialogId() {
        return ID;
    }

    @Override
    public int getIllustrationImageResource() {
        return com.belroria.android.friendlocator.R.drawable.premium_icon;
    }
}
