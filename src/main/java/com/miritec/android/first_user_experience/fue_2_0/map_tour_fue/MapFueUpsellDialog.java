/*
 * Full-screen premium upsell at the end of onboarding. The integer from Features for
 * "nativeFUEUpsell" picks the layout, header tier, metric names and billing plan. The free-trial
 * button builds a PremiumInAppBillingManager on first use and wires its callbacks to hide or
 * dismiss the dialog; lifecycle events and activity results are then forwarded to it until
 * destroy. A hidden flag, saved across recreation, keeps the window hidden on start. Both close
 * buttons and a completed purchase notify an optional dismiss listener.
 */
package com.miritec.android.first_user_experience.fue_2_0.map_tour_fue;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.belroria.android.friendlocator.R;
import com.miritec.android.circle.CirclesManager;
import com.miritec.android.core.models.gson.Circle;
import com.miritec.android.core.models.gson.Features;
import com.miritec.android.core.models.gson.PremiumStatus;
import com.miritec.android.premium.CheckoutPremium;
import com.miritec.android.premium.PremiumInAppBillingManager;
import com.miritec.android.premium.ui.PremiumUpsellFragment;
import com.miritec.android.shared.utils.MetricsApi;
import com.miritec.inappmessaging.InAppMessaging;
import com.miritec.utils360.units.LocaleUtils;

import java.util.Locale;

public class MapFueUpsellDialog extends DialogFragment {
	/**
	 * Bundle key for hidden; onCreate reads it back only when there is saved state, so otherwise
	 * hidden starts false.
	 */
	private final String hideDialogKey = "UPSELL_HIDE_DIALOG";
	private boolean hidden;
	private int variant;
	private String actionMetric;


	public interface UpsellDismissListener {
		void onDismissed();
	}

	@BindView(R.id.header_text) TextView headerText;
	@BindView(R.id.item_1) TextView bodyText1;
	@BindView(R.id.start_free_trial_btn) TextView startFreeTrialBtn;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			hidden = savedInstanceState.getBoolean(hideDialogKey);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View dialog;
		// Read here rather than in onCreate, so variant and actionMetric are only set once the
		// view exists; the click handlers rely on both.
		variant = Features.get(getContext(), "nativeFUEUpsell");
		if (variant == 3) {
			dialog = inflater.inflate(R.layout.map_fue_upsell_dialog_variant_3, container, true);
		} else if (variant == 4) {
			dialog = inflater.inflate(R.layout.map_fue_upsell_dialog_variant_4, container, true);
		} else {
			dialog = inflater.inflate(R.layout.map_fue_upsell_dialog, container, true);
		}
		ButterKnife.bind(this, dialog);

		final String upsellTitle = getString(R.string.upgrade_to_upsell);
		final String upsellPromoTier;
		final String metricEventKey;
		// Example: variant 3 gets its own layout, tier-2 billing, a yearly plan and the driver
		// metrics. Variant 1 gets the default layout, tier-1 billing, a monthly plan and the plus
		// metrics.
		if (variant > 2) {
			upsellPromoTier = getString(R.string.premium_driver_protect);
			metricEventKey = "fue-driverupsell-prompt-shown";
			actionMetric = "fue-driverupsell-prompt-action";
		} else {
			upsellPromoTier = getString(R.string.premium_promo_plus_tier);
			metricEventKey = "fue-plusupsell-prompt-shown";
			actionMetric = "fue-plusupsell-prompt-action";
		}
		// Replaces the literal %s in the title with the tier name instead of using format
		// arguments.
		headerText.setText(upsellTitle.replace("%s", upsellPromoTier));
		// When the default locale's country is not the US, the two driver layouts swap the first
		// body line for a different string.
		if ((variant == 3 || variant == 4) && !LocaleUtils.isSameCountry(Locale.US, Locale.getDefault())) {
			bodyText1.setText(R.string.prem_detail_driver_behavior_title);
		}

		MetricsApi.trackEvent(getContext(), metricEventKey);

