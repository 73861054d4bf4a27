/*
 * Draws one to three members as round avatars in a square: either a photo, or a colored circle
 * with name text when no photo is available. setFamilyMember and setFamilyMembers store the
 * members and call loadImages, which first marks every shown slot as unloaded and then starts one
 * Picasso load per slot. BitmapTarget callbacks fill mAvatarArray, mark their slot as done, fire
 * OnLoadListener once all slots are done, and invalidate. draw lays the slots out from the member
 * count, falling back to drawNameText for slots without a bitmap. The paints, the size and the
 * checkmark bitmap are static, shared by all instances and loaded by the first constructor.
 */
package com.miritec.android.shared.views;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.SparseArray;

import com.belroria.android.friendlocator.R;
import com.miritec.android.core.models.gson.FamilyMember;
import com.miritec.android.shared.ui.ColorPalette;
import com.miritec.android.shared.utils.AppUtils;
import com.miritec.android.shared.utils.AvatarNameFormatter;
import com.miritec.utils360.error_handling.Preconditions;
import com.miritec.utils360.TextFitter;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.ArrayList;
import java.util.List;

public class RoundAvatarDrawable extends Drawable {

    public static final int MAX_AVATARS_DISPLAYED = 3;
    private final static float SMALL_AVATAR_SCALE_FACTOR = 0.57f;
    /**
     * Set once by loadResources from a dimension resource; it is both the intrinsic width and the
     * intrinsic height.
     */
    private static int sAvatarSize;
    private final static Paint sPaintBg = new Paint();
    private final static TextPaint sNamePaint = new TextPaint();
    private final static Paint sSelectedPaint = new Paint();
    private static Paint sClearPaint;
    private static Bitmap sSelectedBitmap;
    protected final Context mContext;
    protected List<FamilyMember> mMemberList;
    /**
     * Holds each slot's Target while its load runs, so Picasso, which keeps Targets only weakly,
     * can still deliver the result.
     */
    private SparseArray<BitmapTarget> mBitmapTargetArray;
    /**
     * Slot index to loaded bitmap; a null entry makes draw use the name circle for that slot.
     */
    private SparseArray<Bitmap> mAvatarArray;
    /**
     * One flag per shown slot, sized min(MAX_AVATARS_DISPLAYED, member count); a slot counts as
     * done on success, on failure, or when there is no URL.
     */
    protected List<Boolean> mMemberAvatarLoaded;
    private boolean mIsSelected;
    private Paint mColorFilterPaint;
    private final TextPaint mNamePaint;
    protected OnLoadListener mOnLoadListener;
    protected int hatVariant;
    private boolean mShowInitialForSingleAvatar;
    /**
     * drawNameText clamps the fitted name text size to the range set by these two fields.
     */
    private int mMinNameTextSize;
    private int mMaxNameTextSize;

    static {
        sPaintBg.setColor(Color.WHITE);
        sPaintBg.setAntiAlias(true);
        sNamePaint.setAntiAlias(true);
        sNamePaint.setColor(Color.WHITE);
        sNamePaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setMMaxNameTextSize(int mMaxNameTextSize) {
        this.mMaxNameTextSize = mMaxNameTextSize;
    }

    public RoundAvatarDrawable(Context context, int hat) {
        mContext = context;
        hatVariant = hat;
        mAvatarArray = new SparseArray<Bitmap>();
        mBitmapTargetArray = new SparseArray<BitmapTarget>();
        Resources res = context.getResources();
        mMinNameTextSize = res.getDimensionPixelSize(R.dimen.grape_map_avatar_text_minimum);
        mMaxNameTextSize = res.getDimensionPixelSize(R.dimen.grape_messaging_avatar_text);
        mNamePaint = new TextPaint();
        mNamePaint.setAntiAlias(true);
        mNamePaint.setColor(Color.WHITE);
        mNamePaint.setTextAlign(Paint.Align.CENTER);
        mNamePaint.setTextSize(res.getDimensionPixelSize(R.dimen.grape_map_avatar_text_maximum));
        // Has to run before setBounds below, because getIntrinsicWidth returns sAvatarSize, which
        // the first instance sets inside loadResources.
        loadResources(res);

        if (sSelectedBitmap == null) {
            sSelectedBitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.messaging_avatar_selection_checkmark);
            sSelectedPaint.setColor(res.getColor(com.miritec.inapppurchase.R.color.grape_primary));
            sSelectedPaint.setAlpha(128);
            sSelectedPaint.setAntiAlias(true);
        }
        mColorFilterPaint = null;
        // Bounds start as a square of the shared avatar size.
        setBounds(0, 0, getIntrinsicWidth(), getIntrinsicHeight());
    }

