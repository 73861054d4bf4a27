/*
 * Prompts a user whose active circle has no saved places to add one, up to three times. isAlive
 * retires it once the circle has at least one place. isActive also needs a known member created at
 * least the minimum interval ago. Copy steps through three title and text variants by display
 * count, and a tap opens the places screen over the main map, with the occurrence reported
 * one-based both when sent and when opened.
 */
package com.miritec.android.shared.nudges;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.TaskStackBuilder;

import com.belroria.android.friendlocator.R;
import com.miritec.android.circle.CirclesManager;
import com.miritec.android.core.models.gson.Circle;
import com.miritec.android.core.models.gson.FamilyMember;
import com.miritec.android.places.intent.PlacesIntentFactory;
import com.miritec.android.shared.ui.MainMapActivity;
import com.miritec.android.shared.utils.Analytics;
import com.miritec.android.shared.utils.IntentAnalyticsHelper;
import com.miritec.utils360.Nudge;

/**
 * Nudge for users whose circle hasn't set up any places yet.
 */
public class FirstPlaceNudge extends BaseNudge {

	public FirstPlaceNudge(Context context) {
		super(context);
	}

	@Override
	protected String getName() {
		return FirstPlaceNudge.class.getSimpleName();
	}

	@Override
	public int getMaxDisplayCount() {
		// Three showings match the three copy variants, display counts 0, 1 and 2.
		return 3;
	}

	@Override
	public String getDeepLinkAction() {
		return getContext().getString(R.string.deeplink_addplacemap);
	}

	@Override
	public String getDeepLinkActionCopy() {
		return getContext().getString(R.string.add_place_all_caps);
	}

	@Override
	public Nudge.Category getCategory() {
		return Nudge.Category.RETENTION;
	}

	@Override
	public int getPriority() {
		return 0;
	}

	@Override
	public boolean isAlive() {
		// A null active circle leaves the base result in place; only a circle with a place ends
		// it.
		boolean alive = super.isAlive();
		if (alive) {
			Circle circle = CirclesManager.getInstance(getContext()).getActiveCircle();
			if (circle != null && circle.getPlaces().size() >= 1) {
				alive = false;
			}
		}
		return alive;
	}

	@Override
	public boolean isActive(final long now) {
		boolean active = super.isActive(now);
		if (active) {
			CirclesManager circleManager = CirclesManager.getInstance(getContext());
			Circle circle = circleManager.getActiveCircle();
			FamilyMember member = circleManager.getMeFamilyMember();
			// Needs exactly zero places and a known member. Timing uses the wall clock, not now.
			// createdAt is a long in seconds, so the millisecond
			// value cannot overflow an int.
			if (circle != null && member != null && circle.getPlaces().size() == 0) {
				// Circle has no places, but has a member
				if (System.currentTimeMillis() >= member.createdAt * 1000 + NudgeTimer.getMinInterval(getContext())) {
					// Member was created at least the minimum interval ago
					active = true;
				} else {
					active = false;
				}
			} else {
				active = false;
			}
		}
		return active;
	}

	@Override
	protected int getColor() {
		return getContext().getResources().getColor(R.color.grape_primary);
	}

	@Override
	protected String getTitleCopy() {
		Context context = getContext();
		String copy;
		// Counts 0 and 1 get their own title, and 2 and above share the third; getTextCopy uses
		// the same mapping.
		switch (getDisplayCount()) {
			case 0:
				copy = context.getString(R.string.nudge_firstplace_title_1);
				break;
			case 1:
				copy = context.getString(R.string.nudge_firstplace_title_2);
				break;
			default:
				copy = context.getString(R.string.nudge_firstplace_title_3);
				break;
		}
		return copy;
	}

	@Override
	protected String getTextCopy() {
		Context context = getContext();
		String copy;
		switch (getDisplayCount()) {
			case 0:
				copy = context.getString(R.string.nudge_firstplace_text_1);
				break;
			case 1:
				copy = context.getString(R.string.nudge_firstplace_text_2);
				break;
			default:
				copy = context.getString(R.string.nudge_firstplace_text_3);
				break;
		}
		return copy;
	}

	@Override
	protected PendingIntent getPendingIntent() {
		Intent intent = PlacesIntentFactory.createIntent(getContext(), CirclesManager.getInstance(getContext()).getActiveCircleId());
		// The first showing (display count 0) is tagged occurrence 1.
		IntentAnalyticsHelper.addAnalyticsParams(intent, "nudge-noplaces-open", "occurence", getDisplayCount() + 1);
		// To be able to tell what kind of intent this is later on
		intent.addCategory(getName());
		// Back from the places screen returns to the main map; FLAG_UPDATE_CURRENT with request
		// code 0 updates the extras of a matching existing PendingIntent.
		return TaskStackBuilder.create(getContext())
			.addNextIntent(MainMapActivity.createIntent(getContext()))
			.addNextIntent(intent)
			.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
	}

	@Override
	protected boolean onTrigger() {
		// Logs the sent event, then returns whatever the base trigger returns.
		Analytics.trackEvent("nudge-noplaces-sent", "occurence", getDisplayCount() + 1);
		return super.onTrigger();
	}
}
