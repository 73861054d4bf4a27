/*
 * Map pillar card that asks a user whose activation is pending to message the people they invited
 * to the active circle. shouldShow reads the active circle id and the "block-until-active-v2"
 * feature value for that circle, and shows the card only when activation is pending and that value
 * is 4 or 5. Pressing the button logs an event and fetches a Swrve-configured message for the
 * device language. It then opens the SMS composer with that text and the E.164 numbers of the
 * circle's invited members.
 */
package com.miritec.android.ui.map.pillar;

import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;

import com.belroria.android.friendlocator.R;
import com.miritec.android.data.CircleStore;
import com.miritec.android.core.UserManager;
import com.miritec.android.core.models.gson.Circle;
import com.miritec.android.models.gson.FamilyMember;
import com.miritec.android.models.gson.Features;
import com.miritec.android.swrve.SwrveConfig;
import com.miritec.android.ui.map.base.BasicGraphicPillarView;
import com.miritec.android.utils.Analytics;
import com.miritec.android.utils.KeyboardUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Pillar asking the user to send a message to all the people they invited to the circle.
 */
public class StartConversationPillarView extends BasicGraphicPillarView {
    public StartConversationPillarView(AppCompatActivity activity) {
        super(activity);
    }

    @Override
    public int getViewType() {
        return 1;
    }

    @Override
    protected int getImageResource() {
        return R.drawable.pillarcard_message_illus;
    }

    @Override
    protected int getImageBackgroundColor() {
        return mActivity.getResources().getColor(R.color.pastel_blue);
    }

    @Override
    protected String getHeaderText() {
        return mActivity.getString(R.string.tell_everyone_why_they_should_join_your_circle);
    }

    @Override
    protected String getBodyText() {
        return mActivity.getString(R.string.let_your_invitees_know_what_life360_is_all_about);
    }

    @Override
    protected String getButtonText() {
        return mActivity.getString(R.string.send_message);
    }

    @Override
    protected void onButtonPressed() {
        Analytics.logEvent("block-activation-conversation");
        // Only the ISO language code is passed, so an en_US device asks for "en" and regional
        // variants share one string.
        String language = Locale.getDefault().getLanguage();
        showInviteConversation(SwrveConfig.getString(mActivity, language, SwrveConfig.SwrveString.BlockUntilActivationConversation));
    }

    private void showInviteConversation(String message) {
        // A null active circle or null member list is not an error here: the composer still opens,
        // just with an empty recipient list.
        Circle circle = CircleStore.getInstance(mActivity).getActiveCircle();

        // Collect the phone numbers of all invited members of the active circle.
        ArrayList<String> returnList = new ArrayList<>();
        if (circle != null) {
            List<FamilyMember> members = circle.getFamilyMembers();
            if (members != null) {
                for (FamilyMember member : members) {
                    // Members in any state other than INVITED are skipped, as are invitees with no
                    // stored E.164 number; duplicate numbers are kept as they are.
                    if (member.getState() == FamilyMember.State.INVITED) {
                        String phoneNumber = member.getE164PhoneNumberString();
                        if (!TextUtils.isEmpty(phoneNumber)) {
                            returnList.add(phoneNumber);
                        }
                    }
                }
            }
        }

        KeyboardUtils.showSmsComposer(mActivity, returnList, message);
    }

    @Override
    public boolean shouldShow() {
        String circleId = CircleStore.getInstance(mActivity).getActiveCircleId();
        if (circleId != null) {
            // The value is read for the active circle's id rather than globally, so it can only be
            // checked once a circle id exists.
            int activationType = Features.getInstance(mActivity).get("block-until-active-v2", circleId);
            // Both conditions must hold: a pending activation alone shows nothing unless the
            // circle's value is 4 or 5.
            return UserManager.getInstance(mActivity).isActivationPending() &&
                    (activationType == 4 || activationType == 5);
        } else {
            // Without an active circle there is no id to look the feature up by, so the card stays
            // hidden.
            return false;
        }
    }
}
