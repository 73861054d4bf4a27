package com.miritec.android.places.geofences;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class TransparentRelativePanel extends RelativeLayout {
	private Paint innerPaint;

	public TransparentRelativePanel(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	public TransparentRelativePanel(Context context) {
		super(context);
		init();
	}

	private void init() {
		// We default to these values if none are set
		innerPaint = new Paint();
		// Alpha 225 of 255 leaves the grey panel mostly opaque. setInnerPaint replaces this whole
		// paint.
		innerPaint.setARGB(225, 75, 75, 75);
		innerPaint.setAntiAlias(true);
	}
	
	public void setInnerPaint(Paint paint) {
		innerPaint = paint;
	}
	
	@Override
	protected void dispatchDraw(Canvas canvas) {
		// Create our bounds.
		RectF rectf = new RectF();
		rectf.set(0, 0, getMeasuredWidth(), getMeasuredHeight());
		
		// Circular radiuses could be set here based on what size you desired
		canvas.drawRoundRect(rectf, 0, 0, innerPaint);

		// Drawing the background before calling super keeps the children on top of it.
		super.dispatchDraw(canvas);
	}
}
