/*
 * Shows an upsell dialog for a driving-related premium promo and can start a TIER_2 purchase from
 * inside it. newInstance packs the promo type and three analytics event names into the arguments.
 * onCreate reads them back and logs the show event. onCreateView picks the background, bubble,
 * texts and colors from the promo type and the "driverHooksVariant" feature value. When the active
 * circle has no SKU id, it shows a learn-more button and a free-trial button; otherwise it shows
 * only learn-more. The first free-trial tap creates a PremiumInAppBillingManager, and from then on
 * the fragment forwards activity results, resume, pause and destroy to it.
 */
package com.miritec.android.premium.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belroria.android.friendlocator.R;
import com.miritec.android.circle.CirclesManager;
import com.miritec.android.core.models.gson.Features;
import com.miritec.android.core.models.gson.PremiumStatus;
import com.miritec.android.premium.PremiumInAppBillingManager;
import com.miritec.android.shared.utils.Analytics;
import com.miritec.android.shared.utils.AndroidUtils;
import com.miritec.android.shared.utils.Logger;

public class PremiumUpsellHookDialogV2 extends PremiumDialogFragment
{
	public static final String TAG = "PremiumUpsellHookDialogV2";
	public static final String BUNDLE_ARG_PROMO_TYPE = "BUNDLE_ARG_PROMO_TYPE";
	public static final String BUNDLE_ARG_SHOW_METRIC = "BUNDLE_ARG_SHOW_METRIC";
	public static final String BUNDLE_ARG_LEFT_BUTTON_METRIC = "BUNDLE_ARG_LEFT_BUTTON_METRIC";
	public static final String BUNDLE_ARG_RIGHT_BUTTON_METRIC = "BUNDLE_ARG_RIGHT_BUTTON_METRIC";
	private static final String ID = TAG;

	/**
	 * Rebuilt in onCreate from the enum name in the arguments; only DRIVING_BEHAVIOR and
	 * CRASH_DETECTION have a layout.
	 */
	private PremiumUpsellHookDialog.PremiumPromoType mPromoType;
	/**
	 * These three hold analytics event names. A null name means that event is not logged.
	 */
	protected String mShowMetric;
	protected String mLeftButtonMetric;
	protected String mRightButtonMetric;
	/**
	 * Created on the first free-trial tap and set back to null in onDestroy; each lifecycle
	 * forward checks for null first.
	 */
	private PremiumInAppBillingManager mPremiumInAppBillingManager;
	/**
	 * Read only when the billing manager is created, so it must be set before the first free-trial
	 * tap to replace the default listener.
	 */
	private PremiumInAppBillingManager.IABListener mCustomIabListener;

	public static PremiumUpsellHookDialogV2 newInstance(PremiumUpsellHookDialog.PremiumPromoType promoType,
														String showMetric,
														String leftButtonMetric,
														String rightButtonMetric)
	{
		PremiumUpsellHookDialogV2 fragment = new PremiumUpsellHookDialogV2();
		fragment.setArguments(createBundle(promoType, showMetric, leftButtonMetric, rightButtonMetric));
		return fragment;
	}

	private static Bundle createBundle(PremiumUpsellHookDialog.PremiumPromoType promoType,
									   String showMetric,
									   String leftButtonMetric,
									   String rightButtonMetric)
	{
		Bundle bundle = new Bundle();
		// promoType must be non-null, because name() on null throws NullPointerException.
		bundle.putString(BUNDLE_ARG_PROMO_TYPE, promoType.name());
		bundle.putString(BUNDLE_ARG_SHOW_METRIC, showMetric);
		bundle.putString(BUNDLE_ARG_LEFT_BUTTON_METRIC, leftButtonMetric);
		bundle.putString(BUNDLE_ARG_RIGHT_BUTTON_METRIC, rightButtonMetric);
		return bundle;
	}

