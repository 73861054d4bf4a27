package com.miritec.kokocore.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.miritec.android.shared.utils.L360Log;
import com.miritec.kokocore.R;
import com.miritec.utils360.TextFitter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * A custom ImageView that draws up to three avatars of a group within a single tile.
 */
public class GroupAvatarView extends AppCompatImageView
{
    private static final String TAG = "GroupAvatarView";

    /**
     * These paints are static and shared by all instances and by subclasses. textPaint's size is
     * set again before every drawText because another draw may have changed it.
     */
    protected static final Paint borderPaint;
    protected static final TextPaint textPaint;
    private static final Paint selectionPaint;
    /**
     * Built on the first init and reused after that. selectionPaint is configured at the same
     * moment, so its color comes from the first instance's context.
     */
    private static Bitmap checkmarkBitmap;
    static
    {
        borderPaint = new Paint();
        textPaint = new TextPaint();

        selectionPaint = new Paint();

        borderPaint.setColor(Color.WHITE);
        borderPaint.setAntiAlias(true);
        textPaint.setAntiAlias(true);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    /**
     * Keyed by slot 0 to 2, the position in the sorted avatars list. loadingTargets holds the
     * slots whose image request is still pending.
     */
    protected SparseArray<Bitmap> bitmaps;
    protected List<AvatarBitmapBuilder.AvatarBitmapInfo> avatars;
    protected boolean showInitialForSingleAvatar;
    protected int minTextSize;
    protected int maxTextSize;
    private SparseArray<AvatarLoadTarget> loadingTargets;
    private boolean selected;
    private boolean drawOverlayOnSelection = true;

    public GroupAvatarView(Context context)
    {
        super(context);
        init(context);
    }

    public GroupAvatarView(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        // Read before init. The TypedArray is recycled in finally even if reading the attribute
        // throws.
        TypedArray a =
            context.getTheme().obtainStyledAttributes(attrs, R.styleable.GroupAvatarView, 0, 0);
        if (a != null)
        {
            try
            {
                showInitialForSingleAvatar =
                    a.getBoolean(R.styleable.GroupAvatarView_showInitialForSingleAvatar, false);
            }
            finally
            {
                a.recycle();
            }
        }
        init(context);
    }

    /**
     * Abstract the common initialization functionality for each constructor into this method
     *
     * @param context the context
     */
    @SuppressLint("NewApi")
    private void init(Context context)
    {
        loadingTargets = new SparseArray<AvatarLoadTarget>();
        bitmaps = new SparseArray<Bitmap>();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
        {
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        Resources resources = context.getResources();
        minTextSize = resources.getDimensionPixelSize(R.dimen.profile_name_group_min_text_size);
        maxTextSize = resources.getDimensionPixelSize(R.dimen.profile_name_group_max_text_size);

        // One-time setup shared by every instance, guarded by the static bitmap being null.
        if (checkmarkBitmap == null)
        {
            checkmarkBitmap = drawableToBitmap(context, R.drawable.ic_selection_checkmark);

            selectionPaint.setColor(ContextCompat.getColor(context, R.color.grape_500));
            // 128 out of 255 is about half opacity, so the avatars show through the selection
            // tint.
            selectionPaint.setAlpha(128);
            selectionPaint.setAntiAlias(true);
        }
    }

    public void setDrawOverlayOnSelection(boolean drawOverlayOnSelection)
    {
        this.drawOverlayOnSelection = drawOverlayOnSelection;
    }

    /**
     * A setter that will allow setting up to 3 avatars into the view tile
     */
    public void setAvatars(List<AvatarBitmapBuilder.AvatarBitmapInfo> avatars)
    {
        // Copies the caller's list, so later changes to it do not affect this view. A null list
        // becomes an empty one.
        this.avatars = new ArrayList<>();
        if (avatars != null)
        {
            for (AvatarBitmapBuilder.AvatarBitmapInfo avatar : avatars)
            {
                this.avatars.add(avatar);
            }
        }

        // Sort list so that those with no URL set are at the end
        Collections.sort(this.avatars, new Comparator<AvatarBitmapBuilder.AvatarBitmapInfo>()
        {
            @Override
            public int compare(AvatarBitmapBuilder.AvatarBitmapInfo one,
                               AvatarBitmapBuilder.AvatarBitmapInfo two)
            {
                return compareNamesPresent(one, two);
            }

            // Compare avatars such that those with URLs are sorted before those without
            public int compareNamesPresent(AvatarBitmapBuilder.AvatarBitmapInfo one,
                                           AvatarBitmapBuilder.AvatarBitmapInfo two)
            {
                // Only a null url sorts last. An empty url keeps its place here, but the loader
                // still treats it as having no image. Collections.sort is stable, so avatars keep
                // their order within each group.
                if (one.getUrl() != null && two.getUrl() == null)
                {
                    return -1;
                }
                else if (one.getUrl() == null && two.getUrl() != null)
                {
                    return 1;
                }

                return 0;
            }
        });

        // trigger avatar reload after data set change
        loadingTargets.clear();
        // Old bitmaps are dropped so no slot keeps showing a previous avatar after the data
        // changes.
        bitmaps.clear();
        loadAvatarImages();
    }

    @Override
    public void setSelected(boolean selected)
    {
        this.selected = selected;
        invalidate();
    }

    @Override
    public boolean isSelected()
    {
        return selected;
    }

    /**
     * Does not invalidate. The new value shows on the next draw.
     */
    public void setShowInitialForSingleAvatar(boolean show)
    {
        showInitialForSingleAvatar = show;
    }

    /**
     * Download up to the first three avatars in this.avatars. The avatars are indexed internally
     * by their position starting at 0.
     */
    private void loadAvatarImages()
    {
        if (avatars == null || avatars.size() == 0)
        {
            return;
        }

        // avoid creating empty bitmaps when width and height are zero
        int w = getWidth();
        int h = getHeight();
        ViewGroup.LayoutParams lp = getLayoutParams();
        // true when both dimensions are wrap_content
        boolean isWrapWrap = lp != null
            && getLayoutParams().height == ViewGroup.LayoutParams.WRAP_CONTENT
            && getLayoutParams().width == ViewGroup.LayoutParams.WRAP_CONTENT;

        // Loading waits until layout gives the view a size, unless both dimensions are
        // wrap_content. onLayout calls this again once a size exists.
        if (w == 0 && h == 0 && !isWrapWrap)
        {
            return;
        }

        int numAvatars = avatars.size();

        // Avatar size as a percentage of the height
        float percent = numAvatars == 1 ? 1.0f : 0.57f;
        // Example with height 100: one avatar loads at 100 px, and a group loads at 57 px per
        // avatar.
        int size = (int) (getHeight() * percent);
        // At most three slots are loaded. Avatars past the third never get a bitmap.
        for (int i = 0; i < Math.min(3, numAvatars); i++)
        {
            AvatarBitmapBuilder.AvatarBitmapInfo url = avatars.get(i);
            RequestOptions requestOptions = new RequestOptions().centerCrop().override(size, size);
            AvatarLoadTarget loadTarget = new AvatarLoadTarget(i);
            loadingTargets.put(i, loadTarget);
            if (url == null || TextUtils.isEmpty(url.getUrl()))
            {
                // without a URL, onDraw draws the text placeholder instead
                loadingTargets.delete(i);
                invalidate();
            }
            else
            {
                try
                {
                    Glide.with(getContext())
                        .asBitmap()
                        .apply(requestOptions)
                        .load(url.getUrl())
                        .into(loadTarget);
                }
                catch (Exception e)
                {
                    // A failure while starting the request is only logged. The slot then has no
                    // bitmap, and onDraw draws its text placeholder.
                    L360Log.e(TAG, "Unexpected exception creating group avatar", e);
                }
            }
        }
    }

    /**
     * Remembers the slot it loads for, so results can arrive in any order.
     */
    private class AvatarLoadTarget extends SimpleTarget<Bitmap>
    {
        private int position;
        private Bitmap delivered;

        public AvatarLoadTarget(int i)
        {
            position = i;
        }

        /**
         * Clears the pending slot and drops the bitmap this target delivered, so the redraw falls
         * back to the text placeholder.
         */
        @Override
        public void onLoadCleared(Drawable placeHolder)
        {
            if (delivered != null && bitmaps.get(position) == delivered)
            {
                bitmaps.remove(position);
                invalidate();
            }
            delivered = null;
            if (loadingTargets.get(position) != this)
            {
                return;
            }
            loadingTargets.delete(position);
            invalidate();
        }

        /**
         * Stores the bitmap under its slot. The invalidate makes onDraw pick it up.
         */
        @Override
        public void onResourceReady(@NonNull Bitmap bitmap,
                      @Nullable Transition<? super Bitmap> glideAnimation)
        {
            if (loadingTargets.get(position) != this)
            {
                return;
            }
            delivered = bitmap;
            bitmaps.put(position, bitmap);
            loadingTargets.delete(position);
            invalidate();
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b)
    {
        super.onLayout(changed, l, t, r, b);
        // Runs on every layout pass, and each pass starts new requests for every slot that has a
        // URL.
        loadAvatarImages();
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        int num = avatars != null ? avatars.size() : 0;
        if (num <= 0)
        {
            return;
        }

        Resources res = getResources();
        canvas.save();

        final int width = getWidth();
        final int height = getHeight();

        // spacing for between borders
        final float pixelSpacingTiles = dpToPx(res, 1.6f);
        // center of the tile
        final float midPointX = width * 0.5f;
        final float midPointY = height * 0.5f;

        // Same 0.57 factor as loadAvatarImages. Example: height 100 and density 2 give spacing
        // 3.7, FULL_RADIUS 28.5 and HALF_RADIUS 32.2.
        float percent = 0.57f;
        final float FULL_RADIUS = height * percent * 0.5f;
        final float HALF_RADIUS = FULL_RADIUS + pixelSpacingTiles;

        Paint roundPaint = new Paint();
        roundPaint.setAntiAlias(true);

        if (num >= 1)
        {
            // First avatar
            Bitmap avatarBitmap = bitmaps.get(0);
            if (num == 1)
            {
                // For a single avatar, the avatar is the full width
                if (avatarBitmap != null)
                {
                    roundPaint.setShader(
                        new BitmapShader(avatarBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
                    // The circle's radius is half the height. The shader is not scaled, so this
                    // relies on the bitmap being loaded at the full height.
                    canvas.drawCircle(midPointX, midPointY, midPointY, roundPaint);
                }
                else
                {
                    // Draw string placeholder for the missing bitmap; use precalculated midpoints relative to the whole tile
                    drawInfoAvatar(avatars.get(0), canvas, width, midPointX, midPointY, midPointX, 0,
                        showInitialForSingleAvatar);
                }
            }
            else
            {
                // With several avatars the first one sits in the top left
                if (avatarBitmap != null)
                {
                    // The slot's center is HALF_RADIUS from both edges. The bordered circle's
                    // outer radius is FULL_RADIUS plus spacing, which equals HALF_RADIUS, so the
                    // border touches the top and left edges.
                    drawBitmapAvatar(avatarBitmap, canvas, HALF_RADIUS, HALF_RADIUS, FULL_RADIUS, pixelSpacingTiles,
                        roundPaint);
                }
                else
                {
                    // Draw string placeholder for the missing bitmap; use precalculated midpoints and the tile radius
                    drawInfoAvatar(avatars.get(0), canvas, FULL_RADIUS * 2, HALF_RADIUS, HALF_RADIUS, FULL_RADIUS,
                        pixelSpacingTiles, true);
                }
            }
        }

        if (num >= 2)
        {
            // second avatar, right of the first one
            Bitmap avatarBitmap = bitmaps.get(1);
            // The canvas is restored before each slot, so translations from earlier slots do not
            // add up.
            canvas.restore();
            canvas.save();
            if (num == 2)
            {
                if (avatarBitmap != null)
                {
                    // With two avatars, the second is shifted by HALF_RADIUS on both axes and
                    // centered at 2 * HALF_RADIUS. It sits diagonally below and right of the
                    // first, overlapping it.
                    canvas.translate(HALF_RADIUS, HALF_RADIUS);
                    drawBitmapAvatar(avatarBitmap, canvas, HALF_RADIUS, HALF_RADIUS, FULL_RADIUS, pixelSpacingTiles,
                        roundPaint);
                }
                else
                {
                    // Draw string placeholder for the missing bitmap; use precalculated midpoints and the full tile radius
                    AvatarBitmapBuilder.AvatarBitmapInfo avatarBitmapInfo = avatars.get(1);
                    canvas.translate(HALF_RADIUS, HALF_RADIUS);
                    drawInfoAvatar(avatarBitmapInfo, canvas, FULL_RADIUS * 2, HALF_RADIUS, HALF_RADIUS, FULL_RADIUS,
                        pixelSpacingTiles, true);
                }
            }
            else
            {
                if (avatarBitmap != null)
                {
                    // With three avatars, the second is shifted down by only half of HALF_RADIUS,
                    // leaving room for the third below.
                    canvas.translate(HALF_RADIUS, HALF_RADIUS / 2f);
                    drawBitmapAvatar(avatarBitmap, canvas, HALF_RADIUS, HALF_RADIUS, FULL_RADIUS, pixelSpacingTiles,
                        roundPaint);
                }
                else
                {
                    // Draw string placeholder for the missing bitmap; use precalculated midpoints and the full tile radius
                    AvatarBitmapBuilder.AvatarBitmapInfo avatarBitmapInfo = avatars.get(1);
                    canvas.translate(HALF_RADIUS, HALF_RADIUS / 2f);
                    drawInfoAvatar(avatarBitmapInfo, canvas, FULL_RADIUS * 2, HALF_RADIUS, HALF_RADIUS, FULL_RADIUS,
                        pixelSpacingTiles, true);
                }
            }
        }

        if (num >= 3)
        {
            // third avatar, below the first one
            Bitmap avatarBitmap = bitmaps.get(2);
            canvas.restore();
            canvas.save();
            if (avatarBitmap != null)
            {
                canvas.translate(0, HALF_RADIUS + pixelSpacingTiles);
                drawBitmapAvatar(avatarBitmap, canvas, HALF_RADIUS, HALF_RADIUS, FULL_RADIUS, pixelSpacingTiles,
                    roundPaint);
            }
            else
            {
                AvatarBitmapBuilder.AvatarBitmapInfo avatarBitmapInfo = avatars.get(2);
                canvas.translate(0, HALF_RADIUS);
                // Draw string placeholder for the missing bitmap; use precalculated midpoints and the full tile radius
                drawInfoAvatar(avatarBitmapInfo, canvas, FULL_RADIUS * 2, HALF_RADIUS, HALF_RADIUS, FULL_RADIUS,
                    pixelSpacingTiles, true);
            }
        }

        // Drawn last, after a restore, so the overlay covers every slot in whole-tile
        // coordinates. The circle's radius is half the width.
        canvas.restore();
        if (drawOverlayOnSelection && selected)
        {
            canvas.drawCircle(midPointX, midPointY, midPointX, selectionPaint);

            roundPaint.setShader(
                new BitmapShader(checkmarkBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
            canvas.drawBitmap(checkmarkBitmap, midPointX - (checkmarkBitmap.getWidth() / 2),
                midPointY - (checkmarkBitmap.getHeight() / 2), null);
        }
    }

    /**
     * Abstracted drawing of an image in a sub tile. The centerX and centerY used the tile's top-left corner
     * as (0,0) so when painting a 2nd or 3rd subtile, the canvas should have a translate applied to move to
     * the top left corner of the subtile.
     *
     * @param avatarBitmap the avatar to draw
     * @param canvas       the canvas used to paint the tile
     * @param centerX      the midpoint from the top left corner of this subtile
     * @param centerY      the midpoint from the top left corner of this subtile
     * @param radius       the paint width+height divided by 2
     * @param borderWidth  border to paint around the avatar, if any
     * @param roundPaint   paint with BitMapShader Set
     */
    protected void drawBitmapAvatar(Bitmap avatarBitmap, Canvas canvas, float centerX, float centerY, float radius,
                                    float borderWidth, Paint roundPaint)
    {
        BitmapShader shader = new BitmapShader(avatarBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        Matrix matrix = new Matrix();

        // scale the bitmap into the bounds of the circle
        matrix.setRectToRect(
            new RectF(0, 0, avatarBitmap.getWidth(), avatarBitmap.getHeight()),
            new RectF(centerX - radius, centerY - radius, centerX + radius, centerY + radius),
            Matrix.ScaleToFit.CENTER);
        shader.setLocalMatrix(matrix);
        roundPaint.setShader(shader);
        if (borderWidth > 0)
        {
            // The border is a larger white circle drawn first. Only a ring of borderWidth stays
            // visible around the avatar.
            canvas.drawCircle(centerX, centerY, radius + borderWidth, borderPaint);
        }
        canvas.drawCircle(centerX, centerY, radius, roundPaint);
    }

    protected void drawInfoAvatar(AvatarBitmapBuilder.AvatarBitmapInfo avatarBitmapInfo, Canvas canvas, float width,
                                  float centerX, float centerY, float radius, float borderWidth, boolean drawInitial)
    {
        Paint roundedInfoPaint = new Paint();
        // Use a passed in color or fall back to grey
        if (avatarBitmapInfo != null && avatarBitmapInfo.getStatus() != AvatarBitmapBuilder.AvatarBitmapInfo.AvatarStatus.STALE)
        {
            roundedInfoPaint.setColor(avatarBitmapInfo.getColor());
        }
        else
        {
            roundedInfoPaint.setColor(AvatarColors.getGreyColor());
        }

        // The white circle is always drawn. With borderWidth 0 it lies fully under the fill.
        canvas.drawCircle(centerX, centerY, radius + borderWidth, borderPaint);
        canvas.drawCircle(centerX, centerY, radius, roundedInfoPaint);
        if (avatarBitmapInfo != null && !TextUtils.isEmpty(avatarBitmapInfo.getName()))
        {
            float percentUse = 0.7f;
            // The size is fitted to the full name within 70% of the width, even when only the
            // initial is drawn, and never goes below minTextSize.
            textPaint.setTextSize(Math.max(minTextSize, TextFitter.fitTextSize(avatarBitmapInfo.getName(),
                percentUse * width, maxTextSize, textPaint)));

            String textToDraw = getDisplayText(avatarBitmapInfo, drawInitial, minTextSize, textPaint, width);
            // ascent is negative, so subtracting half of descent plus ascent centers the glyphs on
            // centerY. Example: ascent -20 and descent 5 put the baseline 7.5 px below the center.
            canvas.drawText(textToDraw, centerX, centerY - (textPaint.descent() + textPaint.ascent()) / 2, textPaint);
        }
    }

    /**
     * The bitmap takes the drawable's intrinsic size, so the drawable must have a positive
     * intrinsic width and height. mutate keeps changes from reaching other users of the same
     * drawable.
     */
    private Bitmap drawableToBitmap(Context context, @DrawableRes int drawableRes)
    {
        Drawable drawable = ContextCompat.getDrawable(context, drawableRes);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
        {
            drawable = DrawableCompat.wrap(drawable).mutate();
        }
        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(),
            Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * Callers pass a non-empty name. The full name is drawn only if fitting kept the size above
     * the minimum. Otherwise it is cut with an ellipsis at 85% of the width.
     */
    private String getDisplayText(AvatarBitmapBuilder.AvatarBitmapInfo avatarBitmapInfo, boolean drawInitial,
                                  int minTextSize, TextPaint textPaint, float width)
    {
        if (drawInitial)
        {
            return avatarBitmapInfo.getName() == null ? "" : avatarBitmapInfo.getName().substring(0, 1);
        }
        else if (textPaint.getTextSize() > minTextSize)
        {
            return avatarBitmapInfo.getName();
        }
        else
        {
            float percentUse = 0.85f;
            return TextUtils.ellipsize(avatarBitmapInfo.getName(), textPaint, percentUse * width,
                TextUtils.TruncateAt.END).toString();
        }
    }

    public float dpToPx(Resources res, float px)
    {
        // Takes a dp value. The added 0.5 is never truncated away, so results are half a pixel
        // larger. Example: 1.6 dp at density 2 gives 3.7.
        return (px * res.getDisplayMetrics().density) + 0.5f;
    }
}
