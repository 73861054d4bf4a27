/*
 * Circle badge view that draws a coloured ring around an icon picked by circle type and style,
 * optionally with an invitation badge in the top-right corner. Size-dependent values (ring width,
 * icon margin, badge rect and the chosen icon) are recomputed in onSizeChanged, while setStyle,
 * setCircle and setInvite update the colour, type or badge and re-cache the icon. The icon choice
 * depends on the laid-out size, so cacheIcon runs again after every size change.
 */
package com.miritec.android.ui.views;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.belroria.android.friendlocator.R;
import com.miritec.android.models.PendingInvite;
import com.miritec.android.models.gson.Circle;

public class CircleIconView extends View {

    public enum Style { DARK, LIGHT }

    private static final int sInvitationIconResourceId = R.drawable.circle_icon_invitation_badge;
    private static final int sBackgroundStrokeColor = Color.parseColor("#493684");

    private Bitmap mCircleIcon;
    private Bitmap mInvitationBadgeIcon;
    private Rect mCircleIconRect;
    private Rect mInvitationBadgeRect;
    /**
     * Side of the square drawing area: the smaller view dimension, rounded down to an even number.
     */
    private int mSize;
    /**
     * Ring stroke width, 4% of mSize and at least 1px.
     */
    private int mRingSize;
    private int mHalfSize;
    private Style mStyle = Style.LIGHT;
    private Circle.Type mType = Circle.Type.BASIC;
    private boolean mShowInvitationBadge = false;

    private final Paint mBackgroundStrokePaint = new Paint();
    private final Paint mRingPaint = new Paint();

    private Resources mResources;

    public CircleIconView(Context context, AttributeSet attrs) {
        super(context, attrs);

        mResources = context.getResources();

        mBackgroundStrokePaint.setAntiAlias(true);
        mBackgroundStrokePaint.setColor(sBackgroundStrokeColor);
        mBackgroundStrokePaint.setStyle(Paint.Style.STROKE);

        mRingPaint.setAntiAlias(true);
        mRingPaint.setStyle(Paint.Style.STROKE);

        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.CircleIconView, 0, 0);
        try {
            // Reads the first attribute of the styleable as the Style ordinal, keeping LIGHT when
            // it is absent.
            int idx = a.getInt(0, mStyle.ordinal());
            Style[] styles = Style.values();
            mStyle = styles[idx];
        } finally {
            a.recycle();
        }
    }

    public void setStyle(Style style) {
        mStyle = style;
        cacheIcon();
        invalidate();
    }

    public void setInvite(PendingInvite invite, boolean showInvitationBadge) {
        mShowInvitationBadge = showInvitationBadge;

        // Decoding the badge bitmap here is what lets onSizeChanged build its rect; before that
        // the badge icon is null.
        mInvitationBadgeIcon = BitmapFactory.decodeResource(mResources, sInvitationIconResourceId);
        // The rect is built here too, for a view already laid out; onSizeChanged rebuilds it.
        int badgeSize = mInvitationBadgeIcon.getWidth();
        mInvitationBadgeRect = new Rect(mSize - badgeSize, 0, mSize, badgeSize);
        // Colours the ring and re-caches the icon for the invite's circle.
        setCircle(invite.getCircle());
    }

    public void setCircle(Circle circle) {
        mRingPaint.setColor(circle.getColorAsInt());
        setCircleType(circle.getType());
        invalidate();
    }

    private void setCircleType(Circle.Type type) {
        mType = type;
        cacheIcon();
    }

    private void cacheIcon() {
        mCircleIcon = BitmapFactory.decodeResource(mResources, getIconResourceId(mType, mStyle));
    }

    private int getIconResourceId(Circle.Type type, Style style) {
        Drawable drawable = mResources.getDrawable(R.drawable.settings_icon_family_purple);

        // Views larger than the settings icon's intrinsic width use the purple settings assets
        // whatever the style; smaller views choose purple or white by style.
        boolean useDarkAssets = (mSize > drawable.getIntrinsicWidth());
        switch (type) {
            case CAREGIVERS:
                return (useDarkAssets ? R.drawable.settings_icon_heart_purple : (style == Style.LIGHT ? R.drawable.circles_icon_heart_purple : R.drawable.circles_icon_heart_white));
            case TEMPORARY:
                return (useDarkAssets ? R.drawable.settings_icon_temp_purple : (style == Style.LIGHT ? R.drawable.circles_icon_temp_purple : R.drawable.circles_icon_temp_white));
            case EXTENDED:
                return (useDarkAssets ? R.drawable.settings_icon_extended_purple : (style == Style.LIGHT ? R.drawable.circles_icon_extended_purple : R.drawable.circles_icon_extended_white));
            default:
                return (useDarkAssets ? R.drawable.settings_icon_family_purple : (style == Style.LIGHT ? R.drawable.circles_icon_family_purple : R.drawable.circles_icon_family_white));
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // For a 101 by 120 view, mSize becomes 100, mHalfSize 50, mRingSize 4, the background
        // stroke 16 and the icon margin 14, giving an icon rect from 14 to 86.
        mSize = Math.min(w, h);

        if (mSize % 2 != 0) {
            mSize--;
        }

        mHalfSize = mSize / 2;
        // Integer arithmetic, so sizes below 25 give 0 and are raised to 1 by the next line.
        mRingSize = Math.round( 4 * mSize / 100); // 4% of size
        if (mRingSize < 1) mRingSize = 1;

        mBackgroundStrokePaint.setStrokeWidth(4 * mRingSize);

        mRingPaint.setStrokeWidth(mRingSize);

        int margin = Math.round(3.5f * mRingSize);
        mCircleIconRect = new Rect(margin, margin, mSize - margin, mSize - margin);

        if (mInvitationBadgeIcon != null) {
            int badgeSize = mInvitationBadgeIcon.getWidth();
            mInvitationBadgeRect = new Rect(mSize - badgeSize, 0, mSize, badgeSize);
        }

        cacheIcon();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Nothing is drawn until an icon is cached, which happens only after a size change or a
        // style or circle call.
        if (mCircleIcon != null) {
            if (mStyle == Style.DARK) {
                // In DARK style a stroke four times as wide is drawn first, under the coloured
                // ring and sharing its radius.
                canvas.drawCircle((float)mHalfSize, (float)mHalfSize, (float)(mHalfSize - 2 * mRingSize), mBackgroundStrokePaint);
            }
            // Ring radius is mHalfSize minus two ring widths, 42 for mSize 100, so the stroke
            // stays inside the square.
            canvas.drawCircle((float)mHalfSize, (float)mHalfSize, (float)(mHalfSize - 2 * mRingSize), mRingPaint);
            canvas.drawBitmap(mCircleIcon, null, mCircleIconRect, null);

            if (mShowInvitationBadge) {
                canvas.drawBitmap(mInvitationBadgeIcon, null, mInvitationBadgeRect, null);
            }
        }
    }

}
