/*
 * An expandable menu row: a layout resource supplies a title, a separator, an arrow image and a
 * data area. Clicking the title toggles the data area between shown and gone and swaps the arrow
 * image. Data can be plain text, a SpannableString or HTML, and extra views can be added to the
 * data area.
 */
package com.miritec.android.ui.view;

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

public class FlipMenuItem extends LinearLayout implements View.OnClickListener{
    private TextView mDataText;
    private TextView mTitleText;
    private ViewGroup mDataViewGroup;
    private ImageView mImg;

    public FlipMenuItem( Context context ) {
        super( context );
        init();
    }

    public FlipMenuItem( Context context, AttributeSet attr ) {
        super( context, attr );
        init();
    }

    private void init(){
        inflate(getContext(), R.layout.flip_menu_item, this);
        mTitleText = (TextView)findViewById( R.id.flip_menu_title_text );
        mDataText = (TextView)findViewById( R.id.flip_menu_data );
        mImg = (ImageView)findViewById( R.id.flip_menu_img ); 
        mDataViewGroup = (ViewGroup) findViewById( R.id.flip_nemu_data_viewgroup );
        findViewById( R.id.flip_menu_title ).setOnClickListener( this );

    }

    public FlipMenuItem( Context context, CharSequence title, Boolean seperator ) {
        this( context);
        // A null seperator would throw when unboxed; false hides the separator view.
        if( ! seperator ){
            findViewById( R.id.flip_menu_separator ).setVisibility( View.GONE );
        }
        mTitleText.setText(title);
    }

    public FlipMenuItem( Context context, CharSequence title, CharSequence data, Boolean seperator ) {
        this( context, title, seperator);
        // Only an exact SpannableString takes the clickable-link path; other CharSequence types,
        // including subclasses, go through setText without the link movement method, and null data
        // throws here.
        if(data.getClass() == SpannableString.class){
            setDataFromSpannable( (SpannableString)data );
        }else{
            mDataText.setText(data);
        }
    }

    public void setData(CharSequence data){
        mDataText.setText( data );
    }

    public void setDataFromSpannable ( SpannableString splanableString ) {
        // Clearing the auto-link mask stops TextView from re-linking the text, and
        // LinkMovementMethod makes the existing link spans respond to taps.
        mDataText.setAutoLinkMask(0);
        mDataText.setMovementMethod(LinkMovementMethod.getInstance());
        mDataText.setText( splanableString, TextView.BufferType.SPANNABLE);
    }

    public void setDataFromHtml ( CharSequence html ) {
        mDataText.setAutoLinkMask(0);
        mDataText.setMovementMethod(LinkMovementMethod.getInstance());
        // the URLSpan is added to the text
        mDataText.setText( Html.fromHtml( html.toString() ) );
    }

    public void addViewToData( View view ){
        mDataViewGroup.addView( view );
    }


    @Override
    public void onClick( View v ) {
        // Any state other than VISIBLE, INVISIBLE included, counts as collapsed, so whether the
        // first click expands or collapses depends on the layout's initial visibility.
        if( mDataViewGroup.getVisibility() == View.VISIBLE ){
            mImg.setBackgroundResource( R.drawable.arrow_right );
            mDataViewGroup.setVisibility( View.GONE );
        }else{
            mImg.setBackgroundResource( R.drawable.arrow_down );
            mDataViewGroup.setVisibility( View.VISIBLE );
        }
    }
}
