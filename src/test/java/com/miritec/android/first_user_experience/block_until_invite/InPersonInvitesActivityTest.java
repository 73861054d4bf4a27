package com.miritec.android.first_user_experience.block_until_invite;

import static org.junit.Assert.assertTrue;

import com.belroria.android.friendlocator.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The in-person invite info page of the blocked-until-invite flow. */
@RunWith(RobolectricTestRunner.class)
public class InPersonInvitesActivityTest {

    @Test
    public void closeButtonLeavesTheInfoPage() {
        InPersonInvitesActivity activity = Robolectric.buildActivity(InPersonInvitesActivity.class).setup().get();
        activity.findViewById(R.id.close_button).performClick();
        assertTrue(activity.isFinishing());
    }
}
