/*
 * A centered text label with an icon above it, styled from fixed resources, that fades to a low
 * alpha when disabled. Every constructor runs init, which sets the background, text color and
 * size, icon padding and vertical padding, and stores the context that setIcon later uses. onDraw
 * wraps the normal text drawing in an alpha layer chosen from the enabled state.
 */
package com.miritec.android.ui.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.animation.AlphaAnimation;
import android.widget.TextView;

import com.belroria.android.friendlocator.R;

public class TextIconView extends TextView {
    /**
     * True from API 11 on; init builds the alpha animations only below it.
     */
    private static final boolean CAN_SET_ALPHA = Build.VERSION.SDK_INT >= 11;

    /**
     * Layer alpha when disabled, out of 255, so about 25% opacity.
     */
    private static final int DISABLED_ALPHA = 64;

    // Saved resources.
    private Context mContext;

    // Animations for older api levels.
    private AlphaAnimation mEnabledAnimation;
    private AlphaAnimation mDisabledAnimation;

    public TextIconView(final Context context) {
        super(context, null);
        init(context, android.R.color.white);
    }

    public TextIconView(final Context context, final int iconColorId) {
        super(context, null);
        init(context, iconColorId);
    }

    public TextIconView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        init(context, android.R.color.white);
    }

    private void init(final Context context, final int iconColorId) {
        // Save context
        mContext = context;

        final Resources resources = context.getResources();

        // Set the background
        setBackgroundResource(R.drawable.ab_item_background);

        // Set text properties
        setGravity(Gravity.CENTER);
        setTextColor(resources.getColor(iconColorId));
        setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimensionPixelSize(R.dimen.gallery_icon_text_size));
        setCompoundDrawablePadding(resources.getDimensionPixelSize(R.dimen.avatarbar_icon_drawable_padding));

        // Set image buttons padding
        int dim = resources.getDimensionPixelSize(R.dimen.gallery_icon_vertical_padding);
        setPadding(0, dim, 0, dim);

        // Set enabled / disabled alpha
        if (!CAN_SET_ALPHA) {
            mEnabledAnimation = new AlphaAnimation(1.0F, 1.0F);
            mEnabledAnimation.setDuration(0);
            mEnabledAnimation.setFillAfter(true);
            mDisabledAnimation = new AlphaAnimation(DISABLED_ALPHA, DISABLED_ALPHA);
            mDisabledAnimation.setDuration(0);
            mDisabledAnimation.setFillAfter(true);
        }
    }

    public void setIcon(final int iconId) {
        // The icon goes in the top slot, at its intrinsic size, above the text.
        setCompoundDrawablesWithIntrinsicBounds(null,
                mContext.getResources().getDrawable(iconId), null, null);
    }

    @SuppressLint("NewApi")
	@Override
    protected void onDraw(final Canvas canvas) {
        // Text and compound icon are drawn into an offscreen layer, and restore composites it at
        // 255 or DISABLED_ALPHA so they fade together.
        canvas.saveLayerAlpha(null, isEnabled() ? 255 : DISABLED_ALPHA, Canvas.MATRIX_SAVE_FLAG |
                Canvas.CLIP_SAVE_FLAG | Canvas.HAS_ALPHA_LAYER_SAVE_FLAG |
                Canvas.FULL_COLOR_LAYER_SAVE_FLAG | Canvas.CLIP_TO_LAYER_SAVE_FLAG);

        super.onDraw(canvas);
        canvas.restore();
    }
}
