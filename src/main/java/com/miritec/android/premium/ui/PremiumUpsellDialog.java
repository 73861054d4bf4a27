/*
 * A fragment dialog that promotes premium for one kind of driving event, chosen by the
 * DriveEventType passed to newInstance. The factory packs the type and the analytics event names
 * into the argument bundle. onCreate reads them back into the base dialog's fields, logs the show
 * event and records the in-app message as shown. onCreateView then picks the title, text, icon and
 * background colour for that type and sets up the two buttons. Button and close-icon taps arrive
 * through the ButterKnife binding and go to the base dialog's learn-more and free-trial handlers
 * or to dismiss.
 */
package com.miritec.android.premium.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.belroria.android.friendlocator.R;
import com.miritec.android.core.models.gson.Features;
import com.miritec.android.map.profile_v2.DriveEventType;
import com.miritec.android.shared.utils.AndroidUtils;
import com.miritec.android.shared.utils.Metrics;
import com.miritec.inappmessaging.InAppMessaging;
import com.miritec.utils360.units.UnitConverter;
import com.miritec.utils360.error_handling.Preconditions;

public class PremiumUpsellDialog extends PremiumUpsellBaseDialog {

  public static final String BUNDLE_ARG_DRIVE_TYPE = "BUNDLE_ARG_DRIVE_TYPE";
  public static final String BUNDLE_ARG_SHOW_METRIC = "BUNDLE_ARG_SHOW_METRIC";
  public static final String BUNDLE_ARG_LEFT_BUTTON_METRIC = "BUNDLE_ARG_LEFT_BUTTON_METRIC";
  public static final String BUNDLE_ARG_RIGHT_BUTTON_METRIC = "BUNDLE_ARG_RIGHT_BUTTON_METRIC";
  public static final String DIALOG_TYPE_DP_DETAILS = "dp-details-incidents";

  /**
   * Restored from the arguments in onCreate and read by both setMetricValue and onCreateView, so
   * neither may run before onCreate.
   */
  private DriveEventType driveType;

  @OnClick(R.id.btn_learn_more) void onClickLearnMore() {
    handleLearnMore(PremiumUpsellHookDialog.PremiumPromoType.DRIVING_BEHAVIOR);
  }

  @OnClick(R.id.btn_free_trial) void onClickFreeTrial() {
    handleFreeTrial(btnFreeTrial);
  }

  @BindView(R.id.btn_free_trial) TextView btnFreeTrial;
  @BindView(R.id.btn_learn_more) TextView btnLearnMore;
  @BindView(R.id.icon) ImageView imgIcon;
  @BindView(R.id.text_title) TextView textTitle;
  @BindView(R.id.text_message) TextView textMessage;
  @BindView(R.id.dialog_main) LinearLayout layout;

  public static PremiumUpsellDialog newInstance(DriveEventType driveType, String showMetric,
      String leftButtonMetric, String rightButtonMetric) {
    // The null check is needed because createBundle calls name() on the type, and onCreate later
    // turns that name back into the enum.
    Preconditions.checkArgument(driveType != null);
    PremiumUpsellDialog fragment = new PremiumUpsellDialog();
    fragment.setArguments(createBundle(driveType, showMetric, leftButtonMetric, rightButtonMetric));
    return fragment;
  }

  private static Bundle createBundle(DriveEventType driveType, String showMetric,
      String leftButtonMetric, String rightButtonMetric) {
    Bundle bundle = new Bundle();
    // Stored as the constant's name so it fits in the Bundle; onCreate parses it with
    // DriveEventType.valueOf, which throws if the name matches no constant.
    bundle.putString(BUNDLE_ARG_DRIVE_TYPE, driveType.name());
    bundle.putString(BUNDLE_ARG_SHOW_METRIC, showMetric);
    bundle.putString(BUNDLE_ARG_LEFT_BUTTON_METRIC, leftButtonMetric);
    bundle.putString(BUNDLE_ARG_RIGHT_BUTTON_METRIC, rightButtonMetric);
    // The right-button metric is replaced by the dialog type.
    bundle.putString(BUNDLE_ARG_RIGHT_BUTTON_METRIC, DIALOG_TYPE_DP_DETAILS);

    return bundle;
  }


  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    driveType = DriveEventType.valueOf(getArguments().getString(BUNDLE_ARG_DRIVE_TYPE));
    showMetric = getArguments().getString(BUNDLE_ARG_SHOW_METRIC);
    leftButtonMetric = getArguments().getString(BUNDLE_ARG_LEFT_BUTTON_METRIC);
    rightButtonMetric = getArguments().getString(BUNDLE_ARG_RIGHT_BUTTON_METRIC);

