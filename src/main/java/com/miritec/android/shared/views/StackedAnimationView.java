/*
 * Stacks an inflated image above a text label in a vertical LinearLayout; it can spin the image
 * without end and dims drawing while disabled. Each public method other than the constructors
 * asserts that it runs on the main thread. The start, stop and hard-stop calls share
 * mCurAnimation: starting replaces it, and either stop clears it, so a later stop does nothing.
 */
package com.miritec.android.shared.views;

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
import com.miritec.android.shared.utils.AppUtils;
import com.miritec.utils360.error_handling.Preconditions;

public class StackedAnimationView extends LinearLayout {
    public static final int ANIMATION_IMAGEVIEW_INDEX = 0;
    public static final int TEXT_INDEX = 1;
    private static final int DISABLED_ALPHA = 64;
    private Animation mCurAnimation;
    private ImageView mAnimatedImageView;
    private TextView mTextView;
    private Context mContext;

    public StackedAnimationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public StackedAnimationView(Context context) {
        super(context, null);
        init(context);
    }

    private void init(Context context) {
        mContext = context;

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.stacked_animation_view, this, true);
        setOrientation(LinearLayout.VERTICAL);

        // Relies on the inflated layout putting the image at child 0 and the text at child 1.
        mAnimatedImageView = (ImageView) getChildAt(ANIMATION_IMAGEVIEW_INDEX);
        mTextView = (TextView) getChildAt(TEXT_INDEX);
    }

    /**
     * Sets the text of the TextView.
     */
    public void setText(int resId) {
        Preconditions.assertTrue(AppUtils.isMainThread());
        mTextView.setText(resId);
    }

    /**
     * Sets the text of the TextView.
     */
    public void setText(String text) {
        Preconditions.assertTrue(AppUtils.isMainThread());
        mTextView.setText(text);
    }

    /**
     * Starts the spinning animation. If another spinning animation is
     * currently running, this will replace it.
     */
    public void startSpinningAnimation() {
        Preconditions.assertTrue(AppUtils.isMainThread());
        // Rotates about the image's centre. With a 1000 ms duration, linear interpolation and
        // infinite repeats, it turns at a steady one revolution per second.
        mCurAnimation = new RotateAnimation(0, 359, Animation.RELATIVE_TO_SELF,
                0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        mCurAnimation.setDuration(1000);
        mCurAnimation.setInterpolator(new LinearInterpolator());
        mAnimatedImageView.setAnimation(mCurAnimation);
        mCurAnimation.setRepeatCount(Animation.INFINITE);
        mCurAnimation.start();
    }

    /**
     * Lets any current spinning animation finish its current turn and stop.
     */
    public void stopSpinningAnimation() {
        Preconditions.assertTrue(AppUtils.isMainThread());

        if (mCurAnimation != null) {
            // Dropping the reference means hardStopSpinningAnimation can no longer cancel this
            // last turn.
            mCurAnimation.setRepeatCount(0);
            mCurAnimation = null;
        }
    }

    /**
     * Halts any current spinning animation
     * immediately.
     */
    public void hardStopSpinningAnimation() {
        Preconditions.assertTrue(AppUtils.isMainThread());

        if (mCurAnimation != null) {
            mCurAnimation.cancel();
            mCurAnimation = null;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!isEnabled()) {
            // While disabled, opens a layer at alpha 64 of 255 (about a quarter opacity), so
            // drawing that follows on this canvas is faded.
            canvas.saveLayerAlpha(null, DISABLED_ALPHA,
                    Canvas.ALL_SAVE_FLAG);
        }
    }
}
