/*
 * Plays an animated image decoded from a raw resource. setRawResource decodes the stream into a
 * Movie and requests layout. onMeasure then sizes the view to the movie's own dimensions, or to
 * zero while nothing is loaded. onDraw picks the frame from elapsed uptime and invalidates after
 * each frame, so the image keeps animating. On newer platforms the view renders on a software
 * layer.
 */
package com.miritec.android.shared.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.graphics.Paint;
import android.os.Build;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import com.belroria.android.friendlocator.R;

import java.io.IOException;
import java.io.InputStream;

public class GifView extends View {

    /**
     * Loop length used when the movie reports zero duration, so the modulo in onDraw never divides
     * by zero.
     */
    private static final int MIN_DURATION_MILLIS = 1000;
    private Movie mMovie;
    private long mMovieStart;

    public GifView(Context context) {
        super(context);
        init(context);
    }

    public GifView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.GifView, 0, 0);
        try {
            // -1 marks an absent attribute; any other id is decoded right away during
            // construction.
            int rawResId = a.getResourceId(0, -1);

            if (rawResId != -1) {
                setRawResource(rawResId);
            }
        } finally {
            a.recycle();
        }
    }

    @SuppressLint("NewApi")
    private void init(Context context) {
        // Draw the movie on a software layer
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            Paint paint = new Paint();
            paint.setAntiAlias(true);
            setLayerType(View.LAYER_TYPE_SOFTWARE, paint);
        }
    }

    public void setRawResource(int resId) {
        InputStream is = getContext().getResources().openRawResource(resId);
        try {
            mMovie = Movie.decodeStream(is);
        } finally {
            try {
                // A failure while closing is ignored, because decoding has already finished by
                // then.
                is.close();
            } catch (IOException ignored) {
            }
        }
        // The decoded movie's size drives onMeasure, so layout must run again.
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The measure specs are ignored; the parent's limits do not change the reported size.
        if (mMovie != null) {
            setMeasuredDimension(mMovie.width(), mMovie.height());
        } else {
            setMeasuredDimension(0, 0);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        long now = SystemClock.uptimeMillis();

        // A zero start marks the first draw. The clock starts then, even if no movie is loaded
        // yet.
        if (mMovieStart == 0) {
            mMovieStart = now;
        }

        if (mMovie != null) {
            int dur = mMovie.duration();

            if (dur == 0) {
                dur = MIN_DURATION_MILLIS;
            }

            // The position within the loop comes from the time since the first draw. For example,
            // 3500 ms after start with a 1000 ms duration gives frame time 500.
            int relTime = (int) ((now - mMovieStart) % dur);
            mMovie.setTime(relTime);

            // The movie is anchored so its bottom-right corner meets the view's bottom-right
            // corner.
            mMovie.draw(canvas, getWidth() - mMovie.width(), getHeight() - mMovie.height());
            invalidate();
        }
    }
}
