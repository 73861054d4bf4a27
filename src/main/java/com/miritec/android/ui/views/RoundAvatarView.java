/*
 * Draws up to four members' avatars packed into one circle: one fills it, two split it into left
 * and right halves, three give a left half and two right quarters, and four or more give quarters.
 * setFamilyMembers cancels old Volley requests and starts one per member once the view has a size
 * or wraps its content. Each result, or the default image, is scaled on a background executor by
 * PutScaledBitmap and stored in mAvatarArray on the main thread before a redraw. drawAvatars
 * places the scaled bitmaps, erases everything outside the circle plus divider bars with
 * sClearPaint, and onDraw adds the selection overlay; the static bitmaps, rectangles, path and
 * paint are shared by all instances and by createAvatarsBitmap.
 */
package com.miritec.android.ui.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.Path.Direction;
import android.graphics.Path.FillType;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.belroria.android.friendlocator.R;
import com.miritec.android.AppExecutors;
import com.miritec.android.images.ImageLoaderProvider;
import com.miritec.android.models.gson.FamilyMember;
import com.miritec.android.utils.DensityUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * An ImageView that is always drawn as a circle, meant to be used for
 * avatars. Scaling is done async on a background thread
 */

public class RoundAvatarView extends ImageView {
    /**
     * Decoded once into sDefaultImageBitmap and used for members without an avatar URL, for failed
     * loads and for responses with no bitmap.
     */
    private static final int DEFAULT_IMAGE_ID = R.drawable.avatar_default;
    /**
     * Only the first four members are loaded and drawn, but the full list size still picks the
     * layout, so any list longer than four uses the four-quarter layout.
     */
    public static final int MAX_AVATARS_DISPLAYED = 4;

    private ImageLoader mImageLoader;

    private static Bitmap sSelectedBitmap;
    /**
     * Set by initStatic on first construction or first drawAvatars call; its being non-null is
     * also the flag that every other static has been set up.
     */
    static Bitmap sDefaultImageBitmap;
    /**
     * Half of the divider dimension in pixels, truncated, so a 5 px dimension gives 2 and divider
     * bars 4 px wide.
     */
    private static int sDividerHalfSize;
    /**
     * Destination and source rectangles shared by all instances and rewritten for every avatar in
     * drawAvatars.
     */
    private static RectF sDstRect;
    private static Rect sSrcRect;
    /**
     * Rebuilt for the current view size in each drawAvatars call; the selection overlay in onDraw
     * reuses it right after, so that order matters.
     */
    private static Path sCirclePath;
    private static Paint sClearPaint;
    /**
     * Half-transparent fill for the selection overlay drawn inside the circle.
     */
    private Paint mSelectedPaint;
    /**
     * Own selection flag, kept apart from the View's built-in selected state.
     */
    private boolean mIsSelected;

    /**
     * Volley request handles keyed by member index, used to cancel requests or to skip one for a
     * URL already being fetched.
     */
    private SparseArray<ImageLoader.ImageContainer> mImageContainerArray;
    /**
     * Scaled bitmaps keyed by member index, filled asynchronously and read by onDraw; empty slots
     * are simply not drawn.
     */
    private SparseArray<Bitmap> mAvatarArray;
    private List<FamilyMember> mMemberList;

    /**
     * Scales to the full view size when the avatar gets half or all of the circle, and to half the
     * view size for a quarter slot. For a 200×200 view with three avatars, position 0 becomes
     * 200×200 and positions 1 and 2 become 100×100. Returns null for a null bitmap or a
     * non-positive size, which callers treat as nothing to draw.
     */
    private static Bitmap createScaledAvatarBitmap(Bitmap bitmap, int viewWidth, int viewHeight, int avatarCount, int avatarPostion) {
        Bitmap bout;
        if(bitmap == null || viewWidth <= 0 || viewHeight <= 0)
            bout = null;
        else {
            // sample size for the source bitmap, normally, it is 2
            int sampleSize = 2;
            if(avatarCount == 1 || avatarCount == 2)
                sampleSize = 1; // only 1 or 2 avatars, we can draw them without any more sampling
            else if(avatarCount == 3 && avatarPostion == 0)
                sampleSize = 1; // first of three avatars, we use its full size
            bout = Bitmap.createScaledBitmap(bitmap, viewWidth / sampleSize, viewHeight / sampleSize, true);
        }
        return bout;
    }

