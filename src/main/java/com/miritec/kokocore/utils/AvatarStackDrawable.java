/*
 * Renders one circular avatar, or a stack of up to three overlapping smaller circles, from a list
 * of avatar infos. Where an image URL exists it draws a bitmap loaded by Glide; otherwise it draws
 * a colored circle with a name or initial. setAvatarInfos copies and sorts the list, clears
 * earlier state and calls loadAvatars, which starts one AvatarTarget per shown slot. A successful
 * target stores its bitmap in bitmaps; success, failure and clearing each remove the target from
 * pendingTargets and request a redraw, and the load listener is notified whenever a completion
 * check finds pendingTargets empty. draw reads these shared maps on every pass, so slots whose
 * image has not arrived appear as colored placeholders.
 */
package com.miritec.kokocore.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.SparseArray;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.transition.Transition;
import com.miritec.kokocore.R;
import com.miritec.kokocore.utils.AvatarBitmapBuilder.AvatarBitmapInfo;
import com.miritec.utils360.TextFitter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Draws avatar images, or names/initials when no image is available, for a stack of up to three avatars.
 */
public class AvatarStackDrawable extends Drawable {

    /**
     * White fill drawn as a slightly larger circle under each stacked avatar, giving overlapping
     * circles a visible ring; static, so every instance shares it.
     */
    private static final Paint borderPaint = new Paint();
    /**
     * Shared by every instance; drawAvatarCircle sets its text size just before each measurement
     * and draw, so drawn text never depends on a size left by an earlier call.
     */
    private static final TextPaint initialsPaint = new TextPaint();
    private static final Paint selectedOverlayPaint = new Paint();
    /**
     * Created once, from the first context passed to a constructor, and reused by all instances;
     * the overlay paint is configured in the same block.
     */
    private static Bitmap checkmarkBitmap;

    protected final Context context;
    private List<AvatarBitmapInfo> avatarInfos;
    /**
     * Loaded images keyed by slot 0 to 2; a missing key makes draw fall back to a colored
     * placeholder for that slot.
     */
    private SparseArray<Bitmap> bitmaps;
    /**
     * Outstanding loads keyed by slot; a target is added before its request starts and removed
     * when it finishes, fails or is cleared, so an empty array means no load is outstanding.
     */
    private SparseArray<AvatarTarget> pendingTargets;
    /**
     * Only a holder for the filter passed to setColorFilter; null means circles are drawn
     * unfiltered.
     */
    private Paint colorFilterPaint;
    private boolean showCheckmark;
    private int minTextSize, maxTextSize;
    /**
     * Static, so each constructor call overwrites the size used by every instance for intrinsic
     * dimensions and image request sizes.
     */
    private static int avatarSize;
    protected OnLoadCompleteListener loadListener;

    public interface OnLoadCompleteListener {
        void onLoadComplete();
    }

    static {
        borderPaint.setColor(Color.WHITE);
        borderPaint.setAntiAlias(true);
        initialsPaint.setAntiAlias(true);
        initialsPaint.setColor(Color.WHITE);
        initialsPaint.setTextAlign(Paint.Align.CENTER);
    }

    public AvatarStackDrawable(Context context) {
        super();
        this.context = context;
        bitmaps = new SparseArray<>();
        pendingTargets = new SparseArray<>();
        Resources res = context.getResources();
        minTextSize = res.getDimensionPixelSize(R.dimen.profile_name_min_text_size);
        maxTextSize = res.getDimensionPixelSize(R.dimen.profile_name_max_text_size);
        avatarSize = res.getDimensionPixelSize(R.dimen.grape_map_avatar);

        if (checkmarkBitmap == null) {
            checkmarkBitmap = createBitmapFromResource(context, R.drawable.ic_selection_checkmark);
            selectedOverlayPaint.setColor(ContextCompat.getColor(context, R.color.grape_500));
            selectedOverlayPaint.setAlpha(128);
            selectedOverlayPaint.setAntiAlias(true);
        }
        colorFilterPaint = null;
        // Gives the drawable square bounds of avatarSize per side from construction.
        setBounds(0, 0, getIntrinsicWidth(), getIntrinsicHeight());
    }

