/*
 * Confetti animation: each startWave adds a batch of pieces at a given height, about one per 10px
 * of width, and onDraw moves, tilts and fades in every piece, drawing each as a short line. onDraw
 * keeps invalidating itself while any piece is still on screen, or always when cycling is on and
 * pieces exist, so the animation runs until the pieces leave the bottom. With cycling, pieces that
 * pass the bottom restart at the top.
 */
package com.miritec.android.ui.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.miritec.android.utils.DensityUtils;

import java.util.ArrayList;

public class ConfettiView extends View {

    private static final int COLORS[] = { Color.parseColor("#9346cb"), Color.parseColor("#ea3590"), Color.parseColor("#f27249") };

    /**
     * Defaults for the number of pieces per wave and the spawn width, used until the first size
     * change replaces them.
     */
    private int mNumConfetties = 108;
    private int mWidth = 1080;

    private final int mConfettiMaxHeight;
    private final int mConfettiMinHeight;
    private final int mConfettiMaxDensity;
    private final int mConfettiMaxTilt;
    private final Paint mConfettiPaint;

    private final ArrayList<Confetti> mConfetties;

    private boolean mCycle = false;

    /**
     * Shared phase for all pieces' sideways sway and fall speed, advanced 0.01 each frame.
     */
    private float mAngle = 0.0f;

    public ConfettiView(Context context, AttributeSet attrs) {
        super(context, attrs);

        mConfettiMaxHeight = DensityUtils.dpToPx(context, 20);
        mConfettiMinHeight = DensityUtils.dpToPx(context, 3);

        mConfettiMaxDensity = DensityUtils.dpToPx(context, 10);
        mConfettiMaxTilt = DensityUtils.dpToPx(context, 10);

        mConfettiPaint = new Paint();

        mConfetties = new ArrayList<Confetti>();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mWidth = w;
        // For example a 1080px wide view adds 108 pieces per wave.
        mNumConfetties = mWidth / 10;
    }

    public void setCycle(boolean cycle) {
        mCycle = cycle;
    }

    /**
     * Waves add to the existing pieces rather than replacing them; only clear removes them.
     */
    public void startWave(int y) {
        for (int i=0; i<mNumConfetties; i++) {
            mConfetties.add(new Confetti(y));
        }
        invalidate();
    }

    public void clear() {
        mConfetties.clear();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        boolean invalidate = (mCycle && mConfetties.size() > 0);

        mAngle += 0.01f;
        for (int i=0; i<mConfetties.size(); i++) {
            Confetti p = mConfetties.get(i);
            float xPos = (float) (p.x + Math.sin(mAngle));
            // The fall step per frame is half of cos plus 1 plus half the piece size, so a 10px
            // piece falls between 2.5 and 3.5px.
            p.y += (Math.cos(mAngle + p.density) + 1 + p.radius/2) / 2;

            // A piece counts as gone once its top is a full maximum piece height below the view;
            // without cycling it stays there and is still drawn off screen.
            if (p.y > getHeight() + mConfettiMaxHeight) {
                if (mCycle) {
                    p.y = 0;
                }
            }
            else {
                invalidate = true;
            }

            p.tiltAngle += p.tiltAngleIncremental;
            p.tilt = (float) Math.sin(p.tiltAngle - (i / 3)) * 15.0f;
            // Fades in by 0.08 per frame, reaching full opacity after 13 frames.
            p.opacity = Math.min(1.0f, p.opacity + 0.08f);

            mConfettiPaint.setStrokeWidth(p.radius/2);
            mConfettiPaint.setColor(p.color);
            mConfettiPaint.setAlpha((int)(p.opacity * 255));
            canvas.drawLine(xPos + p.tilt + p.radius/4,
                            p.y,
                            xPos + p.tilt,
                            p.y + p.tilt + p.radius/4,
                            mConfettiPaint);
        }

        if (invalidate) {
            invalidate();
        }
    }

    /**
     * Per-piece state, with a random position, size, colour and tilt speed set at creation from
     * the view's current width and dp limits.
     */
    private class Confetti {
        public float x;
        public float y;
        public float radius;
        public float density;
        public int   color;
        public float tiltAngleIncremental;
        public float tiltAngle;
        public float tilt;
        public float opacity;

        public Confetti(int y) {
            x = (float) (Math.random() * mWidth);
            this.y = y;
            // Piece size falls between the 3dp minimum and the 20dp maximum.
            radius = (float) (Math.random() * (mConfettiMaxHeight - mConfettiMinHeight) + mConfettiMinHeight);
            density = (float) (Math.random() * mConfettiMaxDensity);
            color = COLORS[(int) (Math.random() * COLORS.length)];
            tiltAngleIncremental = (float) (Math.random() * 0.07f) + 0.05f;
            tiltAngle = 0;
            // Starting tilt is a whole number from minus the maximum tilt up to one below zero.
            tilt = (float) Math.floor(Math.random() * mConfettiMaxTilt) - mConfettiMaxTilt;
            opacity = 0.0f;
        }
    }
}
