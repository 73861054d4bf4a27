/*
 * Map view that hides the soft keyboard whenever a touch gesture starts on it, then hands the
 * event to the map unchanged.
 */
package com.miritec.android.shared.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.google.android.gms.maps.MapView;
import com.miritec.android.shared.utils.AndroidUtils;

public class HideKeyboardMapView extends MapView {

    private Context mContext;

    public HideKeyboardMapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;

    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent motion) {
        // Only the first touch of a gesture hides the keyboard; moves and ups pass straight
        // through.
        if (motion.getAction() == MotionEvent.ACTION_DOWN) {
            AndroidUtils.hideSoftInput(mContext, getWindowToken());
        }
        return super.dispatchTouchEvent(motion);
    }
}
