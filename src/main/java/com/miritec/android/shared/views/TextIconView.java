/*
 * A centered text label with an icon above the text, styled from app resources, that draws itself
 * faded while disabled. Every constructor goes through init, which sets the background, text
 * colour, size and padding. setIcon places a drawable in the top slot. onDraw wraps the normal
 * drawing in an alpha layer chosen from the enabled state.
 */
package com.miritec.android.shared.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.animation.AlphaAnimation;
import android.widget.TextView;

import com.belroria.android.friendlocator.R;

public class TextIconView extends TextView
{
	/**
	 * True on API 11 and above; only when it is false does init build the two fill-after alpha
	 * animations.
	 */
	private static final boolean		CAN_SET_ALPHA	= Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;

	/**
	 * Layer alpha on the 0-255 scale that saveLayerAlpha uses, so 64 is about a quarter opacity
	 * (64/255 ≈ 25%).
	 */
	private static final int			DISABLED_ALPHA	= 64;

	private AlphaAnimation				mDisabledAnimation;
	private AlphaAnimation				mEnabledAnimation;
	private Context		mContext;

	public TextIconView(Context context)
	{
		super(context, null);
		// textColor is a colour resource id, not a colour value, because init resolves it through
		// getColor.
		init(context, android.R.color.white);
	}

	public TextIconView(Context context, int textColor)
	{
		super(context, null);
		init(context, textColor);
	}

	public TextIconView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init(context, android.R.color.white);
	}

	private void init(Context context, int textColor)
	{
		mContext = context;
		Resources res = context.getResources();
		setBackgroundResource(R.drawable.ab_item_background);
		setGravity(Gravity.CENTER);
		setTextColor(res.getColor(textColor));
		setTextSize(TypedValue.COMPLEX_UNIT_PX, res.getDimensionPixelSize(R.dimen.gallery_icon_text_size));
		setCompoundDrawablePadding(res.getDimensionPixelSize(R.dimen.avatarbar_icon_drawable_padding));
		int padding = res.getDimensionPixelSize(R.dimen.gallery_icon_vertical_padding);
		setPadding(0, padding, 0, padding);
		
		if (!CAN_SET_ALPHA)
		{
			mEnabledAnimation = new AlphaAnimation(1.0f, 1.0f);
			mEnabledAnimation.setDuration(0);
			mEnabledAnimation.setFillAfter(true);
			mDisabledAnimation = new AlphaAnimation(64.0f, 64.0f);
			mDisabledAnimation.setDuration(0);
			mDisabledAnimation.setFillAfter(true);			
		}
	}

	public void setIcon(int drawableResId)
	{
		// The icon fills the top slot at its intrinsic size, and any left, right or bottom
		// compound drawable is cleared to null.
		setCompoundDrawablesWithIntrinsicBounds(null, mContext.getResources().getDrawable(drawableResId), null, null);
	}
	
	@SuppressLint("NewApi")
	@Override
	protected void onDraw(Canvas canvas) 
	{
        // Everything drawn before restore goes to an offscreen layer. That layer is composited at
        // 255 when enabled or at DISABLED_ALPHA when disabled, so text, icon and background fade
        // together.
        canvas.saveLayerAlpha(null, isEnabled() ? 255 : DISABLED_ALPHA, Canvas.ALL_SAVE_FLAG);
		
        super.onDraw(canvas);
        canvas.restore();
    }
}
