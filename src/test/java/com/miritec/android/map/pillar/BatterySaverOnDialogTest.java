/*
 * Robolectric test that the battery saver dialog ignores a touch on its header text and is
 * dismissed by its close view. The dialog is shown over a bare FragmentActivity with a name and a
 * phone number. tap sends real down and up touch events through the dialog window's decor view
 * instead of calling performClick, so each touch goes through the same hit testing as a finger.
 */
package com.miritec.android.map.pillar;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.belroria.android.friendlocator.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The battery-saver dialog a tap on a member with battery saver on shows: a tap on its text stays, its close dismisses it. */
@RunWith(RobolectricTestRunner.class)
public class BatterySaverOnDialogTest {

    @Test
    public void closeDismissesAndTheTextIsNotAButton() {
        FragmentActivity map = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        BatterySaverOnDialog dialog = BatterySaverOnDialog.newInstance("Bob", "4155550101");
        dialog.show(map);
        shadowOf(Looper.getMainLooper()).idle();
        View window = dialog.getDialog().getWindow().getDecorView();

        tap(window, dialog.headerText);
        // An activity the tap started would be recorded here, so null shows the header text
        // started nothing.
        assertNull("a tap on the title texted the member", shadowOf(map).getNextStartedActivity());
        assertTrue(dialog.isAdded());

        tap(window, dialog.getView().findViewById(R.id.close));
        assertFalse("close did not dismiss", dialog.isAdded());
    }

    /** Touches the window at the centre of the view, as a finger would. */
    private static void tap(View window, View target) {
        int[] at = new int[2];
        // Window-relative coordinates match the events sent to the decor view; for example, a view
        // at (100,200) sized 300x60 is tapped at (250,230).
        target.getLocationInWindow(at);
        float x = at[0] + target.getWidth() / 2f;
        float y = at[1] + target.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        window.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // The up event 50 ms after the down completes a click, and idling afterwards runs anything
        // the click posted.
        window.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
