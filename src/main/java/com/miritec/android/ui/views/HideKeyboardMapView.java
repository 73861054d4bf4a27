/*
 * A map view that hides the soft keyboard each time a touch first goes down on it, then handles
 * the touch as usual.
 */
package com.miritec.android.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.google.android.gms.maps.MapView;
import com.miritec.android.utils.KeyboardUtils;

public class HideKeyboardMapView extends MapView {
	private Context mContext;
	
	public HideKeyboardMapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Only ACTION_DOWN hides the keyboard, so a drag hides it once, and the event still goes
		// to the map.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			KeyboardUtils.hideKeyboard(mContext, getWindowToken());
		}
		
		return super.dispatchTouchEvent(ev);
	}
}
