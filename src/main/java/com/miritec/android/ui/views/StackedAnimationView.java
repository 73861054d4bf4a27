package com.miritec.android.ui.views;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belroria.android.friendlocator.R;
import com.miritec.android.utils.DensityUtils;

/**
 * A View that implements a stacked button with an optional spinner animation on it.
 */
public class StackedAnimationView extends LinearLayout {
    /**
     * These indices must match the child order in stacked_animation_view, because children are
     * looked up by position.
     */
    public final static int ANIMATION_IMAGEVIEW_INDEX = 0;
    public final static int TEXT_INDEX = 1;

	private final static int DISABLED_ALPHA = 64;

    private Animation mCurAnimation;

    /** The image view to run an animation on. */
    private ImageView mAnimatedImageView;

    private Context mContext;

    private TextView mTextView;

	public StackedAnimationView(Context context) {
		super(context, null);
        init(context);
	}

	public StackedAnimationView(Context context, AttributeSet attrs) {
		super(context, attrs);
        init(context);
	}

	private void init(Context context) {
		mContext = context;

        // Inflate the layout.
        LayoutInflater inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.stacked_animation_view, this, true);

        setOrientation(LinearLayout.VERTICAL);

        // Inflating with attachToRoot makes the layout's views direct children of this view, so
        // getChildAt can reach them.
        mAnimatedImageView = (ImageView) getChildAt(ANIMATION_IMAGEVIEW_INDEX);
        mTextView = (TextView) getChildAt(TEXT_INDEX);
	}

    /**
     * Sets the text of the button
     * @param id of the string to use
     */
    public void setText(int id) {
        DensityUtils.ensureMainThread();
        mTextView.setText(id);
    }

	/**
	 * Sets the text of the button
	 * @param text to show
	 */
	public void setText(String text) {
		DensityUtils.ensureMainThread();
		mTextView.setText(text);
	}

    /**
     * Start the spinning animation
     */
    public void startSpinningAnimation() {
        DensityUtils.ensureMainThread();
        // One turn per second around the image's own centre. The linear interpolator keeps the
        // speed constant, and the animation repeats until stopped.
        mCurAnimation = new RotateAnimation(0, 359, Animation.RELATIVE_TO_SELF, 0.5f,
                                            Animation.RELATIVE_TO_SELF, 0.5f);
        mCurAnimation.setDuration(1000);
        mCurAnimation.setInterpolator(new LinearInterpolator());
        mAnimatedImageView.setAnimation(mCurAnimation);
        mCurAnimation.setRepeatCount(Animation.INFINITE);
        mCurAnimation.start();
    }

    /**
     * Stop the spinning animation. This keeps the animation all the way up until the current loop
     * is finished.
     */
    public void stopSpinningAnimation() {
        DensityUtils.ensureMainThread();
        if(mCurAnimation != null) {
            // Dropping the reference means a later start builds a new animation, while this one
            // runs out its current turn.
            mCurAnimation.setRepeatCount(0);
            mCurAnimation = null;
        }
    }
    
    /**
     * Stop the spinning animation and cancel the animation.
     */
    public void hardStopSpinningAnimation() {
        DensityUtils.ensureMainThread();
        if(mCurAnimation != null) {
            // Cancelling ends the rotation at once instead of letting the current turn finish.
            mCurAnimation.cancel();
            mCurAnimation = null;
        }
    }
    
    @Override
    protected void onDraw(Canvas c) {
        super.onDraw(c);
        if (!isEnabled()) {
            // Children are drawn after onDraw, so this layer dims them to 64/255, about 25%
            // opacity, while the view is disabled.
            c.saveLayerAlpha(null, DISABLED_ALPHA, Canvas.ALL_SAVE_FLAG);
        }
    }
}
