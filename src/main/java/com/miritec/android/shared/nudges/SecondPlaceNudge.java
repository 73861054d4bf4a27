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
 * Nudge for users whose circle has only a single place set up.
 */
public class SecondPlaceNudge extends BaseNudge {

	/**
	 * Shown once, while the circle has exactly one place.
	 */
	public SecondPlaceNudge(Context context) {
		super(context);
	}

	@Override
	protected String getName() {
		return SecondPlaceNudge.class.getSimpleName();
	}

	@Override
	public int getMaxDisplayCount() {
		return 1;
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
		return 1;
	}

	@Override
	public boolean isAlive() {
		// A second place ends the nudge for good. A missing circle keeps it alive.
		boolean alive = super.isAlive();
		if (alive) {
			Circle circle = CirclesManager.getInstance(getContext()).getActiveCircle();
			if (circle != null && circle.getPlaces().size() >= 2) {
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
			// Exactly one place is required, so this never overlaps FirstPlaceNudge's zero-place
			// case. A member must be known. Timing uses the wall clock, not now. createdAt is a long in
			// seconds and is converted to ms as a long before the interval is added, avoiding int
			// overflow.
			if (circle != null && member != null && circle.getPlaces().size() == 1) {
				// Circle has only one place and a member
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
		return getContext().getString(R.string.nudge_secondplace_title);
	}

	@Override
	protected String getTextCopy() {
		return getContext().getString(R.string.nudge_secondplace_text);
	}

	@Override
	protected PendingIntent getPendingIntent() {
		Intent intent = PlacesIntentFactory.createIntent(getContext(), CirclesManager.getInstance(getContext()).getActiveCircleId());
		// The occurrence is 1-based. With a single showing it is always 1.
		IntentAnalyticsHelper.addAnalyticsParams(intent, "nudge-oneplace-open", "occurence", getDisplayCount() + 1);
		// To be able to tell what kind of intent this is later on
		intent.addCategory(getName());
		// The main map sits under the places screen, so Back returns to the map.
		// FLAG_UPDATE_CURRENT updates an existing PendingIntent with code 0.
		return TaskStackBuilder.create(getContext())
			.addNextIntent(MainMapActivity.createIntent(getContext()))
			.addNextIntent(intent)
			.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
	}

	@Override
	protected boolean onTrigger() {
		// The sent event is logged before delegating, whatever the base trigger returns.
		Analytics.trackEvent("nudge-oneplace-sent", "occurence", getDisplayCount() + 1);
		return super.onTrigger();
	}
}