    /**
     * Renders the layout for count members into a new ARGB_8888 bitmap. Keys of sourceBitmaps are
     * read as positions 0 to size-1 and each is replaced in place by its scaled copy, so the
     * caller's array holds the scaled versions afterwards; a missing key becomes a null entry and
     * its slot stays empty.
     */
    public static Bitmap createAvatarsBitmap(Resources res, int viewWidth, int viewHeight, SparseArray<Bitmap> sourceBitmaps, int count) {
        DensityUtils.ensureMainThread();
        int n = sourceBitmaps.size();
        for(int i = 0; i < n && i < MAX_AVATARS_DISPLAYED; i++) {
            Bitmap bp = sourceBitmaps.get(i);
            // generate scaled bitmap and associate them to the bitmaps
            sourceBitmaps.put(i, createScaledAvatarBitmap(bp, viewWidth, viewHeight, count, i));
        }
        Bitmap bitmap = Bitmap.createBitmap(viewWidth, viewHeight, Config.ARGB_8888);
        Canvas c = new Canvas(bitmap);
        drawAvatars(res, c, viewWidth, viewHeight, sourceBitmaps, count);
        return bitmap;
    }

    /**
     * Returns the shared default once initStatic has run; before that it decodes a fresh bitmap on
     * every call without caching it.
     */
    public static Bitmap getDefaultAvatar(Resources res) {
        Bitmap bitmap;
        if(sDefaultImageBitmap != null)
            bitmap = sDefaultImageBitmap;
        else
            bitmap = BitmapFactory.decodeResource(res, DEFAULT_IMAGE_ID);
        return bitmap;
    }

    public RoundAvatarView(Context context) {
        super(context);
        init(context);
    }

    public RoundAvatarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    @SuppressLint("NewApi")
    private void init(Context context) {
        // On API 11 and above the view draws into its own software layer, so the CLEAR mode of
        // sClearPaint leaves transparent pixels that show whatever is behind the view.
        if(Build.VERSION.SDK_INT >= 11)
            this.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        Resources res = context.getResources();
        // The shared statics must exist before any draw; initStatic does nothing after its first
        // run.
        initStatic(res);
        mImageLoader = ImageLoaderProvider.getImageLoader(context);
        mSelectedPaint = new Paint();
        mSelectedPaint.setColor(getResources().getColor(R.color.grape_primary));
        // Alpha is set after the color because setColor also replaces the alpha with the color's
        // own.
        mSelectedPaint.setAlpha(128);
    }

    /**
     * Its body runs once per process, guarded by sDefaultImageBitmap being null.
     */
    private static void initStatic(Resources res) {
        if(sDefaultImageBitmap == null) {
            sDefaultImageBitmap = BitmapFactory.decodeResource(res, DEFAULT_IMAGE_ID);
            sSelectedBitmap = BitmapFactory.decodeResource(res, R.drawable.messaging_avatar_selection_checkmark);
            sDividerHalfSize = res.getDimensionPixelSize(R.dimen.grape_avatar_divider) / 2;
            sSrcRect = new Rect();
            sDstRect = new RectF();
            sCirclePath = new Path();
            sClearPaint = new Paint();
            sClearPaint.setAntiAlias(true);
            sClearPaint.setStyle(Style.FILL);
            // Below API 11 there is no view layer, so this paint draws opaque white with SRC and
            // the area outside the circle and the dividers come out white; from API 11 on, CLEAR
            // zeroes those pixels.
            if(Build.VERSION.SDK_INT < 11) {
                sClearPaint.setColor(Color.WHITE);
                sClearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
            } else {
                sClearPaint.setColor(Color.BLACK);
                sClearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
            }
        }
    }

    /**
     * Set FamilyMember to draw and start the process of loading the image and
     * scaling it
     *
     * @param member
     *            FamilyMember to be displayed
     */
    public void setFamilyMember(FamilyMember member) {
        // Wraps the single member in a one-element list so it takes the same path as several
        // members and is drawn as one full circle.
        List<FamilyMember> memberList = new ArrayList<FamilyMember>();
        memberList.add(member);
        setFamilyMembers(memberList);
    }

    /**
     * Replaces the member list, cancels every request still held for the old list and starts over
     * with empty arrays, so the old members' bitmaps are no longer drawn. Loading may be put off
     * until onLayout if the view has no size yet.
     */
    public void setFamilyMembers(List<FamilyMember> memberList) {
        // first set the list to use
        mMemberList = memberList;
        // cancel all pending requests
        if(mImageContainerArray != null)
            for(int i = 0; i < mImageContainerArray.size(); i++) {
                ImageLoader.ImageContainer ic = mImageContainerArray.valueAt(i);
                if(ic != null)
                    ic.cancelRequest();
            }
        // reset array of image containers
        mImageContainerArray = new SparseArray<ImageLoader.ImageContainer>();
        mAvatarArray = new SparseArray<Bitmap>();
        loadImagesIfNecessary(false);
    }

    /**
     * super.setSelected is not called, so only the overlay drawn in onDraw reflects selection, not
     * the drawable states.
     */
    @Override
    public void setSelected(boolean selected) {
        mIsSelected = selected;
        invalidate();
    }

    @Override
    public boolean isSelected() {
        return mIsSelected;
    }

