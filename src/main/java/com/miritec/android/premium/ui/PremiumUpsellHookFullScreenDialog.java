/*
 * Full-screen upsell for crash detection. onCreate reads three optional metric names from the
 * arguments, logs the show metric and records an in-app impression. The layout's buttons are bound
 * with ButterKnife, and their taps go to the inherited handleLearnMore and handleFreeTrial.
 * purchaseFinished makes the free-trial button clickable again.
 */
package com.miritec.android.premium.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.belroria.android.friendlocator.R;
import com.miritec.android.core.models.gson.Features;
import com.miritec.android.shared.utils.Metrics;
import com.miritec.inappmessaging.InAppMessaging;

public class PremiumUpsellHookFullScreenDialog extends PremiumUpsellBaseDialog {

    public static final String BUNDLE_ARG_SHOW_METRIC = "BUNDLE_ARG_SHOW_METRIC";
    public static final String BUNDLE_ARG_LEFT_BUTTON_METRIC = "BUNDLE_ARG_LEFT_BUTTON_METRIC";
    public static final String BUNDLE_ARG_RIGHT_BUTTON_METRIC =
            "BUNDLE_ARG_RIGHT_BUTsTON_METRIC";

    public static PremiumUpsellHookFullScreenDialog newInstance(String showMetric,
            String leftButtonMetric, String rightButtonMetric) {
        PremiumUpsellHookFullScreenDialog dialog = new PremiumUpsellHookFullScreenDialog();
        dialog.setArguments(createBundle(showMetric, leftButtonMetric, rightButtonMetric));
        return dialog;
    }

    private static Bundle createBundle(String showMetric, String leftButtonMetric,
            String rightButtonMetric) {
        Bundle b = new Bundle();
        b.putString(BUNDLE_ARG_SHOW_METRIC, showMetric);
        b.putString(BUNDLE_ARG_LEFT_BUTTON_METRIC, leftButtonMetric);
        b.putString(BUNDLE_ARG_RIGHT_BUTTON_METRIC, rightButtonMetric);

        return b;
    }

    @BindView(R.id.btn_free_trial)
    TextView btnFreeTrial;

    @BindView(R.id.btn_learn_more)
    TextView btnLearnMore;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // These fields are declared in PremiumUpsellBaseDialog, and any of them may be null.
        showMetric = getArguments().getString(BUNDLE_ARG_SHOW_METRIC);
        leftButtonMetric = getArguments().getString(BUNDLE_ARG_LEFT_BUTTON_METRIC);
        rightButtonMetric = getArguments().getString(BUNDLE_ARG_RIGHT_BUTTON_METRIC);

        if (showMetric != null) {
            Metrics.logEvent(showMetric);
        }
        // Always reported as a DP impression in the crash-detection category, the same values
        // PremiumUpsellHookDialog derives for CRASH_DETECTION.
        InAppMessaging.logShown(getActivity(), true, "crash-detection");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View dialogView = inflater.inflate(R.layout.premium_upsell_hook_screen, container, true);
        // Binding has to come before the checks below, which use btnFreeTrial and btnLearnMore.
        ButterKnife.bind(this, dialogView);

        // Without a free trial, the free-trial button becomes the only button and reads learn
        // more, but taps on it still go to handleFreeTrial.
        if (!canShowFreeTrial()) {
            btnLearnMore.setVisibility(View.GONE);
            btnFreeTrial.setText(R.string.learn_more);
        } else if (Features.get(getContext(), "premiumNoCommitStatus") > 0) {
            btnFreeTrial.setText(R.string.subscribe);
        }
        return dialogView;
    }

    @OnClick(R.id.back_icon)
    void onClickClose() {
        dismiss();
    }

    @OnClick(R.id.btn_learn_more)
    void onClickLearnMore() {
        // Learn more always opens for the crash-detection promo type.
        handleLearnMore(PremiumUpsellHookDialog.PremiumPromoType.CRASH_DETECTION);
    }

    @OnClick(R.id.btn_free_trial)
    void onClickFreeTrial() {
        handleFreeTrial(btnFreeTrial);
    }

    @Override
    public void purchaseFinished(boolean success) {
        // Runs whether or not the purchase succeeded.
        btnFreeTrial.setClickable(true);
    }
}
