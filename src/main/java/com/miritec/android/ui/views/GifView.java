/*
 * Plays an animated GIF from a raw resource using android.graphics.Movie. The view measures itself
 * to the movie's size, or 0x0 without one. Each onDraw picks the frame from the time since the
 * first draw and calls invalidate, so frames keep coming while a movie is set.
 */
package com.miritec.android.ui.views;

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
			// -1 marks a missing attribute, and then no movie is loaded.
			int raw = a.getResourceId(0, -1);
			if (raw != -1) {
				setRawResource(raw);
			}
		}
		finally {
			a.recycle();
		}
	}

	@SuppressLint("NewApi")
	private void init(Context context) {
		if (Build.VERSION.SDK_INT >= 11) {
			Paint paint = new Paint();
			paint.setAntiAlias(true);
			// Switches to a software layer with an antialiased layer paint, so Movie frames are
			// drawn into the view's own layer.
			setLayerType(View.LAYER_TYPE_SOFTWARE, paint);
		}
	}
	
	public void setRawResource(int rawRes) {
		InputStream is = getContext().getResources().openRawResource(rawRes);
		try {
			mMovie = Movie.decodeStream(is);
		} finally {
			try {
				is.close();
			} catch (IOException ignored) {
			}
		}
		
		// Asks for a new layout so onMeasure picks up the new movie's size.
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (mMovie != null) {
			// The parent's measure specs are ignored, and the size always follows the movie.
			setMeasuredDimension(mMovie.width(), mMovie.height());
		} else {
			setMeasuredDimension(0, 0);
		}
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		long now = SystemClock.uptimeMillis();
		// The start time is set on the first draw even without a movie, so a movie set later plays
		// from that earlier point.
		if (mMovieStart == 0) {
			mMovieStart = now;
		}
		if (mMovie != null) {
			int duration = mMovie.duration();
			if (duration == 0) {
				// A movie reporting 0 duration loops on 1000 ms instead, which also avoids a
				// modulo by zero.
				duration = MIN_DURATION_MILLIS;
			}
			
			// Example: start 5000, now 7300 and duration 1000 give frame time 300.
			int relativeMillis = (int)((now - mMovieStart) % duration);
			mMovie.setTime(relativeMillis);
			// The movie is placed against the bottom-right corner of the view.
			mMovie.draw(canvas, getWidth() - mMovie.width(), getHeight() - mMovie.height());
			invalidate();
		}
	}
}