    private Bitmap createBitmapFromResource(Context context, int resId) {
        Drawable drawable = ContextCompat.getDrawable(context, resId);
        // Before Lollipop the drawable is wrapped and mutated, so drawing it cannot change state
        // shared with other instances of the same resource.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            drawable = DrawableCompat.wrap(drawable).mutate();
        }

        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * Set the listener for when all the avatar images have been loaded and drawable is ready for display
     */
    public void setLoadListener(OnLoadCompleteListener listener) {
        this.loadListener = listener;
    }

    /**
     * Once avatar info's are set, the drawable will start loading the avatar images for up to three of them.
     * If these images are not available, it will display their names or initials.  Each finished image load
     * calls invalidateSelf() to cause it to redraw itself.
     *
     * @param avatarInfos the list of avatar info's to create a stack for
     */
    public void setAvatarInfos(List<AvatarBitmapInfo> avatarInfos) {
        // Copies the caller's list so later changes to it do not affect drawing; null input
        // becomes an empty list, which loadAvatars treats as immediately complete.
        this.avatarInfos = new ArrayList<>();
        if (avatarInfos != null) {
            for (AvatarBitmapInfo info : avatarInfos) {
                this.avatarInfos.add(info);
            }
        }
        // Sort the list so that avatars with an image URL come before those without one
        Collections.sort(this.avatarInfos, new Comparator<AvatarBitmapInfo>() {
            // Collections.sort is stable, so entries keep their original order within the with-URL
            // and without-URL groups; since only the first three are loaded and drawn, avatars
            // with images take those slots.
            public int compareByUrl(AvatarBitmapInfo left, AvatarBitmapInfo right) {
                if (left.getUrl() != null && right.getUrl() == null) {
                    return -1;
                } else if (left.getUrl() == null && right.getUrl() != null) {
                    return 1;
                } else {
                    return 0;
                }
            }

            @Override
            public int compare(AvatarBitmapInfo left, AvatarBitmapInfo right) {
                return compareByUrl(left, right);
            }
        });
        // After this clear, success and failure callbacks from requests started by an earlier call
        // find their slot empty or owned by a newer target and are ignored.
        pendingTargets.clear();
        bitmaps.clear();
        loadAvatars();
    }

    private void loadAvatars() {
        if (avatarInfos == null || avatarInfos.size() == 0) {
            if (loadListener != null) {
                loadListener.onLoadComplete();
            }
            return;
        }

        int avatarCount = avatarInfos.size();
        // Stacked avatars use 57% of the full size: with avatarSize 100 px a stack requests 57 x
        // 57 images, while a single avatar requests 100 x 100.
        float returnScale = (avatarCount == 1) ? 1.0f : .57f;
        int renderSize = (int) ((float) avatarSize * returnScale);
        // Only the first three entries get a request and a pending slot; draw likewise reads only
        // slots 0 to 2.
        for (int i = 0; i < Math.min(3, avatarCount); i++) {
            final AvatarBitmapInfo avatarInfo = avatarInfos.get(i);
            final RequestOptions options = new RequestOptions().centerCrop().override(renderSize, renderSize);
            AvatarTarget target = new AvatarTarget(i);
            // Registering before the request starts means the slot already holds this target when
            // any callback for it runs.
            pendingTargets.put(i, target);
            if (avatarInfo != null && !TextUtils.isEmpty(avatarInfo.getUrl())) {
                try {
                    Glide.with(context).asBitmap().apply(options).load(avatarInfo.getUrl()).into(target);
                } catch (Exception e) {
                    // Failures to start the image load fall back to a colored circle
                    pendingTargets.delete(i);
                    invalidateSelf();
                    checkLoadComplete();
                }
            } else {
                // Slots without a URL finish at once and never get a bitmap, so draw paints the
                // colored circle with the name or initial.
                pendingTargets.delete(i);
                invalidateSelf();
                checkLoadComplete();
            }
        }
    }

