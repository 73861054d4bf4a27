/*
 * Displays a small label above a value, stacked vertically. Label size and color come from app
 * resources, while the value's size and color come from FieldView attributes, with resource
 * defaults. setVisibility passes the new state to both child views.
 */
package com.miritec.android.ui.views;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belroria.android.friendlocator.R;

public class FieldView extends LinearLayout
{
	private TextView mLabelView;
	private TextView mTextView;
	
	public FieldView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		Resources r =context.getResources();
		setOrientation(VERTICAL);
		TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.FieldView, 0, 0);
		mLabelView = new TextView(context);
		mLabelView.setTextSize(TypedValue.COMPLEX_UNIT_PX, r.getDimension(R.dimen.field_label_text));
		mLabelView.setTextColor(r.getColor(R.color.field_label_text));
		addView(mLabelView);
		// Built with the same attrs, so standard TextView attributes given in XML also apply to
		// the value text.
		mTextView = new TextView(context, attrs);
		// Index 0 of the styleable is the value's text size and index 1 its color; index 2 is the
		// label and index 3 the initial text.
		mTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, a.getDimension(0, r.getDimension(R.dimen.field_default_text)));
		mTextView.setTextColor(a.getColor(1, r.getColor(R.color.field_default_text)));
		addView(mTextView);
		
		try
		{
			setLabel(a.getString(2));
			setText(a.getString(3));
		}
		finally
		{
			a.recycle();
		}
	}
	
	public void setLabel(CharSequence text)
	{
		mLabelView.setText(text);
	}
	
	public void setText(CharSequence text)
	{
		mTextView.setText(text);
	}
	
	@Override
	public void setVisibility(int aVisibility)
	{
		super.setVisibility(aVisibility);
		// Applies the state to both children as well as the container.
		mLabelView.setVisibility(aVisibility);
		mTextView.setVisibility(aVisibility);
	}
}