    // The key is fixed, so only metricValue decides which logEvent form runs. For example,
    // HARD_BRAKING with a show metric set gives logEvent(showMetric, "page", "brake").
    // setMetricValue leaves metricValue unchanged for other types, and when it is null only the
    // event name is logged.
    metricKey = "page";
    setMetricValue();
    if (showMetric != null) {
      if (metricValue != null && metricKey != null) {
        Metrics.logEvent(showMetric, metricKey, metricValue);
      } else {
        Metrics.logEvent(showMetric);
      }
    }
    InAppMessaging.logShown(getActivity(), true, "driver-behavior");
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.premium_upsell_dialog, container, true);
    ButterKnife.bind(this,view);

    // Only the four event types below fill these in; any other type leaves the ids at 0 and the
    // description empty.
    int titleId = 0;
    int iconId = 0;
    int colorId = 0;
    String description = "";

    switch (driveType) {
      case HARD_BRAKING:
        titleId = R.string.hard_braking;
        description = getContext().getString(R.string.hard_braking_details);
        iconId = R.drawable.prem_brake_icon;
        colorId = R.color.text_watermelon_600;
        break;
      case RAPID_ACCELERATION:
        titleId = R.string.rapid_accel;
        description = getContext().getString(R.string.rapid_acceleration_details);
        iconId = R.drawable.prem_accel_icon;
        colorId = R.color.text_kiwi_600;
        break;
      case DISTRACTED:
        titleId = R.string.phone_usage;
        description = getContext().getString(R.string.phone_usage_explanation);
        iconId = R.drawable.prem_phone_icon;
        colorId = R.color.text_kale_600;
        break;
      case SPEEDING:
        titleId = R.string.high_speed;
        // The fixed speed is formatted in the user's units and upper-cased, then substituted into
        // the details string's format placeholder.
        String speed = UnitConverter.formatSpeedTruncated(getContext(), 80.0).toUpperCase();
        description = String.format(getContext().getString(R.string.high_speed_details), speed);
        iconId = R.drawable.prem_speed_icon;
        colorId = R.color.text_mango_600;
        break;
    }

    textTitle.setText(titleId);
    textMessage.setText(description);
    imgIcon.setImageDrawable(ResourcesCompat.getDrawable(getResources(),iconId,null));

    AndroidUtils.setViewBackgroundColor(getResources(),layout, colorId);

    // Without a free trial, the learn-more button is hidden and the trial button takes the
    // learn-more label, though its tap still goes to handleFreeTrial. With a trial available, a
    // positive premiumNoCommitStatus feature value relabels the button as subscribe.
    if (!canShowFreeTrial()) {
      btnLearnMore.setVisibility(View.GONE);
      btnFreeTrial.setText(R.string.learn_more);
    } else {
      if (Features.get(getContext(),"premiumNoCommitStatus")>0)
        btnFreeTrial.setText(R.string.subscribe);
    }
    return view;
  }

  /**
   * Maps the event type to the short value logged with the "page" key in onCreate.
   */
  private void setMetricValue() {
    switch (driveType) {
      case HARD_BRAKING:
        metricValue = "brake";
        break;
      case RAPID_ACCELERATION:
        metricValue = "accel";
        break;
      case DISTRACTED:
        metricValue = "phone";
        break;
      case SPEEDING:
        metricValue = "speed";
        break;
    }
  }

  @OnClick(R.id.back_icon) void onClickClose() {
    dismiss();
  }

  /**
   * Makes the free trial button clickable again when a purchase flow ends, whether or not it
   * succeeded.
   */
  @Override
  public void purchaseFinished(boolean success){
    btnFreeTrial.setClickable(true);
  }

}