    /**
     * Called after each slot completes; the listener runs on every call that finds no loads
     * outstanding, not only the first.
     */
    private void checkLoadComplete() {
        if (loadListener != null && pendingTargets.size() == 0) {
            loadListener.onLoadComplete();
        }
    }

    /**
     * Glide target for one slot; it acts only while pendingTargets still maps its position to this
     * target, so results of superseded requests are dropped.
     */
    private class AvatarTarget extends com.bumptech.glide.request.target.SimpleTarget<Bitmap> {

        private int position;

        public AvatarTarget(int position) {
            this.position = position;
        }

        @Override
        public void onLoadCleared(Drawable errorDrawable) {
            // Unlike the other callbacks, clearing goes ahead when the slot is already empty and
            // returns only when a different target owns it.
            AvatarTarget current = pendingTargets.get(position);
            if (current != null && current != this) {
                return;
            }
            pendingTargets.delete(position);
            invalidateSelf();
            checkLoadComplete();
        }

        @Override
        public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> glideAnimation) {
            if (pendingTargets.get(position) != this) {
                return;
            }
            // The bitmap is stored before the target is removed, so the redraw and completion
            // check that follow already see it.
            bitmaps.put(position, bitmap);
            pendingTargets.delete(position);
            invalidateSelf();
            checkLoadComplete();
        }

