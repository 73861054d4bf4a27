/*
 * Draws up to four family members' avatars as one circular collage, either on this view's canvas
 * or into a standalone bitmap through createAvatarsBitmap. Setting members cancels pending Picasso
 * loads and resets the per-index target and bitmap arrays. Loads start once the view has a size or
 * wrap-content layout params, and each loaded or fallback bitmap is stored by member index and
 * triggers a redraw. drawAvatars puts each bitmap in a whole, half or quarter slot, then erases
 * everything outside the circle and along the divider strips. The static bitmaps, paint, rects and
 * path are created once by initStatic and shared by every instance and every static call.
 */
package com.miritec.android.shared.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import com.belroria.android.friendlocator.R;
import com.miritec.android.core.models.gson.FamilyMember;
import com.miritec.android.shared.utils.AppUtils;
import com.miritec.utils360.error_handling.Preconditions;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Target;

import java.util.ArrayList;
import java.util.List;

public class RoundAvatarView extends CollageAvatarView {
    /**
     * Members past the first four are neither loaded nor drawn.
     */
    public static final int MAX_AVATARS_DISPLAYED = 4;
    private static final int DEFAULT_IMAGE_ID = R.drawable.avatar_default;
    private static Bitmap sDefaultImageBitmap;
    private static Bitmap sSelectedBitmap;
    private static Paint sClearPaint;
    /**
     * Half the divider thickness, so each divider strip reaches this far to either side of the
     * centre line.
     */
    private static int sDividerHalfSize;
    private static Rect sSrcRect;
    private static RectF sDstRect;
    /**
     * Scratch objects that every drawAvatars call reuses and overwrites; onDraw also reads the
     * circle path that drawAvatars has just built.
     */
    private static Path sCirclePath;

    private boolean mIsSelected;
    private List<FamilyMember> mMemberList;
    private SparseArray<BitmapTarget> mBitmapTargetArray;
    /**
     * Keyed by member index. A missing entry means that slot's image hasn't arrived yet, and the
     * slot is left blank.
     */
    private SparseArray<Bitmap> mAvatarArray;
    private Paint mSelectedPaint;

    /**
     * Scales the bitmaps at keys zero to three to their slot sizes and writes them back into the
     * caller's array, then composes them on a new ARGB_8888 bitmap of width by height. A null
     * entry stays null and its slot stays empty. Example: width and height 100 with four members
     * gives four 50 by 50 tiles.
     */
    public static Bitmap createAvatarsBitmap(Resources resources, int width, int height, SparseArray<Bitmap> bitmaps, int familyMembersSize) {
        // A main-thread check guards this call, because the shared static scratch objects are used
        // without locking.
        Preconditions.checkTrue(AppUtils.isMainThread());

        int bitmapDstSize = bitmaps.size();
        for (int i = 0; i < bitmapDstSize && i < MAX_AVATARS_DISPLAYED; ++i) {
            Bitmap bitmap = createScaledAvatarBitmap(bitmaps.get(i), width, height, familyMembersSize, i);
            bitmaps.put(i, bitmap);
        }


        Bitmap collage = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas collageCanvas = new Canvas(collage);
        drawAvatars(resources, collageCanvas, width, height, bitmaps, familyMembersSize);
        return collage;
    }

    /**
     * Returns the shared cached bitmap once initStatic has run; before that, each call decodes a
     * fresh copy and doesn't cache it.
     */
    public static Bitmap getDefaultAvatar(Resources resources) {
        if (sDefaultImageBitmap != null) {
            return sDefaultImageBitmap;
        }
        return BitmapFactory.decodeResource(resources, DEFAULT_IMAGE_ID);
    }

    public RoundAvatarView(Context context, AttributeSet attrs) {
        super(context, attrs);

        init(context);
    }

    public RoundAvatarView(Context context) {
        super(context);

        init(context);
    }

    @SuppressLint("NewApi")
    private void init(Context context) {
        // PorterDuff clearing doesn't work with hardware acceleration, so set the view layer
        // to software.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        // Creates the shared statics on first construction; later instances reuse them.
        initStatic(context.getResources());

        // set the default paint state
        mSelectedPaint = new Paint();
        // This is the tint laid over the circle in onDraw while the view is selected.
        mSelectedPaint.setColor(getResources().getColor(com.miritec.inapppurchase.R.color.grape_primary));
        mSelectedPaint.setAlpha(128); // half transparent
    }


