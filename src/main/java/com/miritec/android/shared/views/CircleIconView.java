/*
 * Draws a circle's type icon inside a ring in the circle's color, sized to the smaller view
 * dimension. setCircle and setStyle re-decode the icon bitmap through cacheIcon. onSizeChanged
 * recomputes the geometry and decodes the icon again, because the choice between the large
 * settings icon and the small circles icon depends on the measured size. onDraw paints nothing
 * until a bitmap has been decoded.
 */
package com.miritec.android.shared.views;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.belroria.android.friendlocator.R;
import com.miritec.android.core.models.gson.Circle;
import com.miritec.android.core.models.gson.CircleType;

/**
 * View that shows a circle's icon.
 */
public class CircleIconView extends View {
    /**
     * DARK picks white small icons and adds a wider background stroke behind the ring; LIGHT picks
     * purple small icons. Large icons are purple in either style.
     */
    public static enum Style {
        DARK,
        LIGHT
    }

    private static final int sInvitationIconResourceId = R.drawable.circle_icon_invitation_badge;
    private static final int sBackgroundStrokeColor = Color.parseColor("#493684");

    private CircleType mType;
    private Style mStyle = Style.LIGHT;
    private Bitmap mCircleIcon;
    private Bitmap mInvitationBadgeIcon;
    private Rect mCircleIconRect;
    private Rect mInvitationBadgeRect;
    /**
     * Even side of the square drawing area; zero before the first onSizeChanged, so an icon
     * decoded before layout is the small variant.
     */
    private int mSize;
    private int mRingSize;
    private int mHalfSize;
    private boolean mShowInvitationBadge;
    private Resources mResources;

    private final Paint mBackgroundStrokePaint;
    private final Paint mRingPaint;

    public CircleIconView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mType = CircleType.BASIC;
        mShowInvitationBadge = false;
        mResources = context.getResources();

        mBackgroundStrokePaint = new Paint();
        mBackgroundStrokePaint.setAntiAlias(true);
        mBackgroundStrokePaint.setColor(sBackgroundStrokeColor);
        mBackgroundStrokePaint.setStyle(Paint.Style.STROKE);

        mRingPaint = new Paint();
        mRingPaint.setAntiAlias(true);
        mRingPaint.setStyle(Paint.Style.STROKE);

        TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs,
                R.styleable.CircleIconView, 0, 0);
        try {
            // The first CircleIconView attribute holds the style as an enum ordinal; when absent,
            // LIGHT's ordinal is kept.
            mStyle = Style.values()[typedArray.getInt(0, mStyle.ordinal())];
        } finally {
            typedArray.recycle();
        }
    }

    public void setStyle(Style style) {
        mStyle = style;
        cacheIcon();
        invalidate();
    }

    public void setCircle(Circle circle) {
        mRingPaint.setColor(circle.getColorAsInt());
        CircleType type = circle.getType();
        setCircleType(type);
        invalidate();
    }

    private void setCircleType(CircleType type) {
        mType = type;
        cacheIcon();
    }

    private void cacheIcon() {
        mCircleIcon = BitmapFactory.decodeResource(mResources, getIconResourceId(mType, mStyle));
    }

    private int getIconResourceId(CircleType type, Style style) {
        // The family settings drawable's intrinsic width is the threshold: a larger view uses
        // settings icons, otherwise circles icons.
        final int settingsIconWidth = mResources.getDrawable(R.drawable.settings_icon_family_purple).getIntrinsicWidth();
        boolean isLarge = mSize > settingsIconWidth;

        switch (type) {
            case CAREGIVERS:
                if (isLarge)
                    return R.drawable.settings_icon_heart_purple;
                else
                    return (style == Style.LIGHT) ?
                            R.drawable.circles_icon_heart_purple :
                            R.drawable.circles_icon_heart_white;
            case TEMPORARY:
                if (isLarge)
                    return R.drawable.settings_icon_temp_purple;
                else
                    return (style == Style.LIGHT) ?
                            R.drawable.circles_icon_temp_purple :
                            R.drawable.circles_icon_temp_white;
            case EXTENDED:
                if (isLarge)
                    return R.drawable.settings_icon_extended_purple;
                else
                    return (style == Style.LIGHT) ?
                            R.drawable.circles_icon_extended_purple :
                            R.drawable.circles_icon_extended_white;
            case BASIC:
            default:
                if (isLarge)
                    return R.drawable.settings_icon_family_purple;
                else
                    return (style == Style.LIGHT) ?
                            R.drawable.circles_icon_family_purple :
                            R.drawable.circles_icon_family_white;
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        mSize = Math.min(w, h);
        // An even size keeps mHalfSize exact: w=101, h=120 gives 101, then 100, and a center of
        // 50.
        if (mSize % 2 != 0)
            mSize--;
        mHalfSize = mSize / 2;
        // Ring width is 4% of the size with integer division before rounding: size 100 gives 4;
        // size 20 gives 0, clamped to 1.
        mRingSize = Math.round((mSize * 4) / 100);
        if (mRingSize < 1)
            mRingSize = 1;

        mBackgroundStrokePaint.setStrokeWidth(4.f * mRingSize);
        mRingPaint.setStrokeWidth(mRingSize);

        // The icon is inset 3.5 ring widths from each edge, clear of the strokes: ring 4 gives
        // inset 14 and a rect of 14..86 for size 100.
        int inset = Math.round(3.5f * mRingSize);
        mCircleIconRect = new Rect(inset, inset, mSize - inset, mSize - inset);

        // The badge rect is a square of the badge bitmap's width in the top-right corner; it stays
        // null while no badge bitmap is loaded.
        if (mInvitationBadgeIcon != null) {
            int wi = mInvitationBadgeIcon.getWidth();
            int hi = wi;
            mInvitationBadgeRect = new Rect(mSize - wi, 0, mSize, hi);
        }

        // Re-decoded because mSize, and with it the large-versus-small choice, has just changed.
        cacheIcon();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (mCircleIcon != null) {
            if (mStyle == Style.DARK)
                canvas.drawCircle(mHalfSize, mHalfSize, mHalfSize - mRingSize * 2, mBackgroundStrokePaint);
            canvas.drawCircle(mHalfSize, mHalfSize, mHalfSize - mRingSize * 2, mRingPaint);
            canvas.drawBitmap(mCircleIcon, null, mCircleIconRect, null);

            if (mShowInvitationBadge)
                canvas.drawBitmap(mInvitationBadgeIcon, null, mInvitationBadgeRect, null);
        }
    }
}
