/*
 * Describes a one-time retention nudge that prompts the user to add a place while the current
 * circle has fewer than two places. isAlive keeps the nudge around until a second place exists.
 * isActive lets it fire only once exactly one place exists and enough time has passed since the
 * current member was created. Once triggered, tapping it opens the add-place map for the current
 * circle, and both the receive and the open are reported to analytics.
 */
package com.miritec.android.ui.nudges;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.text.format.DateUtils;

import com.belroria.android.friendlocator.R;
import com.miritec.android.data.CircleStore;
import com.miritec.android.models.gson.Circle;
import com.miritec.android.models.gson.FamilyMember;
import com.miritec.android.ui.places.AddPlaceMapLauncher;
import com.miritec.android.utils.ActivityTracker;
import com.miritec.android.utils.Analytics;
import com.miritec.utils360.Nudge;

public class SecondPlaceNudge extends BaseNudge {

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
	public Nudge.NudgeCategory getCategory() {
		return Nudge.NudgeCategory.RETENTION;
	}

	@Override
	public int getPriority() {
		return 1;
	}

	/**
	 * Stays alive when there is no current circle or it has zero or one place; it dies for good
	 * once the circle reaches two places.
	 */
	@Override
	public boolean isAlive() {
		if (super.isAlive()) {
			Circle currentCircle = CircleStore.getInstance(getContext()).getCurrentCircle();
			if (currentCircle == null || currentCircle.getPlaces().size() < 2) {
				return true;
			}
		}
		return false;
	}

	@Override
	public boolean isActive(long currentTime) {
		// The base check runs first, so the store lookups happen only when the base class would
		// allow activation.
		if (super.isActive(currentTime)) {
			CircleStore circleStore = CircleStore.getInstance(getContext());
			Circle currentCircle = circleStore.getCurrentCircle();
			FamilyMember currentMember = circleStore.getCurrentMember();
			// createdAt is in seconds, so it is scaled to milliseconds before the minimum interval
			// is added. For example, createdAt 1,000 gives 1,000,000 ms, and the nudge waits until
			// the clock reaches that plus the interval. A circle with no places never activates
			// here.
			return currentCircle != null &&
					currentMember != null &&
					currentCircle.getPlaces().size() == 1 &&
					System.currentTimeMillis() >= currentMember.createdAt * DateUtils.SECOND_IN_MILLIS + NudgeTimer.getMinInterval(getContext());
		}
		return false;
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
		Intent addPlaceIntent = AddPlaceMapLauncher.createIntent(getContext(), CircleStore.getInstance(getContext()).getCurrentCircleId());
		// The count is reported one-based, so the first display is tracked as 1.
		ActivityTracker.addTrackingParams(addPlaceIntent, "push-client-open", "oneplace", getDisplayCount() + 1);
		// Categories count in intent matching. Combined with request code 0 and
		// FLAG_UPDATE_CURRENT, this decides which existing PendingIntent gets its extras replaced.
		addPlaceIntent.addCategory(getName());
		return PendingIntent.getActivity(getContext(), 0, addPlaceIntent, PendingIntent.FLAG_UPDATE_CURRENT);
	}

	@Override
	protected boolean onTrigger() {
		// Analytics fire only when the base class accepts the trigger, and the count is one-based
		// here as well.
		if (super.onTrigger()) {
			Analytics.track("push-client-receive", "type", "oneplace", "count", getDisplayCount() + 1);
			return true;
		}
		return false;
	}
}
