/*
 * A ScrollView whose onTouchEvent always returns false, so its own touch handling never consumes
 * an event.
 */
package com.miritec.android.first_user_experience.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class UntouchableScrollView extends ScrollView {

	public UntouchableScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return false;
	}
}
