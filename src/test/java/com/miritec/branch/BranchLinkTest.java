/*
 * Checks circle-code deep links in two steps. BranchResponseParser.parse turns link data into a
 * BranchResponse, and CircleCodeLinkHandler.handleDeepLink starts the code validation screen. A
 * plain Robolectric activity serves as the launcher, and the activities it starts are read back
 * from its shadow rather than launched.
 */
package com.miritec.branch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.miritec.android.first_user_experience.circle_code_links.CircleCodeLinkHandler;
import com.miritec.android.invite.circle_codes.CircleCodeValidateActivity;
import com.miritec.android.shared.base.LauncherActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A Branch link's data as Branch hands it to the launcher: only a complete circle-code invite acts, and opens the code screen for its circle. */
@RunWith(RobolectricTestRunner.class)
public class BranchLinkTest {

    /**
     * Built without setup; that is enough for the parser and for recording the activities it
     * starts.
     */
    private final Activity launcher = Robolectric.buildActivity(Activity.class).get();

    @Test
    public void aCircleCodeLinkCarriesTheCircleAndItsCode() throws Exception {
        // The campaign marks a circle-code invite, and circle_id and code carry its data.
        JSONObject link = new JSONObject().put("~campaign", "circlecodes").put("circle_id", "circle-1")
                .put("code", "ABC123").put("+match_guaranteed", true);

        BranchResponse response = BranchResponseParser.parse(launcher, BranchManager.StartMode.NORMAL, link, null);

        assertTrue(response.isCircleCode());
        assertEquals("circle-1", response.getCircleId());
        assertEquals("ABC123", response.getCircleCode());
        // The +match_guaranteed flag in the link comes through to the response.
        assertTrue(response.isMatchGuaranteed());
    }

    @Test
    public void aCircleCodeLinkWithoutItsCodeIsDropped() throws Exception {
        JSONObject link = new JSONObject().put("~campaign", "circlecodes").put("circle_id", "circle-1")
                .put("+match_guaranteed", true);

        // The same link minus its code must not be treated as a circle-code invite.
        assertFalse(BranchResponseParser.parse(launcher, BranchManager.StartMode.NORMAL, link, null).isCircleCode());
    }

    @Test
    public void aCircleCodeLinkWithoutAGuaranteedMatchOpensTheCodeScreenForItsCircle() {
        // The last argument, false, is the match-guaranteed flag; with it unset, the handler opens
        // the validation screen for the circle.
        CircleCodeLinkHandler.handleDeepLink(launcher, "circle-1", "ABC123", LauncherActivity.StartMode.NORMAL, false);

        Intent next = shadowOf(launcher).getNextStartedActivity();
        assertEquals(CircleCodeValidateActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("circle-1", next.getStringExtra("EXTRA_CIRCLE_ID"));
        // No error message is attached on this path.
        assertNull(next.getStringExtra("EXTRA_ERROR_MESSAGE"));
    }
}
