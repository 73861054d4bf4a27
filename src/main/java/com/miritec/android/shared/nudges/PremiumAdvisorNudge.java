/*
 * Offers a premium upgrade once, during the first week of a non-premium active circle. Only
 * isAlive adds a condition; showing otherwise follows the base rules. A tap opens the premium
 * screen over the main map, with no analytics tags added.
 */
package com.miritec.android.shared.nudges;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.TaskStackBuilder;

import com.belroria.android.friendlocator.R;
import com.miritec.android.circle.CirclesManager;
import com.miritec.android.core.models.gson.Circle;
import com.miritec.android.premium.ui.PremiumFragment;
import com.miritec.android.shared.base.MainFragmentActivity;
import com.miritec.android.shared.ui.MainMapActivity;
import com.miritec.utils360.Nudge;

public class PremiumAdvisorNudge extends BaseNudge {

	public PremiumAdvisorNudge(Context context) {
		super(context);
	}

	@Override
	public int getMaxDisplayCount() {
		// A single showing; its priority value of 3 is the highest of the three premium nudges,
		// against 2 and 1.
		return 1;
	}

	@Override
	public String getDeepLinkAction() {
		return getContext().getString(R.string.deeplink_openpremium);
	}

	@Override
	public String getDeepLinkActionCopy() {
		return getContext().getString(R.string.premium_nudge_action);
	}

	@Override
	protected String getName() {
		return PremiumAdvisorNudge.class.getSimpleName();
	}

	@Override
	public Nudge.Category getCategory() {
		return Nudge.Category.PREMIUM;
	}

	@Override
	public int getPriority() {
		return 3;
	}

	@Override
	protected String getTitleCopy() {
		return getContext().getString(R.string.premium_nudge_title);
	}

	@Override
	protected String getTextCopy() {
		return getContext().getString(R.string.premium_nudge_advisor);
	}

	@Override
	protected PendingIntent getPendingIntent() {
		Intent intent = MainFragmentActivity.createIntent(getContext(), PremiumFragment.class, null);
		// Back from the premium screen leads to the main map; FLAG_UPDATE_CURRENT with request
		// code 0 updates a matching existing PendingIntent.
		return TaskStackBuilder.create(getContext())
			.addNextIntent(MainMapActivity.createIntent(getContext()))
			.addNextIntent(intent)
			.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
	}

	@Override
	public boolean isAlive() {
		boolean alive = super.isAlive();
		if (alive) {
			// Age is in days, from the creation time in seconds: a circle created 604,800 s ago
			// gives exactly 7.0 and stays alive, while one second more gives about 7.00001 and
			// ends it. A null circle ends it too.
			Circle circle = CirclesManager.getInstance(getContext()).getActiveCircle();
			// Circle created no more than 7 days ago and not premium
			alive = circle != null &&
				(System.currentTimeMillis() / 1000L - circle.getCreatedAt()) / 86400.0 <= 7.0 &&
				!circle.isPremium();
		}
		return alive;
	}
}