	@Override
	public String getDialogId()
	{
		return ID;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		String promoTypeName = getArguments().getString(BUNDLE_ARG_PROMO_TYPE);
		// valueOf throws if the name is missing or unknown; newInstance always stores one.
		mPromoType = PremiumUpsellHookDialog.PremiumPromoType.valueOf(promoTypeName);
		mShowMetric = getArguments().getString(BUNDLE_ARG_SHOW_METRIC);
		mLeftButtonMetric = getArguments().getString(BUNDLE_ARG_LEFT_BUTTON_METRIC);
		mRightButtonMetric = getArguments().getString(BUNDLE_ARG_RIGHT_BUTTON_METRIC);

		// onCreate runs again whenever the fragment is recreated, and each run logs the show
		// event.
		if (mShowMetric != null)
		{
			Analytics.logEvent(mShowMetric);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View root = inflater.inflate(R.layout.premium_upsell_hook_dialog_v2, container, true);

		// Zero means unset; only the two handled promo cases assign real resource ids.
		int backgroundResourceId = 0;
		int tierTextResourceId = 0;
		int titleTextResourceId = 0;
		int bodyTextResourceId = 0;
		int learnMoreButtonColor = 0;
		int freeTierColor = 0;

		switch (mPromoType)
		{
			case DRIVING_BEHAVIOR:
			{
				// A feature value of 2 selects the full hook image, and any other value, such as
				// 1, selects the _bg drawable.
				if (Features.get(getActivity(), "driverHooksVariant") == 2)
				{
					backgroundResourceId = R.drawable.hook_driver_behavior;
				}
				else
				{
					backgroundResourceId = R.drawable.hook_driver_behavior_bg;
				}

				root.findViewById(R.id.premium_hook_driver_behavior_bubble).setVisibility(View.VISIBLE);

				// In variant 2 the three event labels get warm orange-to-red tints; the text and
				// color resources are the same in both branches.
				if (Features.get(getActivity(), "driverHooksVariant") == 2)
				{
					((TextView) root.findViewById(R.id.phone_usage_text)).setTextColor(Color.rgb(255, 173, 112));
					((TextView) root.findViewById(R.id.hard_breaking_text)).setTextColor(Color.rgb(255, 118, 112));
					((TextView) root.findViewById(R.id.rapid_accel_text)).setTextColor(Color.rgb(255, 148, 112));
					tierTextResourceId = R.string.life360_driving_analysis;
					titleTextResourceId = R.string.keep_your_family_safe_on_the_road;
					bodyTextResourceId = R.string.get_notified_about_driving_events;
					learnMoreButtonColor = R.color.text_kiwi_600;
					freeTierColor = R.color.main_kiwi_500;
				}
				else
				{
					tierTextResourceId = R.string.life360_driving_analysis;
					titleTextResourceId = R.string.keep_your_family_safe_on_the_road;
					bodyTextResourceId = R.string.get_notified_about_driving_events;
					learnMoreButtonColor = R.color.text_kiwi_600;
					freeTierColor = R.color.main_kiwi_500;
				}
				break;
			}
			case CRASH_DETECTION:
			{
				if (Features.get(getActivity(), "driverHooksVariant") == 2)
				{
					backgroundResourceId = R.drawable.hook_crash_detection;
				}
				else
				{
					backgroundResourceId = R.drawable.hook_crash_detection_bg;
				}
				tierTextResourceId = R.string.life360_crash_detection;
				titleTextResourceId = R.string.you_cant_always_be_there;
				bodyTextResourceId = R.string.when_life360_detects_a_crash;
				learnMoreButtonColor = R.color.text_kiwi_600;
				freeTierColor = R.color.main_kiwi_500;

				// Each promo makes only its own bubble visible, so the other bubble keeps its
				// layout visibility.
				root.findViewById(R.id.premium_hook_crash_detection_bubble).setVisibility(View.VISIBLE);
				break;
			}
			default:
			{
				Logger.d(TAG, "Unsupported PremiumPromoType: " + mPromoType);
				break;
			}
		}

		root.findViewById(R.id.hook_image_background).setBackgroundResource(backgroundResourceId);

		TextView tierTextView = ((TextView) root.findViewById(R.id.tier_text));
		tierTextView.setText(tierTextResourceId);
		// freeTierColor is a color resource id; it colors the tier label here and, in the
		// free-trial case, also the right button.
		tierTextView.setTextColor(getResources().getColor(freeTierColor));

		TextView textView = (TextView) root.findViewById(R.id.title_text);
		textView.setText(titleTextResourceId);

		textView = (TextView) root.findViewById(R.id.body_text);
		textView.setText(bodyTextResourceId);

		View leftButtonOnlyLayout = root.findViewById(com.google.android.gms.R.id.button);
		View twoButtonsLayout = root.findViewById(R.id.buttons_layout);
		// The free-trial pair replaces the single learn-more button, and the hidden one is set to
		// GONE so it takes no space.
		if (canShowFreeTrial())
		{
			leftButtonOnlyLayout.setVisibility(View.GONE);
			twoButtonsLayout.setVisibility(View.VISIBLE);

			View button = root.findViewById(R.id.left_button);
			AndroidUtils.setViewBackgroundColor(getResources(), button, learnMoreButtonColor);
			setLearnMoreButton(button);

			button = root.findViewById(R.id.right_button);
			AndroidUtils.setViewBackgroundColor(getResources(), button, freeTierColor);
			setFreeTrialButton(button);
		}
		else
		{
			leftButtonOnlyLayout.setVisibility(View.VISIBLE);
			twoButtonsLayout.setVisibility(View.GONE);

			setLearnMoreButton(leftButtonOnlyLayout);
		}

		return root;
	}

	private boolean canShowFreeTrial()
	{
		// True when the active circle's SKU id is null or empty; this assumes getActiveCircle
		// returns a circle.
		return TextUtils.isEmpty(CirclesManager.getInstance(getActivity()).getActiveCircle().getSkuId());
	}

	private void setLearnMoreButton(View view)
	{
		view.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				if (mLeftButtonMetric != null)
				{
					Analytics.logEvent(mLeftButtonMetric);
				}
				// Opens the upsell screen for the same promo type, then closes this dialog.
				PremiumUpsellFragment.start(getActivity(), true, mPromoType);
				dismiss();
			}
		});
	}

	private void setFreeTrialButton(View view)
	{
		view.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				if (mRightButtonMetric != null)
				{
					Analytics.logEvent(mRightButtonMetric);
				}

				// The manager is built once with this fragment as its host and the tier fixed to
				// TIER_2, then reused on later taps.
				if (mPremiumInAppBillingManager == null)
				{
					mPremiumInAppBillingManager = new PremiumInAppBillingManager(PremiumUpsellHookDialogV2.this,
																				 CirclesManager.getInstance(getActivity()).getActiveCircle());
					mPremiumInAppBillingManager.setPremiumTier(PremiumInAppBillingManager.PremiumTier.TIER_2);
					if (mCustomIabListener != null)
					{
						mPremiumInAppBillingManager.setIABListener(mCustomIabListener);
					}
					else
					{
						mPremiumInAppBillingManager.setIABListener(new PremiumInAppBillingManager.IABListener()
						{
							// The default listener ignores status updates and closes the dialog
							// when a purchase completes or is cancelled; on completion it first
							// opens PremiumFragment.
							@Override
							public void premiumStatusUpdated(PremiumStatus premiumStatus)
							{
							}

							@Override
							public void purchaseCompleted()
							{
								PremiumFragment.start(getActivity());
								dismiss();
							}

							@Override
							public void purchaseCancelled()
							{
								dismiss();
							}
						});
					}
					// init runs only once, right after creation, before the first startCheckout;
					// later taps go straight to startCheckout.
					mPremiumInAppBillingManager.init();
				}
				mPremiumInAppBillingManager.startCheckout();
			}
		});
	}

	public void setCustomIABListener(PremiumInAppBillingManager.IABListener iabListener)
	{
		mCustomIabListener = iabListener;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// The purchase flow returns its result to this fragment, so it is forwarded or the manager
		// would never see the outcome.
		if (mPremiumInAppBillingManager != null)
		{
			// Forward the result to the InApp Billing manager:
			mPremiumInAppBillingManager.onActivityResultHandler(requestCode, resultCode, data);
		}
	}

	@Override
	public void onResume()
	{
		super.onResume();

		if (mPremiumInAppBillingManager != null)
		{
			mPremiumInAppBillingManager.onResumeHandler();
		}
	}

	@Override
	public void onPause()
	{
		super.onPause();

		if (mPremiumInAppBillingManager != null)
		{
			mPremiumInAppBillingManager.onPauseHandler();
		}
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();

		if (mPremiumInAppBillingManager != null)
		{
			mPremiumInAppBillingManager.destroy();
			// Set to null so that callbacks arriving after destroy skip the released manager.
			mPremiumInAppBillingManager = null;
		}
	}
}
