/*
 * Shows a thank-you dialog after a premium purchase, with its look and tracking chosen by the
 * purchased tier. The tier travels through the fragment arguments as its enum constant name:
 * newInstance writes it, onCreate turns it back into mPremiumTier, and onCreateView uses it to
 * pick the shield image, title, body and accent color. The same switch fires the success analytics
 * and AppsFlyer events, and for TIER_2 it also switches driver analysis on. With no tier, the
 * purple defaults are shown and a legacy success event is logged. The dialog closes from its
 * button or from a touch outside the background view.
 */
package com.miritec.android.premium;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.appsflyer.AppsFlyerLib;
import com.belroria.android.friendlocator.R;
import com.miritec.android.driver_behavior.DriverBehaviorService;
import com.miritec.android.shared.utils.Analytics;
import com.miritec.android.shared.utils.AndroidUtils;
import com.miritec.utils360.PriorityDialogFragment;
import com.miritec.utils360.DialogPriorityManager;

public class PremiumPurchasedDialogFragment extends PriorityDialogFragment
{
	public static final String TAG = "PremiumPurchasedDialogFragment";
	public static final String BUNDLE_ARG_PREMIUM_TIER = "BUNDLE_ARG_PREMIUM_TIER";
	private static final String ID = TAG;

	/**
	 * Stays null when the arguments carry no tier; onCreateView then keeps the default texts and
	 * logs the legacy event instead of a tier event.
	 */
	private PremiumInAppBillingManager.PremiumTier mPremiumTier = null;

	public static PremiumPurchasedDialogFragment newInstance(PremiumInAppBillingManager.PremiumTier tier)
	{
		PremiumPurchasedDialogFragment fragment = new PremiumPurchasedDialogFragment();
		fragment.setArguments(createBundle(tier));
		return fragment;
	}

	private static Bundle createBundle(PremiumInAppBillingManager.PremiumTier tier)
	{
		Bundle bundle = new Bundle();
		// A null tier leaves the key out of the bundle, so getString in onCreate returns null and
		// mPremiumTier stays null.
		if (tier != null)
		{
			// The name is stored so that valueOf in onCreate can rebuild the constant; valueOf
			// throws IllegalArgumentException for a name that no constant has.
			bundle.putString(BUNDLE_ARG_PREMIUM_TIER, tier.name());
		}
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
		setCancelable(true);
		setStyle(STYLE_NO_TITLE, android.R.style.Theme_Translucent_NoTitleBar);

		// newInstance always sets a bundle, so getArguments is non-null for instances built
		// through it.
		String tierName = getArguments().getString(BUNDLE_ARG_PREMIUM_TIER);
		if (tierName != null)
		{
			mPremiumTier = PremiumInAppBillingManager.PremiumTier.valueOf(tierName);
		}
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View root = inflater.inflate(R.layout.premium_purchased_dialog, container, true);

		// These defaults stay in effect when there is no tier or when the tier matches neither
		// case; TIER_1 replaces only the two texts and keeps the purple shield and tier-1 color.
		int titleTextStringResId = R.string.premium_checkout_confirmation_title;
		int bodyTextStringResId = R.string.premium_checkout_confirmation_copy;
		int titleTextColor = R.color.prem_tier1_light;
		int imageResourceId = R.drawable.premium_shield_purple;

		ImageView imageView = (ImageView) root.findViewById(R.id.shield);

		if (mPremiumTier != null)
		{
			// The switch has no default branch, so any other tier keeps the defaults and logs no
			// event.
			switch (mPremiumTier)
			{
				case TIER_1:
				{
					Analytics.logEvent("plus-inapp-success");
					AppsFlyerLib.getInstance().trackEvent(getContext(), "start-plus-trial", null);
					titleTextStringResId = R.string.prem_confirmation_title_plus;
					bodyTextStringResId = R.string.prem_confirmation_body_plus;
					break;
				}
				case TIER_2:
				{
					Analytics.logEvent("driver-inapp-success");
					AppsFlyerLib.getInstance().trackEvent(getContext(), "start-dp-trial", null);
					imageResourceId = R.drawable.premium_shield_green;
					titleTextStringResId = R.string.prem_confirmation_title_driver_protect;
					bodyTextStringResId = R.string.prem_confirmation_body_driver_protect;
					titleTextColor = R.color.main_kiwi_500;

					// Buying TIER_2 also tells DriverBehaviorService to turn analysis on.
					DriverBehaviorService.sendAnalysisToggled(getContext(), true);
					break;
				}
			}
		}
		else
		{
			Analytics.logEvent("legacy-inapp-success");
		}

		imageView.setImageResource(imageResourceId);

		TextView textView = (TextView) root.findViewById(R.id.title_text);
		// titleTextColor holds a color resource id, not a color, so it is resolved here and passed
		// again as an id for the button background below.
		textView.setTextColor(getResources().getColor(titleTextColor));
		textView.setText(titleTextStringResId);

		textView = (TextView) root.findViewById(R.id.body_text);
		textView.setText(bodyTextStringResId);

		View button = root.findViewById(com.google.android.gms.R.id.button);
		AndroidUtils.setViewBackgroundColor(getResources(), button, titleTextColor);

		button.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				dismiss();
			}
		});

		final View backgroundView = root.findViewById(R.id.dialog_background);
		// A touch outside the background rectangle dismisses the dialog and consumes the event,
		// while a touch inside returns false so normal handling continues. For example, with the
		// background at screen x 100 and width 500, a rawX of 50 dismisses, but 300 does not.
		root.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent)
			{
				boolean rc = false;

				float x = motionEvent.getRawX();
				float y = motionEvent.getRawY();
				int[] location = new int[2];
				// getRawX and getRawY are screen coordinates, so the bounds must also be in screen
				// coordinates and not relative to the view.
				backgroundView.getLocationOnScreen(location); // Get location of background on screen (and not the entire dialog)
				if (((x < location[0]) ||
					 (x > location[0] + backgroundView.getWidth()) ||
					 (y < location[1]) ||
					 (y > location[1] + backgroundView.getHeight())))
				{
					dismiss(); // Click is outside of the popup
					rc = true;
				}

				return rc;
			}
		});

		return root;
	}

	@Override
	public DialogPriorityManager.Category getCategory()
	{
		return DialogPriorityManager.Category.NEWS;
	}
}