    /**
     * Requests the new images if necessary
     * @param isInLayoutPass whether this is called from the layout pass
     */
    private void loadImagesIfNecessary(final boolean isInLayoutPass) {
        // A null or empty member list loads nothing.
        if(mMemberList != null && mMemberList.size() != 0) {
            int width = getWidth();
            int height = getHeight();

            // With wrap_content on both sides the size can depend on the content, so loading goes
            // ahead even at 0×0.
            boolean isFullyWrapContent = getLayoutParams() != null && getLayoutParams().height == LayoutParams.WRAP_CONTENT
                    && getLayoutParams().width == LayoutParams.WRAP_CONTENT;

            // if the view's bounds aren't known yet, and this is not a wrap_content/wrap_content
            // view, hold off on loading the image.
            if(width == 0 && height == 0 && !isFullyWrapContent)
                return;

            for(int i = 0; i < Math.min(MAX_AVATARS_DISPLAYED, mMemberList.size()); i++)
                loadImageIfNecessary(i, false);
        }
    }

    /**
     * Keeps one request per member slot: a member with no avatar URL gets the default bitmap and
     * any old request is dropped; a slot already fetching the same URL is left alone, so repeated
     * layout passes do not refetch; otherwise any old request is cancelled and a new one started.
     */
    private void loadImageIfNecessary(final int memberIndex, final boolean isInLayoutPass) {
        FamilyMember member = mMemberList.get(memberIndex);
        ImageLoader.ImageContainer imageContainer = mImageContainerArray.get(memberIndex);
        if(member == null || TextUtils.isEmpty(member.avatar)) {
            if(imageContainer != null) {
                imageContainer.cancelRequest();
                mImageContainerArray.remove(memberIndex);
            }
            addAvatar(memberIndex, sDefaultImageBitmap);
        } else {
            if(imageContainer != null && imageContainer.getRequestUrl() != null) {
                if(imageContainer.getRequestUrl().equals(member.avatar))
                    // if the request is from the same URL, return.
                    return;
                else {
                    // if there is a pre-existing request, cancel it.
                    imageContainer.cancelRequest();
                    // Clears the ImageView's own bitmap while the new URL loads.
                    setImageBitmap(null);
                }
            }
            // Volley may answer at once from its cache; when nothing is cached it first reports an
            // immediate response with a null bitmap, which here scales the default image in as a
            // placeholder until the real one arrives.
            ImageLoader.ImageContainer newContainer = mImageLoader.get(member.avatar, new ImageLoader.ImageListener() {

                @Override
                public void onResponse(final ImageLoader.ImageContainer response, boolean isImmediate) {
                    // If this was an immediate response that was delivered
                    // inside of a layout pass do not set the image immediately
                    // as it will trigger a requestLayout inside of a layout.
                    // Instead, defer setting the image by posting back to the
                    // main thread.
                    if(isImmediate && isInLayoutPass) {
                        // Re-enters onResponse on a later main-loop turn with isImmediate false,
                        // so the bitmap is then stored through the normal branch.
                        post(new Runnable() {
                                @Override
                                public void run() {
                                    onResponse(response, false);
                                }
                            });
                    } else {
                        // A response without a bitmap falls back to the default image.
                        Bitmap b = response.getBitmap() != null ? response.getBitmap() : sDefaultImageBitmap;
                        addAvatar(memberIndex, b);
                    }
                }

                @Override
                public void onErrorResponse(VolleyError error) {
                    // Failures also show the default image rather than leaving the slot empty.
                    addAvatar(memberIndex, sDefaultImageBitmap);
                }

            });
            // update the ImageContainer to be the new bitmap container.
            mImageContainerArray.put(memberIndex, newContainer);
        }
    }

    /**
     * Scales one member's bitmap off the main thread using the view's current size and member
     * count, then stores it and redraws on the main thread. A null result, from a null bitmap or a
     * zero size, is dropped and the slot keeps what it had.
     */
    private class PutScaledBitmap extends AsyncTask<Void, Void, Bitmap> {

        private final int memberIndex;
        private final Bitmap bitmap;
        public PutScaledBitmap(int memberIndex, Bitmap bitmap) {
            this.memberIndex = memberIndex;
            this.bitmap = bitmap;
        }

        @Override
        protected Bitmap doInBackground(Void... acts) {
            return createScaledAvatarBitmap(bitmap, getWidth(), getHeight(), mMemberList.size(), memberIndex);
        }

        @Override
        protected void onPostExecute(Bitmap bp) {
            if(bp != null) {
                mAvatarArray.put(memberIndex, bp);
                invalidate();
            }
        }
    }