		return dialog;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(resultCode, requestCode, data);
		// Results reach the billing manager only after checkout has created it; the window is
		// hidden after any result.
		if ( billingManager != null ) {
			billingManager.onActivityResultHandler(requestCode, resultCode, data);
		}
		getDialog().hide();
	}

	protected PremiumInAppBillingManager billingManager;

	private UpsellDismissListener listener;

	public void setListener(UpsellDismissListener listener) {
		this.listener = listener;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Saves hidden so onStart can hide the window again after recreation.
		outState.putBoolean( hideDialogKey, hidden );
		super.onSaveInstanceState(outState);
	}

	@OnClick
	void onClickCloseTop() {
		MetricsApi.trackEvent(getContext(), actionMetric, "action", "dismiss-x");
		dismissAndNotify();
	}

	@OnClick
	void onClickCloseBottom() {
		MetricsApi.trackEvent(getContext(), actionMetric, "action", "dismiss-no-thanks");
		dismissAndNotify();
	}

	/**
	 * Shared by both close buttons and purchase completion; the listener runs after dismiss and is
	 * skipped when none is set.
	 */
	private void dismissAndNotify() {
		dismiss();
		if (listener != null ) {
			listener.onDismissed();
		}
	}

	@OnClick
	void onClickFreeTrial() {
		MetricsApi.trackEvent(getContext(), actionMetric, "action", "click-trial");
		startCheckout(startFreeTrialBtn);

	}

	/**
	 * Checkout runs only when isNotPremium is true. Otherwise the premium screen opens and the
	 * dialog closes without notifying the listener.
	 */
	protected void startCheckout(final View button) {
		if (isNotPremium()) {
			InAppMessaging.setSuppressed(getActivity(), true);
			// The manager is built and wired only once; later taps reuse it and just call
			// startCheckout again.
			if (billingManager == null) {
				billingManager = new PremiumInAppBillingManager(this, CirclesManager.getInstance(getActivity()).getActiveCircle());
				if (variant > 2) {
					billingManager.setPremiumTier(PremiumInAppBillingManager.PremiumTier.TIER_2);
				} else {
					billingManager.setPremiumTier(PremiumInAppBillingManager.PremiumTier.TIER_1);
				}
				if (variant == 1) {
					billingManager.setPlanType(CheckoutPremium.PlanType.MONTH);
				} else {
					billingManager.setPlanType(CheckoutPremium.PlanType.YEAR);
				}
				billingManager.setIABListener(new PremiumInAppBillingManager.IABListener() {
					@Override
					public void premiumStatusUpdated(PremiumStatus premiumStatus) {
						hidden = true;
					}

					@Override
					public void purchaseCompleted() {
						getDialog().hide();
						dismissAndNotify();
						button.setClickable(true);
					}

					@Override
					public void purchaseCancelled() {
						button.setClickable(true);
						hidden = false;
					}
				});
				billingManager.init();
			}
			billingManager.startCheckout();
			// Disabled after checkout starts so repeat taps cannot start another;
			// purchaseCompleted and purchaseCancelled make it clickable again.
			button.setClickable(false);
		} else {
			PremiumUpsellFragment.start(getActivity(), true);
			dismiss();
		}
	}

	protected boolean isNotPremium() {
		Circle activeCircle = CirclesManager.getInstance(getActivity()).getActiveCircle();

		// Returns true only when an active circle exists and has an empty SKU id; with no active
		// circle it returns false, so the premium screen path is taken.
		return (activeCircle != null && TextUtils.isEmpty(activeCircle.getSkuId()));
	}

	@Override
	public void onStart() {
		super.onStart();

		if (hidden) {
			getDialog().hide();
		}
	}

	@Override
	public void onResume() {
		// Stretches the window to full width and height before super.onResume; the window's
		// attributes are WindowManager.LayoutParams, hence the cast back.
		ViewGroup.LayoutParams params = getDialog().getWindow().getAttributes();
		params.width = ViewGroup.LayoutParams.MATCH_PARENT;
		params.height = ViewGroup.LayoutParams.MATCH_PARENT;
		getDialog().getWindow().setAttributes((WindowManager.LayoutParams)params);
		super.onResume();
		if ( billingManager != null ) {
			billingManager.onResumeHandler();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		if ( billingManager != null ) {
			billingManager.onPauseHandler();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Destroyed and set to null so nothing is forwarded to it after the fragment is gone.
		if ( billingManager != null ) {
			billingManager.destroy();
			billingManager = null;
		}
	}
}
