/*
 * Offers a premium upgrade once to a non-premium active circle that already has two or more
 * places, while the circle is in its first week. isAlive enforces the seven-day window and the
 * non-premium state. isActive, after the base check, adds the place count, and a tap opens the
 * premium screen on top of the main map.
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

public class PremiumPlacesNudge extends BaseNudge {

	public PremiumPlacesNudge(Context context) {
		super(context);
	}

	@Override
	public int getMaxDisplayCount() {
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
		return PremiumPlacesNudge.class.getSimpleName();
	}

	@Override
	public Nudge.Category getCategory() {
		return Nudge.Category.PREMIUM;
	}

	@Override
	public int getPriority() {
		// The lowest priority value of the three premium nudges (1, against 2 and 3).
		return 1;
	}

	@Override
	protected String getTitleCopy() {
		return getContext().getString(R.string.premium_nudge_title);
	}

	@Override
	protected String getTextCopy() {
		return getContext().getString(R.string.premium_nudge_places);
	}

	@Override
	protected PendingIntent getPendingIntent() {
		Intent intent = MainFragmentActivity.createIntent(getContext(), PremiumFragment.class, null);
		// Back from the premium screen returns to the main map.
		return TaskStackBuilder.create(getContext())
			.addNextIntent(MainMapActivity.createIntent(getContext()))
			.addNextIntent(intent)
			.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
	}

	@Override
	public boolean isAlive() {
		boolean alive = super.isAlive();
		if (alive) {
			// Age in days is whole seconds divided by 86400.0, so a circle exactly seven days old
			// (604,800 s) still counts as alive.
			Circle circle = CirclesManager.getInstance(getContext()).getActiveCircle();
			// Circle created no more than 7 days ago and not premium
			alive = circle != null &&
				(System.currentTimeMillis() / 1000L - circle.getCreatedAt()) / 86400.0 <= 7.0 &&
				!circle.isPremium();
		}
		return alive;
	}

	@Override
	public boolean isActive(long now) {
		boolean active = super.isActive(now);
		if (active) {
			Circle circle = CirclesManager.getInstance(getContext()).getActiveCircle();
			// Two places pass and one does not; a null circle makes it inactive.
			active = circle != null && circle.getPlaces().size() >= 2 && !circle.isPremium();
		}
		return active;
	}
}