    /**
     * The body runs only while sDefaultImageBitmap is null, so all shared statics are created
     * together on first use, whether from a constructor or from a static call.
     */
    private static void initStatic(Resources resources) {
        if (sDefaultImageBitmap == null) {
            sDefaultImageBitmap = BitmapFactory.decodeResource(resources, DEFAULT_IMAGE_ID);
            sSelectedBitmap = BitmapFactory.decodeResource(resources, R.drawable.messaging_avatar_selection_checkmark);
            // Example: a 5 px divider dimension gives 2 after integer division, so each strip
            // spans 4 px.
            sDividerHalfSize = resources.getDimensionPixelSize(R.dimen.grape_avatar_divider) / 2;
            sSrcRect = new Rect();
            sDstRect = new RectF();
            sCirclePath = new Path();

            sClearPaint = new Paint();
            sClearPaint.setAntiAlias(true);
            sClearPaint.setStyle(Paint.Style.FILL);
            // PorterDuff CLEAR makes the covered pixels transparent; on older versions the
            // fallback paints them opaque white with SRC instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                sClearPaint.setColor(Color.BLACK); // any color works
                sClearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
            } else {
                sClearPaint.setColor(Color.WHITE);
                sClearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
            }
        }
    }

    @Override
    public void setFamilyMember(FamilyMember member) {
        List<FamilyMember> list = new ArrayList<>();
        list.add(member);
        setFamilyMembers(list);
    }

    @Override
    public void setFamilyMembers(List<FamilyMember> memberList) {
        // Cancels the loads for the previous list first. Each target writes into whatever
        // mAvatarArray is current, so a late result would otherwise land in the new list's slot
        // that has the same index.
        if (mBitmapTargetArray != null) {
            for (int i = 0; i < mBitmapTargetArray.size(); ++i) {
                Picasso.get().cancelRequest(mBitmapTargetArray.valueAt(i));
            }
        }
        mMemberList = memberList;
        mBitmapTargetArray = new SparseArray<>();
        mAvatarArray = new SparseArray<>();
        // This call may do nothing while the view has no size; onLayout repeats it.
        loadImagesIfNecessary(false);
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

    /**
     * Skips when there are no members, or when the view is still 0 by 0 and not wrap-content in
     * both directions.
     */
    private void loadImagesIfNecessary(boolean redraw) {
        if (mMemberList == null || mMemberList.size() == 0) {
            return;
        }

        int width = getWidth();
        int height = getHeight();
        boolean isWrapContent = (getLayoutParams() != null && (getLayoutParams().height == ViewGroup.LayoutParams.WRAP_CONTENT && getLayoutParams().width == ViewGroup.LayoutParams.WRAP_CONTENT));
        if ((width == 0 && height == 0) && !isWrapContent) {
            return;
        }

        for (int i = 0; i < Math.min(MAX_AVATARS_DISPLAYED, mMemberList.size()); ++i) {
            loadImageIfNecessary(i, false);
        }
    }

    /**
     * Null members and empty avatar URLs get the shared default bitmap at once. Otherwise a target
     * is created once per index and reused, and a Picasso load is issued into it.
     */
    private void loadImageIfNecessary(int index, boolean redraw) {
        FamilyMember member = mMemberList.get(index);
        BitmapTarget target = mBitmapTargetArray.get(index);
        if (member == null || TextUtils.isEmpty(member.avatar)) {
            if (target != null) {
                mBitmapTargetArray.remove(index);
            }
            mAvatarArray.put(index, sDefaultImageBitmap);
            invalidate();
        } else {
            if (target == null) {
                target = new BitmapTarget(index);
                mBitmapTargetArray.put(index, target);
            }

            int drawSize = 0;
            if (mMemberList != null)
                drawSize = mMemberList.size();
            // Full-height slots (one or two members, or the first of three) request the whole
            // height, and quarter slots request half. Example: a height of 120 with four members
            // requests 60 by 60, centre-cropped.
            int divideBy = (drawSize == 1 || drawSize == 2 || (index == 0 && drawSize == 3)) ? 1 : 2;
            int size = getHeight() / divideBy;
            RequestCreator request = Picasso.get().load(member.avatar);
            // With a height of 0, as under wrap-content before layout, the image loads at its own
            // size.
            if (size > 0) {
                request = request.resize(size, size)
                        .centerCrop();
            }
            request.into(target);
        }
    }


    /**
     * Uses the same slot rule as loadImageIfNecessary but scales width and height separately,
     * without cropping. Returns null for a missing bitmap or a non-positive size, and drawAvatars
     * then skips that slot.
     */
    private static Bitmap createScaledAvatarBitmap(Bitmap bitmap, int width, int height, int familyMembersSize, int index) {
        if (bitmap == null || width <= 0 || height <= 0) {
            return null;
        }
        int drawSize = familyMembersSize;
        int divideBy = (drawSize == 1 || drawSize == 2 || (index == 0 && drawSize == 3)) ? 1 : 2;
        width = width / divideBy;
        height = height / divideBy;
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // Starts the loads that were skipped while the view had no size.
        loadImagesIfNecessary(true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int familySize = 0;
        if (mMemberList != null)
            familySize = mMemberList.size();
        if (sDstRect == null || familySize <= 0)
            return;

        drawAvatars(getResources(), canvas, getWidth(), getHeight(), mAvatarArray, familySize);
        if (mIsSelected) {
            // drawAvatars left the circle path inverse-filled; switching to EVEN_ODD fills the
            // inside of the circle with the half-transparent tint, and the checkmark is centred on
            // top.
            sCirclePath.setFillType(Path.FillType.EVEN_ODD);
            canvas.drawPath(sCirclePath, mSelectedPaint);
            canvas.drawBitmap(sSelectedBitmap,
                    (getWidth() - sSelectedBitmap.getWidth()) / 2,
                    (getHeight() - sSelectedBitmap.getHeight()) / 2, null);
        }
    }

    private static void drawAvatars(Resources resources, Canvas canvas, int width, int height, SparseArray<Bitmap> bitmaps, int familyMembersSize) {
        // Static callers may arrive before any view has been constructed, so the shared objects
        // are created here if needed.
        initStatic(resources);
        if (sDstRect == null || familyMembersSize <= 0)
            return;

        int halfWidth = width / 2;
        int halfHeight = height / 2;

        sCirclePath.reset();
        // The circle is centred in the bounds, and its radius is half the width.
        sCirclePath.addCircle(halfWidth, halfHeight, halfWidth, Path.Direction.CCW);

        for (int i = 0; i < Math.min(MAX_AVATARS_DISPLAYED, familyMembersSize); ++i) {
            Bitmap bitmap = bitmaps.get(i);
            // the bitmap may not be loaded yet, so wait until it is to render it
            if (bitmap == null) {
                continue;
            }

            // Slots depend on the member count. One member fills the whole area, and two split it
            // into left and right halves. With three, index 0 takes the left half and indices 1
            // and 2 take the top-right and bottom-right quarters. With four, the quarters go
            // top-left, top-right, bottom-left, bottom-right.
            sDstRect.left = (i == 0 || (i == 2 && familyMembersSize > 3)) ? 0 : halfWidth;
            sDstRect.top = (i == 0 || i == 1) ? 0 : halfHeight;
            sDstRect.right = (i == 0 && familyMembersSize > 1) || (i == 2 && familyMembersSize > 3) ? halfWidth : width;
            sDstRect.bottom = (i == 0 && familyMembersSize > 3) || (i == 1 && familyMembersSize > 2) ? halfHeight : height;
            // Half-width, full-height slots take the middle half of the source, so the image isn't
            // squeezed. Example: a 200 px wide bitmap uses columns 50 to 150.
            if (familyMembersSize == 2 || (familyMembersSize == 3 && i == 0)) {
                // cut off the left quarter and right quarter of the src
                sSrcRect.left = bitmap.getWidth() / 4;
                sSrcRect.right = sSrcRect.left * 3;
                sSrcRect.top = 0;
                sSrcRect.bottom = bitmap.getHeight();
                canvas.drawBitmap(bitmap, sSrcRect, sDstRect, null);
            } else {
                canvas.drawBitmap(bitmap, null, sDstRect, null);
            }
        }
        // INVERSE_EVEN_ODD makes the path cover everything outside the circle, and the clear paint
        // erases it.
        sCirclePath.setFillType(Path.FillType.INVERSE_EVEN_ODD);
        canvas.drawPath(sCirclePath, sClearPaint);
        if (familyMembersSize > 1) {
            // draw clear rects for the dividers
            canvas.drawRect(halfWidth - sDividerHalfSize, 0, halfWidth + sDividerHalfSize, height, sClearPaint);

            if (familyMembersSize > 2) {
                // The horizontal divider spans the full width for four members. For three it spans
                // only the right half, because the left half is a single tile.
                canvas.drawRect(familyMembersSize > 3 ? 0 : halfWidth, halfHeight - sDividerHalfSize, width, halfHeight + sDividerHalfSize, sClearPaint);
            }
        }
    }

    /**
     * Picasso target for one member index; it writes into the current avatar array and redraws.
     */
    private class BitmapTarget implements Target {
        private int memberIndex;

        public BitmapTarget(int memberIndex) {
            this.memberIndex = memberIndex;
        }

        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
            mAvatarArray.put(memberIndex, bitmap);
            invalidate();
        }

        @Override
        public void onBitmapFailed(Exception e, Drawable errorDrawable) {
            // A failed load falls back to the shared default bitmap.
            mAvatarArray.put(memberIndex, sDefaultImageBitmap);
            invalidate();
        }

        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {
        }
    }
}
