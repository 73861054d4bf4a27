/*
 * Robolectric test that opens OtherPhoneSupportedCarrierAlert, checks that its back button shows
 * the back string, and touches the button through the window's decor view so the screen finishes.
 */
package com.miritec.android.ui.addmember.other;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.belroria.android.friendlocator.R;
import com.miritec.koko.KokoSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The older screen about another phone's supported carriers. */
@RunWith(RobolectricTestRunner.class)
public class OtherPhoneSupportedCarrierAlertTest {

    @Test
    public void backClosesTheScreen() {
        OtherPhoneSupportedCarrierAlert alert = Robolectric.buildActivity(OtherPhoneSupportedCarrierAlert.class).setup().get();
        TextView back = (TextView) alert.findViewById(R.id.btn_back);
        // The label is compared with the string resource, so the check holds in any locale.
        assertEquals(alert.getString(R.string.back), back.getText().toString());
        KokoSession.touch(alert.getWindow().getDecorView(), back);
        // Checked right after the touch, without idling the looper, so the finish must happen
        // during the touch itself.
        assertTrue(alert.isFinishing());
    }
}
