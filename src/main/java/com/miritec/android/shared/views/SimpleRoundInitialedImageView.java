/*
 * Shows a circular image when one is set, and otherwise up to two uppercase initials on a coloured
 * circle; both views come from an inflated layout. Each setter updates its own view and then calls
 * showCorrectView, which decides only by whether a rounded image is present. Initials set while an
 * image exists therefore stay hidden until the image is cleared with null.
 */
package com.miritec.android.shared.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import com.belroria.android.friendlocator.R;

import java.util.Random;

public class SimpleRoundInitialedImageView extends RelativeLayout {
    /**
     * Palette for the initials circle; setInitials takes an index into it.
     */
    private static final int[] sNameBackgroundColors = {Color.parseColor("#FFAD70"), Color.parseColor("#FF7670"), Color.parseColor("#B970FF")
            , Color.parseColor("#FF9470"), Color.parseColor("#7B70FF")
    };

    private RoundedBitmapDrawable mRoundedBitmap;
    private TextView mInitialView;
    private String mInitials;
    private ImageView mRoundImageView;

    /**
     * Inflates the layout before looking up the children, so both lookups find views from it.
     */
    public SimpleRoundInitialedImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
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

    /**
     * A null bitmap clears the image and reveals the initials.
     */
    public void setRoundImage(Bitmap bitmap) {
        RoundedBitmapDrawable roundedBitmap = null;
        if (bitmap != null) {
            roundedBitmap = RoundedBitmapDrawableFactory.create(getResources(), bitmap);
        }
        setRoundBitmapDrawable(roundedBitmap);
    }

    public void setRoundBitmapDrawable(RoundedBitmapDrawable roundedBitmap) {
        mRoundedBitmap = roundedBitmap;

        if (mRoundedBitmap != null) {
            // Made circular here, so drawables passed in directly are rounded too.
            mRoundedBitmap.setCircular(true);
        }
        mRoundImageView.setImageDrawable(mRoundedBitmap);
        showCorrectView();
    }

    /**
     * initials must not be null. Example: "john" becomes "JO". circleColor is a palette index: 3
     * picks the fourth colour, while View.NO_ID (-1) or anything past the last index, such as 5,
     * gets a random colour.
     */
    public void setInitials(String initials, int circleColor) {
        if (initials.length() > 2) { // only the first two characters are shown
            initials = initials.substring(0, 2);
        }
        initials = initials.toUpperCase();
        mInitials = initials;
        mInitialView.setText(mInitials);

        if (circleColor > NO_ID && circleColor < sNameBackgroundColors.length) {
            setCircleColor(circleColor);
        } else {
            setRandomCircleColor();
        }

        showCorrectView();
    }

    private void setRandomCircleColor() {
        Random randomizer = new Random();
        int colorInt = randomizer.nextInt(sNameBackgroundColors.length);
        setCircleColor(colorInt);
    }

    private void setCircleColor(int colorInt) {
        // mutate gives this view's background its own state, so recolouring it doesn't change
        // other drawables loaded from the same resource. The background must be a
        // GradientDrawable.
        GradientDrawable initialViewBackground = (GradientDrawable) mInitialView.getBackground().mutate();
        initialViewBackground.setColor(sNameBackgroundColors[colorInt]);
    }

    private void showCorrectView() {
        // INVISIBLE rather than GONE keeps the hidden child's space in the layout.
        if (mRoundedBitmap == null) {
            mInitialView.setVisibility(View.VISIBLE);
            mRoundImageView.setVisibility(View.INVISIBLE);
        } else {
            mInitialView.setVisibility(View.INVISIBLE);
            mRoundImageView.setVisibility(View.VISIBLE);
        }
    }
}
