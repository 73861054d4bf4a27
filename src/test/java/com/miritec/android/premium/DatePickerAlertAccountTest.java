/*
 * Opens DatePickerAlert with a bare explicit intent and drives its OK and Cancel buttons by touch.
 * OK must finish with RESULT_FIRST_USER and hand back the picked year and month as string extras.
 * Cancel must finish with RESULT_CANCELED. A fresh screen is built for the Cancel check, because
 * OK has already finished the first.
 */
package com.miritec.android.premium;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.DatePicker;

import com.belroria.android.friendlocator.R;
import com.miritec.koko.KokoSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The card checkout's expiry date screen, opened as the checkout's expiry field opens it (a plain intent): OK hands
 * back the picked month and year, Cancel leaves with nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class DatePickerAlertAccountTest {

    /**
     * Each call builds and fully sets up a new instance from an intent with no extras.
     */
    private static DatePickerAlert open() {
        return Robolectric.buildActivity(DatePickerAlert.class,
                new Intent().setClass(RuntimeEnvironment.getApplication(), DatePickerAlert.class)).setup().get();
    }

    @Test
    public void okHandsBackThePickedDateAndCancelLeavesWithout() {
        DatePickerAlert alert = open();
        ((DatePicker) alert.findViewById(R.id.date)).updateDate(2030, 11, 1);

        // The button is touched through the decor view, so the touch only lands if OK sits where
        // its layout places it.
        KokoSession.touch(alert.getWindow().getDecorView(), alert.findViewById(R.id.ok_btn));

        View ok = alert.findViewById(R.id.ok_btn);
        // If the activity did not finish, the message gives OK's size and the picker's height.
        assertTrue("OK is " + ok.getWidth() + "x" + ok.getHeight() + " under a date picker of " + alert.findViewById(R.id.date).getHeight()
                + " px", alert.isFinishing());
        assertEquals(Activity.RESULT_FIRST_USER, shadowOf(alert).getResultCode());
        assertEquals("2030", shadowOf(alert).getResultIntent().getStringExtra("exp_year"));
        // exp_month comes back as the same month number passed to updateDate, 11, in string form.
        assertEquals("11", shadowOf(alert).getResultIntent().getStringExtra("exp_month"));

        // A second instance, for the Cancel path.
        DatePickerAlert again = open();
        KokoSession.touch(again.getWindow().getDecorView(), again.findViewById(R.id.cancel_btn));

        assertTrue(again.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(again).getResultCode());
    }
}