    /**
     * Every bitmap, the default included, goes through this scaling task on the AppExecutors
     * executor before it can be drawn.
     */
    final void addAvatar(int memberIndex, Bitmap bitmap) {
        // scale the bitmap in the background and store it
        new PutScaledBitmap(memberIndex, bitmap).executeOnExecutor(AppExecutors.getExecutor());
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Runs on every layout, which is how loading begins once the size is known if
        // setFamilyMembers came first; unchanged URLs are skipped in loadImageIfNecessary.
        super.onLayout(changed, left, top, right, bottom);
        loadImagesIfNecessary(true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int memberCount = 0;
        if(mMemberList != null)
            memberCount = mMemberList.size();
        // Nothing is drawn with no members or before the statics exist; super.onDraw is not
        // called, so the ImageView's own content is never drawn.
        if(sDstRect != null && memberCount > 0) {
            drawAvatars(getResources(), canvas, getWidth(), getHeight(), mAvatarArray, memberCount);
            if(mIsSelected) {
                // EVEN_ODD fills only the inside of the circle built by drawAvatars just above,
                // tinting the avatars with mSelectedPaint.
                sCirclePath.setFillType(FillType.EVEN_ODD);
                canvas.drawPath(sCirclePath, mSelectedPaint);
                // Centres the checkmark; a 100 px view and a 40 px checkmark give an offset of 30.
                canvas.drawBitmap(sSelectedBitmap, (getWidth() - sSelectedBitmap.getWidth()) / 2,
                        (getHeight() - sSelectedBitmap.getHeight()) / 2, null);
            }
        }
    }

    /**
     * Places scaled bitmaps by index: count 1 fills the view; count 2 puts index 0 on the left
     * half and 1 on the right; count 3 gives 0 the left half, 1 the top-right and 2 the
     * bottom-right quarter; four or more give top-left, top-right, bottom-left, bottom-right. The
     * circle's radius is half the width.
     */
    private static void drawAvatars(Resources res, Canvas canvas, int viewWidth, int viewHeight, SparseArray<Bitmap> scaledBitmaps, int count) {
        // Also reached from the static createAvatarsBitmap, which may run before any view has been
        // constructed.
        initStatic(res);
        if(sDstRect != null) {
            if(count > 0) {
                int halfWidth = viewWidth / 2;
                int halfHeight = viewHeight / 2;
                sCirclePath.reset();
                sCirclePath.addCircle(halfWidth, halfHeight, halfWidth, Direction.CCW);
                for(int i = 0; i < Math.min(MAX_AVATARS_DISPLAYED, count); i++) {
                    Bitmap bitmap = scaledBitmaps.get(i);
                    if(bitmap != null) {
                        // For count 3 and index 2: left is halfWidth since count is not above 3,
                        // top is halfHeight, right viewWidth and bottom viewHeight, which is the
                        // bottom-right quarter.
                        sDstRect.left = i == 0 || (i == 2 && count > 3) ? 0 : halfWidth;
                        sDstRect.top = i == 0 || i == 1 ? 0 : halfHeight;
                        sDstRect.right = (i == 0 && count > 1) || (i == 2 && count > 3) ? halfWidth : viewWidth;
                        sDstRect.bottom = (i == 0 && count > 3) || (i == 1 && count > 2) ? halfHeight : viewHeight;
                        // These slots are half as wide as tall, so only the middle half of the
                        // source width is taken to keep proportions; a 200 px wide bitmap uses x
                        // from 50 to 150.
                        if(count == 2 || (count == 3 && i == 0)) {
                            // for a half-width slot we want only the central part of the bitmap,
                            // by skipping a quarter of the source on the left and on the right
                            sSrcRect.left = bitmap.getWidth() / 4;
                            sSrcRect.right = sSrcRect.left * 3;
                            sSrcRect.top = 0;
                            sSrcRect.bottom = bitmap.getHeight();
                            canvas.drawBitmap(bitmap, sSrcRect, sDstRect, null);
                        } else
                            // draw pieces of the bitmap, no need for src rect
                            canvas.drawBitmap(bitmap, null, sDstRect, null);
                    }
                }
                // draw a circle the size of the image view itself to filter out the rough borders
                sCirclePath.setFillType(FillType.INVERSE_EVEN_ODD);
                // INVERSE_EVEN_ODD fills everything outside the circle, erasing the corners and
                // the rough bitmap edges there.
                canvas.drawPath(sCirclePath, sClearPaint);

                if(count > 1) {
                    // Vertical divider down the middle, twice sDividerHalfSize wide.
                    canvas.drawRect(halfWidth - sDividerHalfSize, 0, halfWidth + sDividerHalfSize, viewHeight, sClearPaint);
                    // With three members the horizontal divider spans only the right half, between
                    // the two quarters; with four or more it spans the full width.
                    if(count > 2)
                        canvas.drawRect(count > 3 ? 0 : halfWidth, halfHeight - sDividerHalfSize, viewWidth, halfHeight
                                + sDividerHalfSize, sClearPaint);
                }
            }
        }
    }
}
