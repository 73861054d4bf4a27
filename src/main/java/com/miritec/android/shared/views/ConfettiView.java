/*
 * Draws falling confetti as short, tilted, colored lines on a canvas and animates them by calling
 * invalidate() from onDraw. startWave adds one piece per 10 pixels of width at a given height.
 * Each frame advances a shared angle that sways every piece sideways and varies its fall speed.
 * Pieces fade in, and when cycling is on they wrap to the top after leaving the bottom. Redrawing
 * stops once no piece is visible and cycling is off.
 */
package com.miritec.android.shared.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.miritec.android.shared.utils.DisplayUtils;

import java.util.ArrayList;

public class ConfettiView extends View {

    private final ArrayList<Confetti> mConfetties;

    private final Paint mConfettiPaint;

    private final int mConfettiMaxHeight;
    private final int mConfettiMinHeight;
    private final int mConfettiMaxDensity;
    private final int mConfettiMaxTilt;

    /**
     * These defaults keep the one-piece-per-10-pixels ratio (1080 / 10 = 108) until onSizeChanged
     * supplies the real width.
     */
    private int mNumConfetties = 108;
    private int mWidth = 1080;

    private float mAngle = 0;
    private boolean mCycle = false;

    private static final int[] COLORS = new int[] { Color.parseColor("#9346cb"), Color.parseColor("#ea3590"), Color.parseColor("#f27249") };

    public ConfettiView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mConfettiMaxHeight = DisplayUtils.dpToPx(context, 20);
        mConfettiMinHeight = DisplayUtils.dpToPx(context, 3);
        mConfettiMaxDensity = DisplayUtils.dpToPx(context, 10);
        mConfettiMaxTilt = DisplayUtils.dpToPx(context, 10);
        mConfettiPaint = new Paint();
        mConfetties = new ArrayList<>();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mWidth = w;
        // One confetti per 10 pixels of width
        mNumConfetties = mWidth / 10;
    }

    /**
     * Specifies if this animation should continuously cycle or just go through once
     *
     * @param cycle Should this cycle or only go through once
     */
    public void setCycle(boolean cycle) {
        mCycle = cycle;
    }

    public void startWave(int startHeight) {
        // Appends to the existing pieces, so each further call adds another wave on top; clear()
        // removes them all.
        for (int i = 0; i < mNumConfetties; i++) {
            mConfetties.add(new Confetti(startHeight));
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
        // When cycling with any pieces, this starts as true, so the view redraws on every frame
        // without end.
        boolean isAnyConfettiVisible = mCycle && mConfetties.size() > 0;
        mAngle += 0.01f;

        for (int i = 0; i < mConfetties.size(); i++) {
            final Confetti confetti = mConfetties.get(i);
            // The sway of at most ±1 px is applied only when drawing; x itself never changes.
            float newX = (float)(confetti.x + Math.sin(mAngle));
            // Fall speed per frame is (cos(angle + density) + 1 + radius / 2) / 2. For radius 10
            // that is between 2.5 and 3.5 px, so larger pieces fall faster.
            confetti.y += (Math.cos(mAngle + confetti.density) + 1 + (confetti.radius / 2)) / 2;

            // A piece counts as gone only once it is a full maximum piece height below the bottom
            // edge. Without cycling it keeps its place in the list and keeps falling.
            if (confetti.y > getHeight() + mConfettiMaxHeight) {
                if (mCycle) {
                    confetti.y = 0;
                }
            }
            else {
                isAnyConfettiVisible = true;
            }

            confetti.tiltAngle += confetti.tiltAngleIncremental;
            // i / 3 is integer division, so groups of three neighbouring pieces share the same
            // tilt phase.
            confetti.tilt = (float) Math.sin(confetti.tiltAngle - (i / 3)) * 15;
            // Opacity rises by 0.08 per frame and reaches full after 13 frames (0.08 * 13 = 1.04,
            // clamped to 1).
            confetti.opacity = Math.min(1.0f, confetti.opacity + 0.08f);

            mConfettiPaint.setStrokeWidth(confetti.radius / 2);
            mConfettiPaint.setColor(confetti.color);
            mConfettiPaint.setAlpha((int) (confetti.opacity * 255f));
            canvas.drawLine(
                    confetti.tilt + newX + (confetti.radius / 4),
                    confetti.y,
                    newX + confetti.tilt,
                    confetti.y + confetti.tilt + (confetti.radius / 4),
                    mConfettiPaint);
        }

        if (isAnyConfettiVisible) {
            invalidate();
        }
    }

    private class Confetti {
        public float x;
        public float y;
        public float radius;
        public float density;
        public int color;
        public float tiltAngleIncremental;
        public float tiltAngle;
        public float tilt;
        public float opacity;

        public Confetti(int startHeight) {
            // x is fixed from the width at creation, so pieces added before layout spread across
            // the default 1080 px.
            this.x = (float)(Math.random() * mWidth);
            this.y = startHeight;
            // Length in pixels, in the range from the 3 dp minimum up to the 20 dp maximum.
            this.radius = (float) (Math.random() * (mConfettiMaxHeight - mConfettiMinHeight) + mConfettiMinHeight);
            this.density = (float)(Math.random() * mConfettiMaxDensity);
            this.color = COLORS[(int)(Math.random() * COLORS.length)];
            this.tiltAngleIncremental = (float)(Math.random() * 0.07f) + 0.05f;
            this.tiltAngle = 0;
            // The starting tilt is a whole number in the range from minus the maximum tilt up to
            // -1.
            this.tilt = (float)Math.floor(Math.random() * mConfettiMaxTilt) - mConfettiMaxTilt;
            this.opacity = 0;
        }
    }
}
