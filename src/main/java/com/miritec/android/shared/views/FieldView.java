/*
 * Stacks a caption line above a value line in a vertical layout. The caption is styled from app
 * resources, and the value from this element's own styleable attributes, with resource values as
 * fallbacks. The two setters then forward label and text to the inner views.
 */
package com.miritec.android.shared.views;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belroria.android.friendlocator.R;

public class FieldView extends LinearLayout {

    private TextView mLabelView;
    private TextView mTextView;

    public FieldView(Context context, AttributeSet attrs) {
        super(context, attrs);
        Resources r = context.getResources();

        setOrientation(LinearLayout.VERTICAL);

        // Styleable index 0 gives the value text size, 1 its color, 2 the label and 3 the text.
        // Absent entries fall back to the defaults passed below.
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.FieldView, 0, 0);

        mLabelView = new TextView(context);
        mLabelView.setTextSize(TypedValue.COMPLEX_UNIT_PX, r.getDimension(R.dimen.field_label_text));
        mLabelView.setTextColor(r.getColor(R.color.field_label_text));
        addView(mLabelView);

        // The value view gets the same attribute set, so the standard TextView attributes written
        // on this element are read by it too.
        mTextView = new TextView(context, attrs);
        mTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, a.getDimension(0, r.getDimension(R.dimen.field_default_text)));
        mTextView.setTextColor(a.getColor(1, r.getColor(R.color.field_default_text)));
        addView(mTextView);

        // The setters run inside try so that the typed array is recycled even if one of them
        // throws. A missing string attribute arrives as null.
        try {
            setLabel(a.getString(2));
            setText(a.getString(3));
        } finally {
            a.recycle();
        }
    }

    public void setLabel(CharSequence text) {
        mLabelView.setText(text);
    }

    public void setText(CharSequence text) {
        mTextView.setText(text);
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        mLabelView.setVisibility(visibility);
        mTextView.setVisibility(visibility);
    }
}
