/*
 * Full-screen upsell dialog for the driving-behavior report. newInstance packs three metric event
 * names into the arguments. onCreate reads them into fields inherited from
 * PremiumUpsellBaseDialog, logs the show event and records the display with InAppMessaging, and
 * onCreateView relabels the buttons by trial eligibility. The two buttons hand off to the base
 * class's handleLearnMore and handleFreeTrial, and purchaseFinished restores the trial button's
 * clickability when a purchase flow reports back.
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

public class PremiumDriverReportHookFullScreenDialog extends PremiumUpsellBaseDialog {
    public static final String BUNDLE_ARG_SHOW_METRIC = "BUNDLE_ARG_SHOW_METRIC";
    public static final String BUNDLE_ARG_LEFT_BUTTON_METRIC = "BUNDLE_ARG_LEFT_BUTTON_METRIC";
    public static final String BUNDLE_ARG_RIGHT_BUTTON_METRIC = "BUNDLE_ARG_RIGHT_BUTsTON_METRIC";

    public static final String DIALOG_TYPE_DP_REPORT = "dp-report-crash";

    @BindView(R.id.btn_free_trial)
    TextView btnFreeTrial;
    @BindView(R.id.btn_learn_more)
    TextView btnLearnMore;

    /**
     * Arguments travel in a Bundle so the framework can restore them when it re-creates the
     * dialog; any of the three names may be null.
     */
    public static PremiumDriverReportHookFullScreenDialog newInstance(String showMetric, String leftButtonMetric, String rightButtonMetric) {
        PremiumDriverReportHookFullScreenDialog dialog = new PremiumDriverReportHookFullScreenDialog();
        dialog.setArguments(createBundle(showMetric, leftButtonMetric, rightButtonMetric));
        return dialog;
    }

    private static Bundle createBundle(String showMetric, String leftButtonMetric, String rightButtonMetric) {
        Bundle out = new Bundle();
        out.putString(BUNDLE_ARG_SHOW_METRIC, showMetric);
        out.putString(BUNDLE_ARG_LEFT_BUTTON_METRIC, leftButtonMetric);
        out.putString(BUNDLE_ARG_RIGHT_BUTTON_METRIC, rightButtonMetric);
        out.putString("BUNDLE_ARG_RIGHT_BUTTON_METRIC", DIALOG_TYPE_DP_REPORT);
        return out;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Assumes construction through newInstance; without arguments getArguments() returns null
        // and these reads throw.
        showMetric = getArguments().getString(BUNDLE_ARG_SHOW_METRIC);
        leftButtonMetric = getArguments().getString(BUNDLE_ARG_LEFT_BUTTON_METRIC);
        rightButtonMetric = getArguments().getString(BUNDLE_ARG_RIGHT_BUTTON_METRIC);

        // The show metric is optional: a null name logs nothing, but the InAppMessaging call below
        // runs regardless.
        if (showMetric != null) {
            Metrics.logEvent(showMetric);
        }

        InAppMessaging.logShown(getActivity(), true, "driver-behavior");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.premium_drive_report_hook_screen, container, true);
        ButterKnife.bind(this, rootView);

        // Three label states: with no trial available, one button remains and reads learn more;
        // with a trial and a positive premiumNoCommitStatus value, the trial button reads
        // subscribe; otherwise both buttons keep their layout labels.
        if (!canShowFreeTrial()) {
            btnLearnMore.setVisibility(View.GONE);
            btnFreeTrial.setText(R.string.learn_more);
        } else if (Features.get(getContext(), "premiumNoCommitStatus") > 0) {
            btnFreeTrial.setText(R.string.subscribe);
        }

        return rootView;
    }

    @OnClick (R.id.back_icon)
    void onClickClose() {
        dismiss();
    }

    @OnClick (R.id.btn_learn_more)
    void onClickLearnMore() {
        handleLearnMore(PremiumUpsellHookDialog.PremiumPromoType.DRIVING_BEHAVIOR);
    }

    @OnClick (R.id.btn_free_trial)
    void onClickFreeTrial() {
        handleFreeTrial(btnFreeTrial);
    }

    /**
     * The success flag is ignored, so the button becomes clickable again after both completed and
     * failed purchases.
     */
    @Override
    public void purchaseFinished(boolean success) {
        btnFreeTrial.setClickable(true);
    }

}
