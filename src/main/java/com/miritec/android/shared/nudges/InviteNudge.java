/*
 * Prompts a user who is alone in the active circle to invite others. isAlive retires it once the
 * circle has more than one member. isActive then needs exactly one member, a known current member,
 * and at least the minimum interval since that member was created, measured on the wall clock. Six
 * text variants follow the display count, the title is the circle's name, and a tap opens the
 * add-member screen over the main map with a one-based occurrence tag.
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
import com.miritec.android.first_user_experience.account.AddMemberIntentFactory;
import com.miritec.android.shared.ui.MainMapActivity;
import com.miritec.android.shared.utils.Analytics;
import com.miritec.android.shared.utils.IntentAnalyticsHelper;
import com.miritec.utils360.Nudge;

public class InviteNudge extends BaseNudge {

	public InviteNudge(Context context) {
		super(context);
	}

	@Override
	protected String getName() {
		return InviteNudge.class.getSimpleName();
	}

	@Override
	public int getMaxDisplayCount() {
		// Six showings pair with the six text variants, display counts 0 to 5.
		return 6;
	}

	@Override
	public String getDeepLinkAction() {
		return getContext().getString(R.string.deeplink_addmember);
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
		return 0;
	}

	@Override
	public boolean isAlive() {
		// The circle check runs only if the base check passed; with no active circle the base
		// result stands.
		boolean alive = super.isAlive();
		if (alive) {
			Circle circle = CirclesManager.getInstance(getContext()).getActiveCircle();
			if (circle != null && circle.getMemberCount() > 1) {
				// Circle has more than 1 member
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
			// Needs exactly one member and a known member, so a count of 0 is inactive too. Timing
			// uses the wall clock, not now. createdAt is a long in seconds, converted to ms as a long, so
			// 1,500,000,000 becomes 1,500,000,000,000 without int overflow.
			if (circle != null && circle.getMemberCount() == 1 && member != null) {
				// Circle exists, and has only the member - you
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
		String copy;
		CirclesManager circleManager = CirclesManager.getInstance(getContext());
		Circle circle = circleManager.getActiveCircle();
		// With a circle, the title is just its name; only without one is the current member's
		// first name formatted into a fallback title.
		if (circle != null) {
			copy = circle.getName();
		} else {
			copy = getContext().getString(R.string.nudge_invite_title_1, circleManager.getMeFamilyMember().firstName);
		}
		return copy;
	}

	@Override
	protected String getTextCopy() {
		Context context = getContext();
		String copy;
		// Counts 0 to 4 each get their own line; 5 and any higher count share the sixth.
		switch (getDisplayCount()) {
			case 0:
				copy = context.getString(R.string.nudge_invite_text_1);
				break;
			case 1:
				copy = context.getString(R.string.nudge_invite_text_2);
				break;
			case 2:
				copy = context.getString(R.string.nudge_invite_text_3);
				break;
			case 3:
				copy = context.getString(R.string.nudge_invite_text_4);
				break;
			case 4:
				copy = context.getString(R.string.nudge_invite_text_5);
				break;
			case 5:
			default:
				copy = context.getString(R.string.nudge_invite_text_6);
				break;
		}
		return copy;
	}

	@Override
	protected PendingIntent getPendingIntent() {
		Intent intent = AddMemberIntentFactory.createIntent(getContext(), CirclesManager.getInstance(getContext()).getActiveCircleId());
		// Occurrence is display count plus one, so the first showing is tagged 1.
		IntentAnalyticsHelper.addAnalyticsParams(intent, "nudge-noinvites-open", "occurence", getDisplayCount() + 1);
		// To be able to tell what kind of intent this is later on
		intent.addCategory(getName());
		// Back from the add-member screen leads to the main map; FLAG_UPDATE_CURRENT with request
		// code 0 refreshes a matching PendingIntent's extras.
		return TaskStackBuilder.create(getContext())
			.addNextIntent(MainMapActivity.createIntent(getContext()))
			.addNextIntent(intent)
			.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
	}

	@Override
	protected boolean onTrigger() {
		// Logs the sent event before returning the base trigger's result.
		Analytics.trackEvent("nudge-noinvites-sent", "occurence", getDisplayCount() + 1);
		return super.onTrigger();
	}
}
