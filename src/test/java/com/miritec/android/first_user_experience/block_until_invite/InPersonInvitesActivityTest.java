/*
 * Opens the in-person invite info page and checks that its close button and its close image each
 * finish the activity.
 */
package com.miritec.android.first_user_experience.block_until_invite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.Button;

import com.belroria.android.friendlocator.R;
import com.miritec.koko.KokoSession;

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
        // Drains the main looper so that work posted during setup runs before the views are looked
        // up.
        shadowOf(Looper.getMainLooper()).idle();
        Button close = activity.findViewById(R.id.close_button);
        assertEquals(activity.getString(R.string.close), close.getText().toString()); // the button says what it does
        KokoSession.tap(close);
        // The check follows the tap directly, so finishing has to happen within the click handling
        // itself.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void closeImageLeavesTheInfoPage() {
        InPersonInvitesActivity activity = Robolectric.buildActivity(InPersonInvitesActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        KokoSession.tap(activity.findViewById(R.id.close_image));
        assertTrue(activity.isFinishing());
    }
}
