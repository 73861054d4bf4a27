/*
 * A premium promotion dialog for driving behaviour in general, with no per-event content.
 * newInstance stores the three analytics event names in the arguments. onCreate copies them into
 * the base dialog's fields, logs the show event if one was given and records the in-app message as
 * shown. onCreateView inflates a fixed layout and sets up the buttons, and taps reach the
 * learn-more, free-trial and close methods through the ButterKnife binding.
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

public class PremiumUpsellDrivingDialog extends PremiumUpsellBaseDialog {

  public static final String BUNDLE_ARG_SHOW_METRIC = "BUNDLE_ARG_SHOW_METRIC";
  public static final String BUNDLE_ARG_LEFT_BUTTON_METRIC = "BUNDLE_ARG_LEFT_BUTTON_METRIC";
  public static final String BUNDLE_ARG_RIGHT_BUTTON_METRIC = "BUNDLE_ARG_RIGHT_BUTTON_METRIC";
  public static final String DIALOG_TYPE_DP_DETAILS = "dp-details-incidents";

  @OnClick(R.id.btn_learn_more) void onClickLearnMore() {
    handleLearnMore(PremiumUpsellHookDialog.PremiumPromoType.DRIVING_BEHAVIOR);
  }

  @OnClick(R.id.btn_free_trial) void onClickFreeTrial() {
    handleFreeTrial(btnFreeTrial);
  }

  @BindView(R.id.btn_free_trial) TextView btnFreeTrial;
  @BindView(R.id.btn_learn_more) TextView btnLearnMore;

  /**
   * Any of the metric names may be null; here only a null show metric changes behaviour, by
   * skipping the show event.
   */
  public static PremiumUpsellDrivingDialog newInstance(String showMetric,
                                               String leftButtonMetric, String rightButtonMetric) {
    PremiumUpsellDrivingDialog fragment = new PremiumUpsellDrivingDialog();
    fragment.setArguments(createBundle(showMetric, leftButtonMetric, rightButtonMetric));
    return fragment;
  }

  private static Bundle createBundle(String showMetric,
                                     String leftButtonMetric, String rightButtonMetric) {
    Bundle bundle = new Bundle();
    bundle.putString(BUNDLE_ARG_SHOW_METRIC, showMetric);
    bundle.putString(BUNDLE_ARG_LEFT_BUTTON_METRIC, leftButtonMetric);
    bundle.putString(BUNDLE_ARG_RIGHT_BUTTON_METRIC, rightButtonMetric);
    // The right-button metric is replaced by the dialog type.
    bundle.putString(BUNDLE_ARG_RIGHT_BUTTON_METRIC, DIALOG_TYPE_DP_DETAILS);
    return bundle;
  }


  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // These fields belong to the base dialog. Fragment arguments survive recreation, so reading
    // them on each onCreate restores the values.
    showMetric = getArguments().getString(BUNDLE_ARG_SHOW_METRIC);
    leftButtonMetric = getArguments().getString(BUNDLE_ARG_LEFT_BUTTON_METRIC);
    rightButtonMetric = getArguments().getString(BUNDLE_ARG_RIGHT_BUTTON_METRIC);

    // Unlike PremiumUpsellDialog, no key and value pair is logged with the event.
    if (showMetric != null) {
      Metrics.logEvent(showMetric);
    }
    InAppMessaging.logShown(getActivity(), true, "driver-behavior");
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.premium_upsell_driving_dialog, container, true);
    ButterKnife.bind(this,view);

    // This follows the same button rule as the per-event dialog. With no trial available,
    // learn-more is hidden and the trial button is relabelled. With a trial, a positive
    // premiumNoCommitStatus feature value relabels it as subscribe.
    if (!canShowFreeTrial()) {
      btnLearnMore.setVisibility(View.GONE);
      btnFreeTrial.setText(R.string.learn_more);
    } else {
      if (Features.get(getContext(),"premiumNoCommitStatus")>0)
        btnFreeTrial.setText(R.string.subscribe);
    }
    return view;
  }


  @OnClick(R.id.back_icon) void onClickClose() {
    dismiss();
  }
}
