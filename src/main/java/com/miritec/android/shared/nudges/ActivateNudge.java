/*
 * Decides when to prompt the user to get a circle going that has members but is not activated yet,
 * and builds the notification text and tap target for that prompt. isAlive retires it once the
 * active circle is activated. isActive gates each showing on circle size, activation state and two
 * elapsed-time checks against the wall clock. Title and text come from the active circle's pending
 * count and the base class's display count, and onTrigger and getPendingIntent both report that
 * count plus one as the occurrence.
 */
package com.miritec.android.shared.nudges;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.TaskStackBuilder;
import android.text.TextUtils;

import com.belroria.android.friendlocator.R;
import com.miritec.android.circle.CirclesManager;
import com.miritec.android.core.models.gson.Circle;
import com.miritec.android.core.models.gson.FamilyMember;
import com.miritec.android.first_user_experience.MultiplePendingInvitesActivity;
import com.miritec.android.shared.ui.MainMapActivity;
import com.miritec.android.shared.utils.Analytics;
import com.miritec.android.shared.utils.IntentAnalyticsHelper;
import com.miritec.utils360.Nudge;

import java.util.List;

public class ActivateNudge extends BaseNudge {

	public ActivateNudge(Context context) {
		super(context);
	}

	@Override
	protected String getName() {
		return ActivateNudge.class.getSimpleName();
	}

	@Override
	public int getMaxDisplayCount() {
		// Six showings line up with the six text variants in getTextCopy, display counts 0 through
		// 5.
		return 6;
	}

	@Override
	public String getDeepLinkAction() {
		return getContext().getString(R.string.deeplink_multiplependinginvites);
	}

	@Override
	public String getDeepLinkActionCopy() {
		return getContext().getString(R.string.invite_all_caps);
	}

	@Override
	public Nudge.Category getCategory() {
		return Nudge.Category.ACTIVATION;
	}

	@Override
	public int getPriority() {
		return 1;
	}

	@Override
	public boolean isAlive() {
		// The circle check runs only when the base check already passed; a null active circle
		// leaves the base result unchanged.
		boolean alive = super.isAlive();
		if (alive) {
			Circle circle = CirclesManager.getInstance(getContext()).getActiveCircle();
			if (circle != null && circle.isActivated()) {
				// Circle is already activated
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
			long currentTimeMillis = System.currentTimeMillis();
			// Requires a circle with at least 2 members that is not activated, plus a known
			// member; anything missing makes it inactive. Timing uses the wall clock, not now.
			// createdAt is a long in seconds, so 1,500,000,000 s
			// becomes 1,500,000,000,000 ms instead of overflowing an int.
			if (circle != null && circle.getMemberCount() >= 2 && !circle.isActivated() && member != null) {
				// Circle has other members but is not activated yet
				if (currentTimeMillis >= circle.mostRecentInviteTimeMillis() + NudgeTimer.getMinInterval(getContext()) &&
					currentTimeMillis >= member.createdAt * 1000 + NudgeTimer.getMinInterval(getContext())) {
					// The minimum interval has passed since the last invite was sent and
					// since the member was created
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
		CirclesManager circleManager = CirclesManager.getInstance(getContext());
		Circle circle = circleManager.getActiveCircle();
		// No active circle counts as zero pending.
		int pendingCount = circle != null ? circle.getPendingCount() : 0;
		// With 3 pending, the plural form for 3 is picked and 3 is formatted into it; zero pending
		// gives a null title rather than a message about nobody.
		return pendingCount < 1 ? null : getContext().getResources().getQuantityString(R.plurals.nudge_activate_title_1, pendingCount, pendingCount);
	}

	@Override
	protected String getTextCopy() {
		String copy;
		switch (getDisplayCount()) {
			case 0:
				CirclesManager circleManager = CirclesManager.getInstance(getContext());
				List<FamilyMember> members = circleManager.getActiveCircle().getFamilyMembers();
				FamilyMember firstPendingMember = null;
				if (members.size() >= 2) {
					// The second member in the list is checked for a pending invite
					firstPendingMember = members.get(1);
				}
				// The personal line needs that member to still be invited and to have a non-empty
				// first name; otherwise case 0 shows the same text as case 1.
				if (firstPendingMember != null && firstPendingMember.getState() == FamilyMember.State.INVITED && !TextUtils.isEmpty(firstPendingMember.firstName)) {
					copy = getContext().getString(R.string.nudge_activate_text_1, firstPendingMember.firstName);
				} else {
					copy = getContext().getString(R.string.nudge_activate_text_2);
				}
				break;
			case 1:
				copy = getContext().getString(R.string.nudge_activate_text_2);
				break;
			case 2:
				copy = getContext().getString(R.string.nudge_activate_text_3);
				break;
			case 3:
				copy = getContext().getString(R.string.nudge_activate_text_4);
				break;
			case 4:
				copy = getContext().getString(R.string.nudge_activate_text_5);
				break;
			case 5:
			default:
				copy = getContext().getString(R.string.nudge_activate_text_6);
				break;
		}
		return copy;
	}

	@Override
	protected PendingIntent getPendingIntent() {
		Intent intent = MultiplePendingInvitesActivity.createIntent(getContext(), CirclesManager.getInstance(getContext()).getActiveCircleId());
		// Occurrence is one-based, so the first showing (display count 0) is tagged 1.
		IntentAnalyticsHelper.addAnalyticsParams(intent, "nudge-notactivated-open", "occurence", getDisplayCount() + 1);
		// To be able to tell what kind of intent this is later on
		intent.addCategory(getName());
		// The stack puts the main map under the pending-invites screen, so Back from it lands on
		// the map; FLAG_UPDATE_CURRENT with request code 0 lets a matching existing PendingIntent
		// take the new extras, such as the updated occurrence.
		return TaskStackBuilder.create(getContext())
			.addNextIntent(MainMapActivity.createIntent(getContext()))
			.addNextIntent(intent)
			.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
	}

	@Override
	protected boolean onTrigger() {
		// The sent event is logged before delegating, and the base result is returned unchanged.
		Analytics.trackEvent("nudge-notactivated-sent", "occurence", getDisplayCount() + 1);
		return super.onTrigger();
	}
}
