/*
 * Draws up to three members as a collage. A single member fills the view as one circle, while two
 * or three appear as smaller overlapping circles. Setting members copies the list, clears earlier
 * loads and starts Picasso requests; each request's target stores its bitmap in a per-index array
 * and redraws. onDraw renders each slot from that array and falls back to a colored circle with
 * the member's name when no bitmap is there, then overlays a tinted circle and a check mark when
 * selected. Loading waits until the view has a size, and onLayout retries it.
 */
package com.miritec.android.shared.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import com.belroria.android.friendlocator.R;
import com.miritec.android.core.models.gson.FamilyMember;
import com.miritec.android.shared.ui.ColorPalette;
import com.miritec.android.shared.utils.AppUtils;
import com.miritec.android.shared.utils.AvatarNameFormatter;
import com.miritec.utils360.TextFitter;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Target;

import java.util.ArrayList;
import java.util.List;

public class GroupAvatarView extends CollageAvatarView {

    /**
     * Only the first three members get image requests and drawing slots; later entries are
     * ignored.
     */
    public static final int MAX_AVATARS_DISPLAYED = 3;
    /**
     * Small avatar diameter relative to the view height when more than one member is shown; for a
     * 100 px tall view that gives 57 px.
     */
    private static final float SMALL_AVATAR_SCALE_FACTOR = 0.57f;

    private static final Paint sPaintBg = new Paint();
    private static final TextPaint sNamePaint = new TextPaint();
    private static final Paint sSelectedPaint = new Paint();
    /**
     * Decoded by the first instance to run init and then shared by every later instance.
     */
    private static Bitmap sSelectedBitmap = null;

    private List<FamilyMember> mMemberList;
    private boolean mShowInitialForSingleAvatar = false;
    /**
     * Pending loads keyed by member index. A target whose entry has been replaced or removed
     * ignores its callbacks.
     */
    private SparseArray<BitmapTarget> mBitmapTargetArray;
    /**
     * Loaded bitmaps keyed by member index. A missing entry makes onDraw draw the name circle
     * instead.
     */
    private SparseArray<Bitmap> mAvatarArray;
    /**
     * Pixel bounds for the fitted name text size, read from dimension resources in init.
     */
    private int mMinNameTextSize;
    private int mMaxNameTextSize;

    /**
     * Kept in this field; setSelected overrides the base method without calling it, only storing
     * the flag and redrawing.
     */
    private boolean mIsSelected;

    static {
        // The white paint draws the ring behind each circle, and the white centered text paint
        // draws the names. Both are shared by all instances.
        sPaintBg.setColor(Color.WHITE);
        sPaintBg.setAntiAlias(true);

        sNamePaint.setAntiAlias(true);
        sNamePaint.setColor(Color.WHITE);
        sNamePaint.setTextAlign(Paint.Align.CENTER);
    }

    public GroupAvatarView(Context context) {
        super(context);
        init(context);
    }

    public GroupAvatarView(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.GroupAvatarView, 0, 0);

        if (a != null) {
            try {
                // Styleable index 0 is the show-initial flag, default false.
                mShowInitialForSingleAvatar = a.getBoolean(0, false);
            } finally {
                a.recycle();
            }
        }

