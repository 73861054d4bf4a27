/*
 * Shows either a circular bitmap or up to two upper-case initials on a colored circle, never both
 * at once. The layout simple_round_initial_view is inflated into this RelativeLayout, and each
 * setter ends in showCorrectView, which makes one child visible and hides the other depending on
 * whether a rounded bitmap is set. The initials' circle color comes from a fixed palette, chosen
 * by index or at random.
 */
package com.miritec.android.ui.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belroria.android.friendlocator.R;

import java.util.Random;

/**
 * A view that displays a bitmap as a circle. If there is no bitmap to display, it shows the first two letters of a name instead.
 */
public class SimpleRoundInitialedImageView extends RelativeLayout {

    private String mInitials;

    private TextView mInitialView;

    private ImageView mRoundImageView;

    private RoundedBitmapDrawable mRoundedBitmap;

    // Background colors for the initials circle
    private static final int[] sNameBackgroundColors = {
            Color.parseColor("#FFAD70"),
            Color.parseColor("#FF7670"),
            Color.parseColor("#B970FF"),
            Color.parseColor("#FF9470"),
            Color.parseColor("#7B70FF")
    };

    public SimpleRoundInitialedImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Inflation must come before the findViewById calls, which look up children of the
        // inflated layout.
        initView();
        mRoundImageView = (ImageView) findViewById(R.id.round_image);
        mInitialView = (TextView) findViewById(R.id.initial_text);
    }

    public SimpleRoundInitialedImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void initView() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.simple_round_initial_view, this, true);
    }

    public void setRoundImage(Bitmap bitmap) {
        // A null bitmap clears the drawable, so the initials show instead.
        setRoundBitmapDrawable(bitmap != null ? RoundedBitmapDrawableFactory.create(getResources(), bitmap) : null);
    }

    public void setRoundBitmapDrawable(RoundedBitmapDrawable drawable) {
        mRoundedBitmap = drawable;
        if (mRoundedBitmap != null) {
            // setCircular rounds the drawable to a circle sized to its shorter side.
            mRoundedBitmap.setCircular(true);
        }
        mRoundImageView.setImageDrawable(mRoundedBitmap);
        showCorrectView();
    }

    public void setInitials(String initials, int backgroundColorIndex) {
        // Keeps at most the first two characters, so "ann" becomes "AN"; a null string throws a
        // NullPointerException here.
        initials = initials.length() > 2 ? initials.substring(0, 2) : initials;
        mInitials = initials.toUpperCase();
        mInitialView.setText(mInitials);
        // Any index outside 0 to 4, the palette positions, such as -1, picks a random color
        // instead.
        if (backgroundColorIndex > - 1 && backgroundColorIndex < sNameBackgroundColors.length) {
            setCircleColor(backgroundColorIndex);
        } else {
            setRandomCircleColor();
        }
        showCorrectView();
    }

    private void setRandomCircleColor() {
        Random rnd = new Random();
        int randomNumber = rnd.nextInt(sNameBackgroundColors.length);
        setCircleColor(randomNumber);
    }

    private void setCircleColor(int index) {
        // mutate() gives this view its own copy of the background state, so recoloring does not
        // change other views using the same drawable; the background must be a GradientDrawable or
        // the cast fails.
        GradientDrawable background = (GradientDrawable) mInitialView.getBackground().mutate();
        background.setColor(sNameBackgroundColors[index]);
    }

    private void showCorrectView() {
        if (mRoundedBitmap == null) {
            mInitialView.setVisibility(VISIBLE);
            // INVISIBLE rather than GONE keeps both children in the layout, so the view's size
            // does not change when switching.
            mRoundImageView.setVisibility(INVISIBLE);
        }
        else {
            mInitialView.setVisibility(INVISIBLE);
            mRoundImageView.setVisibility(VISIBLE);
        }
    }
}