        @Override
        public void onLoadFailed(Drawable errorDrawable) {
            if (pendingTargets.get(position) != this) {
                return;
            }
            pendingTargets.delete(position);
            invalidateSelf();
            checkLoadComplete();
        }

    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        // A fresh Paint holds the filter; the drawing helpers copy it onto each circle's paint,
        // and nothing here requests a redraw.
        colorFilterPaint = new Paint();
        colorFilterPaint.setColorFilter(cf);
    }

    @Override
    public void setAlpha(int i) {
        // Transparency is not supported
    }

    @Override
    public int getOpacity() {
        // 0 equals PixelFormat.UNKNOWN.
        return 0;
    }

    @Override
    public int getIntrinsicWidth() {
        return avatarSize;
    }

    @Override
    public int getIntrinsicHeight() {
        return avatarSize;
    }

    @Override
    public void draw(Canvas canvas) {
        int avatarCount = (avatarInfos != null) ? avatarInfos.size() : 0;
        if (avatarCount <= 0) {
            return;
        }

        // Geometry follows the canvas clip bounds rather than the drawable's own bounds.
        Rect bounds = canvas.getClipBounds();
        Resources res = context.getResources();
        int width = bounds.width(), height = bounds.height(), centerX = bounds.centerX(), centerY = bounds.centerY();
        float padding = dpToPx(res, 1.6f), origCenterX = (float) width * .5f, origCenterY = (float) height * .5f;
        // Stacked circles have a diameter of 57% of the height and sit offset (radius plus
        // padding) in from the edges: with height 100 and density 2, padding is 3.7, scaledSize
        // 57, radius 28.5 and offset 32.2.
        float scaledSize = (float) height * .57f, scaleFactor = scaledSize * .5f, offset = scaleFactor + padding;
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        // Each later slot restores to this count before translating, and the final restore returns
        // the canvas to the caller's state.
        int saveCount = canvas.save();

        if (avatarCount >= 1) {
            Bitmap bitmap = bitmaps.get(0);
            // A lone avatar fills the whole area with radius height/2 and gets no border ring,
            // since its stroke is 0.
            if (avatarCount == 1) {
                if (bitmap != null) {
                    drawBitmapCircle(bitmap, canvas, centerX, centerY, origCenterY, 0.0f, paint);
                } else {
                    drawAvatarCircle(avatarInfos.get(0), canvas, (float) width, centerX, centerY, origCenterX, 0.0f, false);
                }
            } else {
                // In a stack the first avatar sits at the top-left, centered at (offset, offset),
                // which is (32.2, 32.2) in the example.
                if (bitmap != null) {
                    drawBitmapCircle(bitmap, canvas, offset, offset, scaleFactor, padding, paint);
                } else {
                    drawAvatarCircle(avatarInfos.get(0), canvas, scaledSize, offset, offset, scaleFactor, padding, true);
                }
            }
        }

        if (avatarCount >= 2) {
            Bitmap bitmap = bitmaps.get(1);
            // Restoring the saved state makes each slot's translation start from the host's
            // transform instead of adding to the previous one.
            canvas.restoreToCount(saveCount);
            canvas.save();
            // With two avatars, a loaded second bitmap is shifted by offset on both axes and
            // centers at (64.4, 64.4) in the example; the placeholder shifts by offset/2 from the
            // bounds center and lands at (66.1, 66.1).
            if (avatarCount == 2) {
                if (bitmap != null) {
                    canvas.translate(offset, offset);
                    drawBitmapCircle(bitmap, canvas, offset, offset, scaleFactor, padding, paint);
                } else {
                    AvatarBitmapInfo info = avatarInfos.get(1);
                    float trans = offset * .5f;
                    canvas.translate(trans, trans);
                    drawAvatarCircle(info, canvas, scaledSize, centerX, centerY, scaleFactor, padding, true);
                }
            } else {
                if (bitmap != null) {
                    // With three avatars the second moves right by offset and down by half of it,
                    // centering at (64.4, 48.3) in the example.
                    canvas.translate(offset, offset * .5f);
                    drawBitmapCircle(bitmap, canvas, offset, offset, scaleFactor, padding, paint);
                } else {
                    AvatarBitmapInfo info = avatarInfos.get(1);
                    canvas.translate(offset, offset * .5f);
                    drawAvatarCircle(info, canvas, scaledSize, offset, offset, scaleFactor, padding, true);
                }
            }
        }

        if (avatarCount >= 3) {
            Bitmap bitmap = bitmaps.get(2);
            canvas.restoreToCount(saveCount);
            canvas.save();
            if (bitmap != null) {
                // The third moves down only: the bitmap version adds padding and centers at (32.2,
                // 68.1) in the example, while the placeholder centers at (32.2, 64.4); drawn last,
                // it covers earlier circles where they overlap.
                canvas.translate(0.0f, offset + padding);
                drawBitmapCircle(bitmap, canvas, offset, offset, scaleFactor, padding, paint);
            } else {
                AvatarBitmapInfo info = avatarInfos.get(2);
                canvas.translate(0.0f, offset);
                drawAvatarCircle(info, canvas, scaledSize, offset, offset, scaleFactor, padding, true);
            }
        }

        if (showCheckmark) {
            canvas.restoreToCount(saveCount);
            canvas.save();
            // The selection overlay is a half-transparent circle of radius width/2 over the whole
            // area, with the checkmark bitmap centered on it at its own pixel size.
            canvas.drawCircle(origCenterX, origCenterY, origCenterX, selectedOverlayPaint);
            paint.setShader(new BitmapShader(checkmarkBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
            canvas.drawBitmap(checkmarkBitmap, (origCenterX - (checkmarkBitmap.getWidth() / 2)), (origCenterY - (checkmarkBitmap.getHeight() / 2)), null);
        }
        canvas.restoreToCount(saveCount);
    }

    public float dpToPx(Resources resources, float dp) {
        DisplayMetrics displaymetrics = resources.getDisplayMetrics();
        // Adds half a pixel to the scaled value; at density 2, 1.6 dp gives 3.7.
        return (dp * displaymetrics.density) + 0.5f;
    }

    private void drawBitmapCircle(Bitmap bitmap, Canvas canvas, float srcX, float srcY, float radius, float stroke, Paint paint) {
        BitmapShader bitmapShader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        Matrix m = new Matrix();
        // CENTER scaling fits the bitmap inside the circle's bounding square while keeping its
        // aspect ratio, so a square 57 px image maps exactly onto a circle of radius 28.5.
        m.setRectToRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()), new RectF(srcX - radius, srcY - radius, srcX + radius, srcY + radius), Matrix.ScaleToFit.CENTER);
        bitmapShader.setLocalMatrix(m);
        // The caller's paint is reused across slots; its shader is replaced on each call, and a
        // color filter, once set, stays on it for later circles.
        paint.setShader(bitmapShader);

        if (colorFilterPaint != null) {
            paint.setColorFilter(colorFilterPaint.getColorFilter());
        }

        // A positive stroke draws the white ring first, so the image circle covers all of it but a
        // stroke-wide rim.
        if (stroke > 0.0f) {
            canvas.drawCircle(srcX, srcY, radius + stroke, borderPaint);
        }
        canvas.drawCircle(srcX, srcY, radius, paint);
    }

    private void drawAvatarCircle(AvatarBitmapInfo info, Canvas canvas, float size, float srcX, float srcY, float radius, float stroke, boolean smallText) {
        Paint paint = new Paint();
        // Missing or stale info gets the grey color instead of the avatar's own.
        if (info != null && info.getStatus() != AvatarBitmapInfo.AvatarStatus.STALE) {
            paint.setColor(info.getColor());
        } else {
            paint.setColor(AvatarColors.getGreyColor());
        }

        if (colorFilterPaint != null) {
            paint.setColorFilter(colorFilterPaint.getColorFilter());
        }

        canvas.drawCircle(srcX, srcY, radius + stroke, borderPaint);
        canvas.drawCircle(srcX, srcY, radius, paint);

        if (info != null && !TextUtils.isEmpty(info.getName())) {
            // Text is fitted to 70% of the circle's diameter, capped at maxTextSize and raised to
            // at least minTextSize.
            float fitSize = TextFitter.fitTextSize(info.getName(), 0.7f * size, maxTextSize, initialsPaint);
            initialsPaint.setTextSize(Math.max(minTextSize, fitSize));
            String display = getDisplayName(info, smallText, minTextSize, initialsPaint, size);
            // Ascent is negative, so this centers the glyphs vertically: with ascent -20 and
            // descent 5 the baseline goes 7.5 below srcY.
            float textPos = srcY - (initialsPaint.descent() + initialsPaint.ascent()) / 2.0f;
            canvas.drawText(display, srcX, textPos, initialsPaint);
        }
    }

    /**
     * Stacked circles show only the first character. A single circle shows the full name when its
     * fitted size stayed above the minimum, and otherwise the name ellipsized to 85% of size.
     * drawAvatarCircle calls this only with a non-empty name.
     */
    public String getDisplayName(AvatarBitmapInfo info, boolean smallText, int minTextSize, TextPaint textPaint, float size) {
        String display = "";
        if (!smallText) {
            if (textPaint.getTextSize() > minTextSize) {
                display = info.getName();
            } else {
                display = TextUtils.ellipsize(info.getName(), textPaint, size * 0.85f, TextUtils.TruncateAt.END).toString();
            }
        } else {
            if (info.getName() == null) return display;
            display = info.getName().substring(0, 1);
        }
        return display;
    }

    /**
     * Draws this drawable into a new bitmap of its intrinsic size.
     */
    public Bitmap toBitmap() {
        // A new canvas clips to the whole bitmap, so draw lays the stack out over avatarSize by
        // avatarSize pixels; slots still loading come out as placeholders.
        Bitmap returnedBitmap = Bitmap.createBitmap(getIntrinsicWidth(), getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(returnedBitmap);
        draw(canvas);
        return returnedBitmap;
    }
}
