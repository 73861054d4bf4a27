package com.miritec.android.coachmarks;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * One page of a CoachMarkOverlayFlipper: the page's own content, with the flipper's continue
 * text shown along its bottom edge.
 */
public class CoachMarkView extends FrameLayout
{
	private final TextView continueView;

	public CoachMarkView(Context context)
	{
		this(context, null);
	}

	public CoachMarkView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		continueView = new TextView(context);
		continueView.setVisibility(GONE);
		addView(continueView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
			Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
	}

	/**
	 * Null or empty text hides the continue line.
	 */
	public void setContinueText(String text)
	{
		continueView.setText(text);
		continueView.setVisibility(text == null || text.isEmpty() ? GONE : VISIBLE);
	}

	/**
	 * Called when the flipper moves to this page. Pages that react to being shown override it.
	 */
	public void onShown()
	{
	}
}
