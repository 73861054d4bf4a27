/*
 * Collapsible menu row. It inflates a layout with a title, an arrow image and a data area. Tapping
 * the title shows or hides the data area and swaps the arrow between right and down. Data text can
 * be set as plain text, as a SpannableString with clickable links, or from HTML, and extra views
 * can be added to the data area.
 */
package com.miritec.android.shared.views;

import android.content.Context;
import android.text.Html;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belroria.android.friendlocator.R;

public class FlipMenuItem extends LinearLayout implements View.OnClickListener {

    private TextView mTitleText;
    private TextView mDataText;
    private ViewGroup mDataViewGroup;
    private ImageView mImg;

    public FlipMenuItem(Context context) {
        super(context);
        init();
    }

    public FlipMenuItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // Inflates the layout into this view, so the findViewById lookups below search its
        // children.
        inflate(getContext(), R.layout.flip_menu_item, this);
        mTitleText = (TextView) findViewById(R.id.flip_menu_title_text);
        mDataText = (TextView) findViewById(R.id.flip_menu_data);
        mImg = (ImageView) findViewById(R.id.flip_menu_img);
        mDataViewGroup = (ViewGroup) findViewById(R.id.flip_nemu_data_viewgroup);
        // Only the title row toggles; taps in the data area do nothing.
        findViewById(R.id.flip_menu_title).setOnClickListener(this);
    }

    public FlipMenuItem(Context context, CharSequence title,
            Boolean showSeparator) {
        this(context);
        if (!showSeparator) {
            findViewById(R.id.flip_menu_separator).setVisibility(GONE);
        }
        mTitleText.setText(title);
    }

    public FlipMenuItem(Context context, CharSequence title, CharSequence data,
            Boolean showSeparator) {
        this(context, title, showSeparator);
        // Compares exact classes, so only a plain SpannableString takes the link-keeping path;
        // subclasses and other Spanned types are set as ordinary text.
        if (data.getClass() == SpannableString.class)
            setDataFromSpannable((SpannableString) data);
        else
            mDataText.setText(data);
    }

    public void setData(CharSequence data) {
        mDataText.setText(data);
    }

    public void setDataFromSpannable(SpannableString data) {
        // Turning off auto-linking keeps the spans already in the text, and LinkMovementMethod
        // makes those links respond to taps.
        mDataText.setAutoLinkMask(0);
        mDataText.setMovementMethod(LinkMovementMethod.getInstance());
        mDataText.setText(data, TextView.BufferType.SPANNABLE);
    }

    public void setDataFromHtml(CharSequence data) {
        mDataText.setAutoLinkMask(0);
        mDataText.setMovementMethod(LinkMovementMethod.getInstance());
        mDataText.setText(Html.fromHtml(data.toString()));
    }

    public void addViewToData(View view) {
        mDataViewGroup.addView(view);
    }

    @Override
    public void onClick(View v) {
        // Visibility of the data area is the only record of the expanded state; the arrow follows
        // it.
        if (mDataViewGroup.getVisibility() == VISIBLE) {
            mImg.setBackgroundResource(R.drawable.arrow_right);
            mDataViewGroup.setVisibility(GONE);
        } else {
            mImg.setBackgroundResource(R.drawable.arrow_down);
            mDataViewGroup.setVisibility(VISIBLE);
        }
    }
}