    /**
     * The onLoadListener interface implemented to listen for when all images and bitmaps have been
     * loaded for consumption. Called once every avatar slot has either loaded, failed or had no
     * image to load.
     */
    public interface OnLoadListener {
        /**
         * Called when all URLs and bitmaps have been loaded from list.
         */
        public void onLoadComplete();
    }

    /**
     * Set listener that will be called on image load. Does not support multiple subscribers.
     */
    public void setOnLoadListener(OnLoadListener listener) {
        mOnLoadListener = listener;
    }

    protected void loadResources(Resources r) {
        // The checkmark bitmap doubles as the flag that shared state is loaded, so only the first
        // construction fills the statics.
        if (!hasLoadedResources()) {
            sAvatarSize = r.getDimensionPixelSize(R.dimen.grape_map_avatar);
            sClearPaint = new Paint();
            sClearPaint.setAntiAlias(true);
            sClearPaint.setStyle(Paint.Style.FILL);
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
                sClearPaint.setColor(Color.BLACK);
                sClearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
            } else {
                sClearPaint.setColor(Color.WHITE);
                sClearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
            }
            sSelectedBitmap = BitmapFactory.decodeResource(r, R.drawable.messaging_avatar_selection_checkmark);
        }
    }

    protected boolean hasLoadedResources() {
        return (sSelectedBitmap != null);
    }

    public void setFamilyMember(FamilyMember member) {
        if (member != null) {
            // Always keep a copy of the member instead of a reference to the caller's instance.
            if (mMemberList != null && mMemberList.size() == 1) {
                FamilyMember memberOld = mMemberList.get(0);
                if (memberOld != null &&
                        memberOld.getState() == member.getState() &&
                        memberOld.features.shareLocation == member.features.shareLocation &&
                        TextUtils.equals(memberOld.firstName, member.firstName) &&
                        TextUtils.equals(memberOld.avatar, member.avatar)) {
                    return;
                }
            }
            mMemberList = new ArrayList<FamilyMember>();
            // A copy made with the copy constructor is stored, not the caller's object.
            mMemberList.add(new FamilyMember(member));
            loadImages();
        } else {
            // A null member leaves the current list and bitmaps untouched.
            Preconditions.reportError("Null FamilyMember was passed in the parameter");
        }
    }

    public void setFamilyMembers(List<FamilyMember> memberList) {

        //Copy the list over so that the underlying reference is freed
        mMemberList = AvatarNameFormatter.formatMembers(memberList);
        // loadImages then restarts the loads for the first MAX_AVATARS_DISPLAYED entries of the
        // formatted list.
        Preconditions.checkNotNull(mMemberList);
        loadImages();
    }

    public FamilyMember getFirstFamilyMember() {
        if (mMemberList == null || mMemberList.isEmpty()) {
            return null;
        }
        return mMemberList.get(0);
    }

    public void setSelected(boolean selected) {
        mIsSelected = selected;
        // Bounds are reset to the intrinsic square on each selection change, before redrawing.
        setBounds(0, 0, getIntrinsicWidth(), getIntrinsicHeight());
        invalidateSelf();
    }

    public boolean isSelected() {
        return mIsSelected;
    }

    public boolean isLoaded() {
        // Null until loadImages has run on a non-empty list, so a fresh drawable reports not
        // loaded.
        if (mMemberAvatarLoaded != null) {
            for (Boolean value : mMemberAvatarLoaded) {
                if (!value) {
                    return false;
                }
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     *
     * So this is the meat of the drawable. This function is called whenever a new FamilyMember object
     * is set in the drawable. It essentially loads up the images for the first MAX_AVATARS_DISPLAYED
     * members in the list. As loading completes we will be invalidated (via invalidateSelf() from the
     * BitmapTarget object).
     */
    private void loadImages() {
        // An empty or null list leaves the flags, bitmaps and targets of the previous load as they
        // were.
        if (mMemberList == null || mMemberList.size() == 0) {
            return;
        }

        if (mBitmapTargetArray != null) {
            // The targets of the previous round are dropped, so loadImage creates a fresh target
            // for each slot.
            mBitmapTargetArray.clear();
        }

        //Set all loads as incomplete before starting. We have to do this in a separate iteration
        // because some of the loads complete immediately, which may cause premature completion call.
        int loadsCount = Math.min(MAX_AVATARS_DISPLAYED, mMemberList.size());
        mMemberAvatarLoaded = new ArrayList<Boolean>(loadsCount);
        for (int count = 0; count < loadsCount; count++) {
            mMemberAvatarLoaded.add(false);
        }

        //Now iterate over all avatar slots to start the images loading.
        int avatarsCount = Math.min(MAX_AVATARS_DISPLAYED, mMemberList.size());
        for (int count = 0; count < avatarsCount; count++) {
            loadImage(count);
        }
    }

    private void loadImage(int memberIndex) {
        Preconditions.checkArgument(memberIndex < MAX_AVATARS_DISPLAYED);

        final FamilyMember member = mMemberList.get(memberIndex);
        BitmapTarget bitmapTarget = mBitmapTargetArray.get(memberIndex);
        // The old bitmap is cleared first, so until the new image arrives this slot draws the name
        // circle, not a stale photo.
        mAvatarArray.put(memberIndex, null);

        if (member != null && !TextUtils.isEmpty(member.avatar)) {
            int divisor = 2;
            final int size = mMemberList != null ? mMemberList.size() : 0;
            // Full size for 1 or 2 members and for slot 0 of exactly 3; otherwise half size. With
            // sAvatarSize 120: 3 members load slot 0 at 120 and slots 1 and 2 at 60. With 5
            // members every slot, including slot 0, loads at 60.
            if (size == 1 || size == 2 || (memberIndex == 0 && size == MAX_AVATARS_DISPLAYED)) {
                divisor = 1;
            }
            int dimension = sAvatarSize / divisor;
            if (bitmapTarget == null) {
                bitmapTarget = new BitmapTarget(memberIndex);
                mBitmapTargetArray.put(memberIndex, bitmapTarget);
            }
            // resize plus centerCrop gives a square bitmap, which drawRoundAvatar maps exactly
            // onto its circle.
            Picasso.get().load(member.avatar).resize(dimension, dimension).centerCrop().into(bitmapTarget);
        } else {
            // With no URL the slot is done at once and draws the name circle.
            if (mBitmapTargetArray != null) {
                mBitmapTargetArray.remove(memberIndex);
            }
            mMemberAvatarLoaded.set(memberIndex, true);
            // isLoaded is true only when all slots are done, so only the last slot to finish
            // triggers onLoadComplete.
            if (mOnLoadListener != null && isLoaded()) {
                mOnLoadListener.onLoadComplete();
            }
            invalidateSelf();
        }
    }

    /**
     * Call back for when a Picasso bitmap has loaded asynchronously and we need to invalidate.
     * This call back sets the correct position in the avatar array.
     */
    private class BitmapTarget implements Target {
        /**
         * Fixed at creation, so each callback writes the slot that started the load.
         */
        private int memberIndex;

        public BitmapTarget(int memberIndex) {
            this.memberIndex = memberIndex;
        }

        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
            mMemberAvatarLoaded.set(memberIndex, true);
            mAvatarArray.put(memberIndex, bitmap);
            if (mOnLoadListener != null && isLoaded()) {
                mOnLoadListener.onLoadComplete();
            }
            invalidateSelf();
        }

        @Override
        public void onBitmapFailed(Exception e, Drawable errorDrawable) {
            // A failed load still counts as done, so the listener fires and the slot falls back to
            // the name circle.
            mMemberAvatarLoaded.set(memberIndex, true);
            mAvatarArray.put(memberIndex, null);
            if (mOnLoadListener != null && isLoaded()) {
                mOnLoadListener.onLoadComplete();
            }
            invalidateSelf();
        }

        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {
        }
    }

    @Override
    public void setAlpha(int alpha) {

    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        // The filter is stored in a paint and copied onto the avatar and name-circle paints at
        // draw time.
        mColorFilterPaint = new Paint();
        mColorFilterPaint.setColorFilter(cf);
    }

    @Override
    public int getOpacity() {
        return 0;
    }

    @Override
    public int getIntrinsicWidth() {
        return sAvatarSize;
    }

    @Override
    public int getIntrinsicHeight() {
        return sAvatarSize;
    }

    /**
     * This is the main function where we draw the drawable based on the number of Avatars we're showing.
     * In combination with setFamilyMembers and loadImages, this function is the other half of the logic
     * to display bitmaps, text, and avatars in a group of up to 3.
     */
    @Override
    public void draw(Canvas canvas) {
        Preconditions.checkNotNull(mMemberList);
        Preconditions.checkArgument(mMemberList.size() > 0);

        int size = mMemberList != null ? mMemberList.size() : 0;
        if (size <= 0) {
            return;
        }

        // Layout follows the canvas clip, not getBounds(), so toBitmap's full-bitmap canvas gives
        // the whole intrinsic square.
        Rect bounds = canvas.getClipBounds();
        Resources res = mContext.getResources();
        int w = bounds.width();
        int h = bounds.height();
        float cx = (float) bounds.centerX();
        float cy = (float) bounds.centerY();
        float strokeWidth = AppUtils.dpToPxFloat(res, 1.6f);
        float avatarWidth = w;
        float avatarHeight = h;
        float centerXAvatarSize = avatarWidth * 0.5f;
        float centerYAvatarSize = avatarHeight * 0.5f;
        // Small avatars have a diameter of 57% of the height. With h = 120 the diameter is 68.4,
        // the radius r is 34.2, and slot 0 is centered at (r + s, r + s), where s is the stroke
        // width.
        float thirdYAvatarSize = avatarHeight * SMALL_AVATAR_SCALE_FACTOR;
        float thirdYAvatarSizeRadius = thirdYAvatarSize * 0.5f;
        // small avatars are sized and placed from the height only
        float targetAvatarX = thirdYAvatarSizeRadius + strokeWidth;
        float targetAvatarY = thirdYAvatarSizeRadius + strokeWidth;

        Paint avatarPaint = new Paint();
        avatarPaint.setAntiAlias(true);
        // Each later slot restores and saves again, so its translate is measured from the
        // untranslated origin.
        canvas.save();

        if (size >= 1) {
            Bitmap avatar = mAvatarArray.get(0);
            if (size == 1) {
                if (avatar != null) {
                    // One member fills the whole square at radius h/2, with no white ring, since
                    // the stroke passed is 0.
                    drawRoundAvatar(avatar, canvas, cx, cy, centerYAvatarSize, 0.0f, avatarPaint);
                } else {
                    FamilyMember member = mMemberList.get(0);
                    drawNameText(member, canvas, avatarWidth, cx, cy, centerXAvatarSize, 0, mShowInitialForSingleAvatar);
                }
            } else {
                if (avatar != null) {
                    // With several members, slot 0 sits top-left inside a white ring s wide.
                    drawRoundAvatar(avatar, canvas, targetAvatarX, targetAvatarY, thirdYAvatarSizeRadius, strokeWidth, avatarPaint);
                } else {
                    FamilyMember member = mMemberList.get(0);
                    drawNameText(member, canvas, thirdYAvatarSize, targetAvatarX, targetAvatarY, thirdYAvatarSizeRadius, strokeWidth, true);
                }
            }
        }
        if (size >= 2) {
            Bitmap avatar = mAvatarArray.get(1);
            // Undoes the previous slot's translation, so each offset below is measured from the
            // origin.
            canvas.restore();
            canvas.save();
            if (size == 2) {
                if (avatar != null) {
                    // The translate and the draw coordinates add up. With r = 34.2 and s = 2 the
                    // center lands at (72.4, 72.4), the lower right, overlapping slot 0.
                    canvas.translate(targetAvatarX, targetAvatarY);
                    drawRoundAvatar(avatar, canvas, targetAvatarX, targetAvatarY, thirdYAvatarSizeRadius, strokeWidth, avatarPaint);
                } else {
                    FamilyMember member = mMemberList.get(1);
                    canvas.translate(targetAvatarX, targetAvatarY);
                    drawNameText(member, canvas, thirdYAvatarSize, cx, cy, thirdYAvatarSizeRadius, strokeWidth, true);
                }
            } else {
                if (avatar != null) {
                    // With three or more members the y shift is halved. With r = 34.2 and s = 2
                    // the center lands at (72.4, 54.3), to the right of slot 0.
                    canvas.translate(targetAvatarX, targetAvatarY / 2);
                    drawRoundAvatar(avatar, canvas, targetAvatarX, targetAvatarY, thirdYAvatarSizeRadius, strokeWidth, avatarPaint);
                } else {
                    FamilyMember member = mMemberList.get(1);
                    canvas.translate(targetAvatarX, targetAvatarY / 2);
                    drawNameText(member, canvas, thirdYAvatarSize, targetAvatarX, targetAvatarY, thirdYAvatarSizeRadius, strokeWidth, true);
                }


            }
        }
        if (size >= 3) {
            Bitmap avatar = mAvatarArray.get(2);
            canvas.restore();
            canvas.save();
            if (avatar != null) {
                // Only a downward shift of r + 2s, so the third avatar sits below slot 0, in the
                // left column.
                canvas.translate(0, targetAvatarY + strokeWidth);
                drawRoundAvatar(avatar, canvas, targetAvatarX, targetAvatarY, thirdYAvatarSizeRadius, strokeWidth, avatarPaint );
            } else {
                FamilyMember member = mMemberList.get(2);
                canvas.translate(0, targetAvatarY);
                drawNameText(member, canvas, thirdYAvatarSize, targetAvatarX, targetAvatarY, thirdYAvatarSizeRadius, strokeWidth, true);
            }
        }

        // The last restore undoes the slot translations, so the selection overlay is drawn in
        // untranslated coordinates.
        canvas.restore();
        if (mIsSelected) {
            // A half-transparent circle covers the whole avatar area, with the checkmark bitmap
            // centered on it.
            canvas.drawCircle(centerXAvatarSize, centerYAvatarSize, centerXAvatarSize, sSelectedPaint);
            Shader shader = new BitmapShader(sSelectedBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            avatarPaint.setShader(shader);
            canvas.drawBitmap(sSelectedBitmap, centerXAvatarSize - sSelectedBitmap.getWidth() / 2, centerYAvatarSize - sSelectedBitmap.getHeight() / 2, null);
        }
    }

    /**
     * Helper function that encapsulates the logic to place a bitmap in the circle.
     */
    private void drawRoundAvatar(Bitmap bitmap, Canvas canvas, float targetAvatarX, float targetAvatarY, float targetAvatatRadius, float strokeWidth, Paint avatarPaint) {
        Shader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        Matrix matrix = new Matrix();
        // ScaleToFit.CENTER maps the bitmap into the circle's bounding square. A square bitmap
        // fills it exactly; a non-square one keeps its aspect ratio and is centered.
        matrix.setRectToRect(
              new RectF(0, 0, (float) bitmap.getWidth(), (float) bitmap.getHeight()),
              new RectF(targetAvatarX - targetAvatatRadius, targetAvatarY - targetAvatatRadius, targetAvatarX + targetAvatatRadius, targetAvatarY + targetAvatatRadius),
              Matrix.ScaleToFit.CENTER);
        shader.setLocalMatrix(matrix);

        avatarPaint.setShader(shader);

        if (mColorFilterPaint != null) {
            avatarPaint.setColorFilter(mColorFilterPaint.getColorFilter());
        }

        // The white ring is a larger circle drawn first, behind the avatar; it is skipped when
        // strokeWidth is 0.
        if (strokeWidth > 0) {
            canvas.drawCircle(targetAvatarX, targetAvatarY, strokeWidth + targetAvatatRadius, sPaintBg);
        }
        canvas.drawCircle(targetAvatarX, targetAvatarY, targetAvatatRadius, avatarPaint);
    }

    private void drawNameText(FamilyMember member, Canvas canvas, float dimension, float cx, float cy, float cRadius, float strokeWidth, boolean showInitial) {

        Paint circlePaint = new Paint();

        // A null, STALE or NOT_CONNECTED member gets the default color; any other member gets the
        // palette color for its position.
        if (member != null && member.getState() != FamilyMember.State.STALE
                && member.getState() != FamilyMember.State.NOT_CONNECTED) {
            final int avatar_color = ColorPalette.getColor(member.position);
            circlePaint.setColor(avatar_color);
        } else {
            circlePaint.setColor(ColorPalette.getDefaultColor());
        }

        if (mColorFilterPaint != null) {
            circlePaint.setColorFilter(mColorFilterPaint.getColorFilter());
        }

        // The white background circle is always drawn. With strokeWidth 0 it has the same radius
        // as the colored circle, so no ring shows.
        canvas.drawCircle(cx, cy, strokeWidth + cRadius, sPaintBg);
        canvas.drawCircle(cx, cy, cRadius, circlePaint);

        if (member != null && !TextUtils.isEmpty(member.firstName)) {

            // The text is fitted to 70% of the circle's diameter (47.88 for 68.4), capped at the
            // max size and then raised to at least the min size. sNamePaint is shared, so its size
            // is set anew on each call.
            int textSize = (int) TextFitter.fitTextSize(member.firstName, dimension * 0.7f, mMaxNameTextSize, sNamePaint);
            textSize = Math.max(mMinNameTextSize, textSize);
            sNamePaint.setTextSize(textSize);
            String avatarText = AvatarNameFormatter.formatName(member, showInitial, mMinNameTextSize, sNamePaint, dimension);
            float x = cx;
            // ascent is negative and descent positive, so this centers the glyphs on cy. For
            // example, ascent -20 and descent 5 give y = cy + 7.5.
            float y = cy - (sNamePaint.descent() + sNamePaint.ascent()) / 2f;
            canvas.drawText(avatarText, x, y, sNamePaint);
        }
    }

    /**
     * Explicity call this function from the main thread to generate a bitmap representation
     * of this drawable. This will not render correctly from any other thread except from the
     * main thread.
     */
    public Bitmap toBitmap() {
        // Throws off the main thread; the bitmap is the intrinsic square, and draw fills all of it
        // through the canvas clip.
        Preconditions.checkState(AppUtils.isMainThread());
        final int w = getIntrinsicWidth();
        final int h = getIntrinsicHeight();
        final Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        draw(new Canvas(b));
        return b;
    }
}