        init(context);
    }

    @SuppressLint("NewApi")
    private void init(Context context) {
        mBitmapTargetArray = new SparseArray<BitmapTarget>();
        mAvatarArray = new SparseArray<Bitmap>();

        // Draw on a software layer
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        final Resources r = context.getResources();
        mMinNameTextSize = r.getDimensionPixelSize(R.dimen.grape_map_avatar_text_minimum);
        mMaxNameTextSize = r.getDimensionPixelSize(R.dimen.grape_messaging_avatar_text);

        // The selection paint is configured only together with the first bitmap decode, so it is
        // set once for all instances: the primary color at alpha 128 of 255, about half opacity.
        if (sSelectedBitmap == null) {
            sSelectedBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.messaging_avatar_selection_checkmark);
            sSelectedPaint.setColor(r.getColor(com.miritec.inapppurchase.R.color.grape_primary));
            sSelectedPaint.setAlpha(128);
            sSelectedPaint.setAntiAlias(true);
        }
    }

    @Override
    public void setFamilyMember(FamilyMember member) {
        // The member is wrapped in a fresh list even when it is null. A null member gets no
        // request and is drawn as a default-colored circle without a name.
        mMemberList = new ArrayList<FamilyMember>();
        mMemberList.add(member);

        // Clearing both arrays drops old bitmaps and turns callbacks of earlier targets into
        // no-ops, since their index no longer maps to them.
        mBitmapTargetArray.clear();
        mAvatarArray.clear();

        loadImagesIfNecessary();
    }

    @Override
    public void setFamilyMembers(List<FamilyMember> memberList) {
        // The caller's list is copied, so later changes to it do not reach this view. A null list
        // becomes empty and nothing is drawn.
        mMemberList = new ArrayList<FamilyMember>();
        if (memberList != null) {
            for (FamilyMember member : memberList) {
                mMemberList.add(member);
            }
        }

        mBitmapTargetArray.clear();
        mAvatarArray.clear();

        loadImagesIfNecessary();
    }

    @Override
    public void setSelected(boolean isSelected) {
        mIsSelected = isSelected;
        invalidate();
    }

    @Override
    public boolean isSelected() {
        return mIsSelected;
    }

    public void setShowInitialForSingleAvatar(boolean shouldShow) {
        // This does not redraw. The flag is read only at the next draw, and only for a single
        // member without a bitmap.
        mShowInitialForSingleAvatar = shouldShow;
    }

    /**
     * Called after each member change and on every layout pass. Each call issues fresh requests
     * for all shown slots and replaces their pending targets; bitmaps already stored stay in place
     * until a newer one arrives.
     */
    private void loadImagesIfNecessary() {

        // Load avatars for each of the first members
        if (mMemberList == null || mMemberList.size() == 0) {
            return;
        }

        // The view size is used to scale the images, so skip loading while the view
        // has no size yet, unless it wraps its content in both dimensions
        int width = getWidth();
        int height = getHeight();
        boolean isContentWrapping = getLayoutParams() != null
                && getLayoutParams().height == ViewGroup.LayoutParams.WRAP_CONTENT
                && getLayoutParams().width == ViewGroup.LayoutParams.WRAP_CONTENT;

        // Loading is skipped only when both width and height are zero; if just one of them is
        // zero, loading goes ahead.
        if (width == 0 && height == 0 && !isContentWrapping) {
            return;
        }

        int memberCount = mMemberList.size();
        // Sizing uses only the height. One member uses the full height and more members use 57% of
        // it; for example, height 100 with three members requests 57x57 center crops.
        float avatarScale = (memberCount == 1) ? 1f : SMALL_AVATAR_SCALE_FACTOR;
        int smallAvatarDim = (int) (getHeight() * avatarScale);

        for (int memberIndex = 0; memberIndex < Math.min(MAX_AVATARS_DISPLAYED, memberCount); memberIndex++) {
            FamilyMember member = mMemberList.get(memberIndex);
            // A new target is stored before its request starts, so its callbacks can check that
            // they are still current. The array also keeps the target referenced while Picasso
            // works.
            BitmapTarget target = new BitmapTarget(memberIndex);
            mBitmapTargetArray.put(memberIndex, target);

            if (member != null && !TextUtils.isEmpty(member.avatar)) {
                RequestCreator request = Picasso.get().load(member.avatar);
                // With zero height the image loads at its natural size, without resize or crop.
                if (smallAvatarDim > 0) {
                    request = request.resize(smallAvatarDim, smallAvatarDim).centerCrop();
                }
                request.into(target);
            } else {
                // With no avatar URL no request is made. The target is dropped and the view
                // redraws, so the slot shows the name circle.
                mBitmapTargetArray.delete(memberIndex);
                invalidate();
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // We can now attempt to load any images
        loadImagesIfNecessary();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int memberCount = mMemberList != null ? mMemberList.size() : 0;

        // If there are no family members then leave the canvas alone
        if (memberCount <= 0) {
            return;
        }

        Resources resources = getResources();
        // This save is balanced by the restores before the second and third slots and the final
        // restore after the slots.
        canvas.save();
        // Border width converted from dp to px
        int width = getWidth();
        int height = getHeight();
        float borderWidth = AppUtils.dpToPxFloat(resources, 1.6f);
        // Center of a small circle, offset by the border so the white ring stays inside the view;
        // for height 100 that is 28.5 plus the border.
        float smallAvatarPos = height * SMALL_AVATAR_SCALE_FACTOR * 0.5f + borderWidth;

        Paint localPaintedPen = new Paint();
        localPaintedPen.setAntiAlias(true);

        if (memberCount >= 1) {
            Bitmap profileBitmap = mAvatarArray.get(0);

            if (memberCount == 1) {
                if (profileBitmap != null) {
                    localPaintedPen.setShader(new BitmapShader(profileBitmap,
                            Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
                    // Slot 0 was requested at height x height, and the shader starts at the canvas
                    // origin, so the image lines up with this circle of radius height/2 when the
                    // view is square.
                    canvas.drawCircle(width * 0.5f, height * 0.5f, height * 0.5f, localPaintedPen);
                } else {
                    // Here the circle is sized by the width and uses stroke 0, so the white disc
                    // sits fully under the colored one. Whether the indicator shows follows
                    // mShowInitialForSingleAvatar.
                    drawNameText(mMemberList.get(0), canvas, width, width * 0.5f, height * 0.5f,
                            width * 0.5f, 0, mShowInitialForSingleAvatar);
                }
            } else {
                if (profileBitmap != null) {
                    localPaintedPen.setShader(new BitmapShader(profileBitmap,
                            Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
                    // With two or more members, the first circle sits in the top-left corner at
                    // the small size.
                    drawRoundAvatar(profileBitmap, canvas, smallAvatarPos, smallAvatarPos, height * SMALL_AVATAR_SCALE_FACTOR * 0.5f, borderWidth, localPaintedPen);
                } else {
                    drawNameText(mMemberList.get(0), canvas, height * SMALL_AVATAR_SCALE_FACTOR, smallAvatarPos, smallAvatarPos, height * SMALL_AVATAR_SCALE_FACTOR * 0.5f, borderWidth, true);
                }
            }
        }

        if (memberCount >= 2) {
            Bitmap profileBitmap = mAvatarArray.get(1);
            // Undoes earlier translations so each avatar is placed from the view's origin. With
            // two members the second sits diagonally below and right. With three it shifts right
            // and only half as far down.
            canvas.restore();
            canvas.save();

            // With two members, the second circle is shifted by one center offset on both axes.
            if (memberCount == 2) {
                if (profileBitmap != null) {
                    localPaintedPen.setShader(new BitmapShader(profileBitmap,
                            Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
                    canvas.translate(smallAvatarPos, smallAvatarPos);
                    drawRoundAvatar(profileBitmap, canvas, smallAvatarPos, smallAvatarPos, height * SMALL_AVATAR_SCALE_FACTOR * 0.5f, borderWidth, localPaintedPen);
                } else {
                    FamilyMember member = mMemberList.get(1);
                    canvas.translate(smallAvatarPos, smallAvatarPos);
                    drawNameText(member, canvas, height * SMALL_AVATAR_SCALE_FACTOR, smallAvatarPos, smallAvatarPos, height * SMALL_AVATAR_SCALE_FACTOR * 0.5f, borderWidth, true);
                }
            } else {
                if (profileBitmap != null) {
                    localPaintedPen.setShader(new BitmapShader(profileBitmap,
                            Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
                    canvas.translate(smallAvatarPos, smallAvatarPos * 0.5f);
                    drawRoundAvatar(profileBitmap, canvas, smallAvatarPos, smallAvatarPos, height * SMALL_AVATAR_SCALE_FACTOR * 0.5f, borderWidth, localPaintedPen);
                } else {
                    FamilyMember member = mMemberList.get(1);
                    canvas.translate(smallAvatarPos, smallAvatarPos * 0.5f);
                    drawNameText(member, canvas, height * SMALL_AVATAR_SCALE_FACTOR, smallAvatarPos, smallAvatarPos, height * SMALL_AVATAR_SCALE_FACTOR * 0.5f, borderWidth, true);
                }
            }
        }

        if (memberCount >= 3) {
            Bitmap profileBitmap = mAvatarArray.get(2);

            if (profileBitmap != null) {
                localPaintedPen.setShader(new BitmapShader(profileBitmap,
                        Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
                // The third slot starts again from the untranslated canvas: it stays at the left
                // edge and is moved down below the first.
                canvas.restore();
                canvas.save();
                canvas.translate(0, smallAvatarPos + borderWidth);
                drawRoundAvatar(profileBitmap, canvas, smallAvatarPos, smallAvatarPos, height * SMALL_AVATAR_SCALE_FACTOR * 0.5f, borderWidth, localPaintedPen);
            } else {
                FamilyMember member = mMemberList.get(2);
                canvas.restore();
                canvas.save();
                canvas.translate(0, smallAvatarPos);
                drawNameText(member, canvas, height * SMALL_AVATAR_SCALE_FACTOR, smallAvatarPos, smallAvatarPos, height * SMALL_AVATAR_SCALE_FACTOR * 0.5f, borderWidth, true);
            }
        }

        // Back to the untranslated canvas, so the selection overlay is centered on the whole view.
        canvas.restore();
        if (mIsSelected) {
            // A radius of half the width covers the collage with the half-transparent primary
            // color.
            canvas.drawCircle(width * 0.5f, height * 0.5f, width * 0.5f,
                    sSelectedPaint);

            localPaintedPen.setShader(new BitmapShader(sSelectedBitmap,
                    Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
            // The check mark is drawn centered on the view without a paint; the shader set just
            // above is not used by this call.
            canvas.drawBitmap(sSelectedBitmap, width * 0.5f - sSelectedBitmap.getWidth() / 2, height * 0.5f - sSelectedBitmap.getHeight() / 2, null);
        }
    }

    /**
     * Fills a circle from the image through a clamped shader, which replaces any shader the paint
     * had. When stroke is positive it is drawn over a white disc larger by the stroke, which
     * leaves a ring of that width around it.
     */
    private void drawRoundAvatar(Bitmap image, Canvas canvas, float originX,
                                 float originY, float radius, float stroke, Paint paint) {
        paint.setShader(new BitmapShader(image, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));

        // Draw the white background on the circle
        if (stroke > 0) {
            canvas.drawCircle(originX, originY, radius + stroke, sPaintBg);
        }

        canvas.drawCircle(originX, originY, radius, paint);
    }

    /**
     * Draws a colored disc over a white disc larger by the stroke, then the member's first name
     * centered inside it. Members that are stale or not connected, and null members, get the
     * default palette color; all others get the color for their position. Nothing is written when
     * the member is null or has no first name.
     */
    private void drawNameText(FamilyMember member, Canvas canvas,
                              float fullDiameter, float originX, float originY, float radius,
                              float stroke, boolean showIndicator) {
        Paint color = new Paint();

        if (member != null
                && member.getState() != FamilyMember.State.STALE
                && member.getState() != FamilyMember.State.NOT_CONNECTED) {
            color.setColor(ColorPalette.getColor(member.position));
        } else {
            color.setColor(ColorPalette.getDefaultColor());
        }

        // Draw the white background on the circle
        canvas.drawCircle(originX, originY, radius + stroke, sPaintBg);
        canvas.drawCircle(originX, originY, radius, color);

        // Fit the name to the circle and center it vertically around the origin
        if (member != null && !TextUtils.isEmpty(member.firstName)) {

            // TextFitter gets 70% of the diameter and the maximum size; the result is then raised
            // to at least the minimum size.
            float fittedSize = TextFitter.fitTextSize(member.firstName,
                    fullDiameter * 0.7f,
                    mMaxNameTextSize,
                    sNamePaint);

            fittedSize = Math.max(mMinNameTextSize, fittedSize);
            // sNamePaint is static and shared, so its size is set here right before the formatter
            // and drawText read it.
            sNamePaint.setTextSize(fittedSize);

            String name = AvatarNameFormatter.formatName(member, showIndicator, mMinNameTextSize, sNamePaint, fullDiameter);

            canvas.drawText(name, originX,
                    originY - (sNamePaint.descent() + sNamePaint.ascent()) / 2, sNamePaint);
        }
    }

    /**
     * Receives one Picasso load for one member slot. Each callback first checks that the array
     * still maps its index to this exact target; after the members change or the slot is
     * re-requested, a stale callback returns without touching state. On success the bitmap is
     * stored and the pending entry removed. On failure only the entry is removed, so the slot
     * keeps its name circle.
     */
    private class BitmapTarget implements Target {

        private int memberIndex;

        public BitmapTarget(int index) {
            memberIndex = index;
        }

        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
            if (mBitmapTargetArray.get(memberIndex) != this) {
                return;
            }
            mAvatarArray.put(memberIndex, bitmap);
            mBitmapTargetArray.delete(memberIndex);
            invalidate();
        }

        @Override
        public void onBitmapFailed(Exception e, Drawable errorDrawable) {
            if (mBitmapTargetArray.get(memberIndex) != this) {
                return;
            }
            mBitmapTargetArray.delete(memberIndex);
            invalidate();
        }

        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {
        }

    }
}
