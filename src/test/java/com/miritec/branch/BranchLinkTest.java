package com.miritec.branch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A Branch link's data as Branch hands it to the launcher: only a complete circle-code invite acts. */
@RunWith(RobolectricTestRunner.class)
public class BranchLinkTest {

    private final Activity launcher = Robolectric.buildActivity(Activity.class).get();

    @Test
    public void aCircleCodeLinkCarriesTheCircleAndItsCode() throws Exception {
        JSONObject link = new JSONObject().put("~campaign", "circlecodes").put("circle_id", "circle-1")
                .put("code", "ABC123").put("+match_guaranteed", true);

        BranchResponse response = BranchResponseParser.parse(launcher, BranchManager.StartMode.NORMAL, link, null);

        assertTrue(response.isCircleCode());
        assertEquals("circle-1", response.getCircleId());
        assertEquals("ABC123", response.getCircleCode());
        assertTrue(response.isMatchGuaranteed());
    }

    @Test
    public void aCircleCodeLinkWithoutItsCodeIsDropped() throws Exception {
        JSONObject link = new JSONObject().put("~campaign", "circlecodes").put("circle_id", "circle-1")
                .put("+match_guaranteed", true);

        assertFalse(BranchResponseParser.parse(launcher, BranchManager.StartMode.NORMAL, link, null).isCircleCode());
    }
}
