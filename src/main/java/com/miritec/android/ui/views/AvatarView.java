/*
 * Rounded-corner member avatar built on Volley's NetworkImageView: a FamilyMember picks a default
 * image, a cached bitmap or an avatar URL, and an optional first-name caption. Each image change
 * goes through setDefaultImageResId, setDefaultImageBitmap or setImageBitmap, which keep mBitmap
 * current; generatePaint then scales that bitmap to the view's size into a BitmapShader that
 * onDraw paints as a rounded rect. Caption paints and margins are static and built once by the
 * first instance; the caption text itself is only ellipsized once the view has a width, either in
 * setFamilyMember or later in onSizeChanged.
 */
package com.miritec.android.ui.views;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.belroria.android.friendlocator.R;
import com.miritec.android.images.ImageLoaderProvider;
import com.miritec.android.core.models.gson.FamilyMember;
import com.miritec.android.ui.avatars.AvatarBitmapCache;

public class AvatarView extends NetworkImageView {

    private Resources mResources;
    private Paint mPaint;
    private Paint mPaintInnerShadow;
    /**
     * True only once a bitmap shader has been set for a non-zero size; until then onDraw falls
     * back to the normal ImageView drawing.
     */
    private boolean mPaintSet = false;
    /**
     * Full view bounds, created in onSizeChanged; null before the first layout.
     */
    private RectF mRect;
    private ImageLoader mImageLoader;
    private String mMemberId;
    private String mMemberFirstName;
    /**
     * Caption after ellipsizing to the current width; null means no caption is drawn.
     */
    private String mText;
    private boolean mShowName = true;
    /**
     * Latest image source for the shader, whether a default resource, a cached bitmap or a loaded
     * one.
     */
    private Bitmap mBitmap;

    /**
     * Reassigned by every instance in setup, so all views share the last value read.
     */
    private static int sCornerRadius;
    private static TextPaint sTextPaintWithoutAvatar;
    private static TextPaint sTextPaintWithAvatar;
    private static float sHorizontalTextMargin;
    private static float sVerticalTextMargin;
    private static final float TEXT_SIZE = 12;
    private static final int HORIZONTAL_TEXT_MARGIN = 2;
    private static final int VERTICAL_TEXT_MARGIN = 6;

    /**
     * Chooses the caption style: purple text on plain background when false, white text over a
     * shadow gradient when true.
     */
    private boolean mHasAvatar = false;

    public AvatarView(Context context) {
        super(context);
        setup(context);
    }

    public AvatarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Reads avatarShowName from XML, keeping the default true when the attribute is absent.
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.AvatarView, 0, 0);
        try {
            mShowName = a.getBoolean(R.styleable.AvatarView_avatarShowName, mShowName);
        } finally {
            a.recycle();
        }

        setup(context);
    }

    private void setup(Context context) {
        mResources = context.getResources();
        sCornerRadius = mResources.getDimensionPixelSize(R.dimen.avatar_corner_radius);

        mPaint = new Paint();
        mPaint.setAntiAlias(true);

        // The static paints are built only by the first instance; text size is 12dp, so at density
        // 2.0 it is 24px, with margins of 4px and 12px.
        if (sTextPaintWithoutAvatar == null) {
            float dpToPxMultiplier = mResources.getDisplayMetrics().density;
            sTextPaintWithoutAvatar = new TextPaint();
            sTextPaintWithoutAvatar.setTextSize(TEXT_SIZE * dpToPxMultiplier);
            sTextPaintWithoutAvatar.setTypeface(Typeface.SANS_SERIF);
            sTextPaintWithoutAvatar.setAntiAlias(true);
            sTextPaintWithoutAvatar.setColor(mResources.getColor(R.color.grape_primary));
            sTextPaintWithoutAvatar.setTextAlign(Paint.Align.CENTER);

            sHorizontalTextMargin = HORIZONTAL_TEXT_MARGIN * dpToPxMultiplier;
            sVerticalTextMargin = VERTICAL_TEXT_MARGIN * dpToPxMultiplier;
        }

        if (sTextPaintWithAvatar == null) {
            // Copies size, typeface and centre alignment from the plain paint and changes only the
            // colour.
            sTextPaintWithAvatar = new TextPaint(sTextPaintWithoutAvatar);
            sTextPaintWithAvatar.setColor(mResources.getColor(R.color.white));
        }

        if (mPaintInnerShadow == null) {
            mPaintInnerShadow = new Paint();
            mPaintInnerShadow.setStyle(Paint.Style.FILL);
        }

        // Skipped in the layout editor, where the image loader and resource setup are not wanted.
        if (!isInEditMode()) {
            mImageLoader = ImageLoaderProvider.getImageLoader(context);

            setScaleType(ScaleType.FIT_XY);
            setErrorImageResId(R.drawable.avatar_w_name_default);
            setDefaultImageResId(R.drawable.avatar_w_name_default);
        }
    }

    public void setFamilyMember(FamilyMember familyMember) {
        // Clears the previous member first, so special and null members end up with no caption.
        mMemberId = null;
        mMemberFirstName = null;
        mText = null;

        // Special case for the support account
        if (familyMember != null && "Life360".equals(familyMember.getId())) {
            mHasAvatar = true;
            setDefaultImageResId(R.drawable.life360_logo);
            // A null URL makes the default image show instead of any earlier remote avatar.
            setImageUrl(null, null);
        }
        // Special case for the "All" Member
        else if (familyMember != null && "*".equals(familyMember.getId())) {
            mHasAvatar = true;
            setDefaultImageResId(R.drawable.message_avatar_all_selected);
            setImageUrl(null, null);
        }
        else {
            setDefaultImageResId(R.drawable.avatar_w_name_default);

            if (familyMember != null) {
                // A cached bitmap becomes the default image, so it shows while the URL loads or if
                // the load fails.
                Bitmap bitmap = AvatarBitmapCache.getInstance(getContext()).getBitmap(familyMember);
                if (bitmap != null) {
                    setDefaultImageBitmap(bitmap);
                }
                setImageUrl(familyMember.avatar, mImageLoader);
                // Counts as having an avatar if either a cached bitmap or a non-empty URL exists.
                mHasAvatar = bitmap != null || !TextUtils.isEmpty(familyMember.avatar);
                mMemberId = familyMember.getId();
                mMemberFirstName = familyMember.getFirstName();

                // Before layout the width is 0, so the caption is left to onSizeChanged.
                if (getWidth() > 0) {
                    setEllipsizedTextForMember();
                    invalidate();
                }
            }
            else {
                mHasAvatar = false;
                setImageUrl(null, null);
            }
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        mRect = new RectF(0, 0, w, h);
        generatePaint();

        // Vertical gradient from graphite at the bottom edge to transparent at half height, drawn
        // behind the caption so white text stays readable.
        LinearGradient shader = new LinearGradient(0, h , 0, h / 2, mResources.getColor(R.color.graphite), mResources.getColor(R.color.transparent), Shader.TileMode.CLAMP);
        mPaintInnerShadow.setShader(shader);

        // Rebuilds the text so it is ellipsized for the new width.
        setEllipsizedTextForMember();
    }

    @Override
    public void setDefaultImageResId(int imageResId) {
        // Decoded here as well because the default image must also feed the rounded shader.
        mBitmap = BitmapFactory.decodeResource(mResources, imageResId);
        super.setDefaultImageResId(imageResId);
    }

    @Override
    public void setDefaultImageBitmap(Bitmap bitmap) {
        mBitmap = bitmap;
        super.setDefaultImageBitmap(bitmap);
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        // Sends a package-scoped broadcast with the current member id each time an image is set;
        // the id is null for special and empty members.
        final Intent intent = new Intent(getContext().getPackageName() + ".CustomIntent.ACTION_IMAGE_LOADED");
        intent.setPackage(getContext().getPackageName());
        intent.putExtra(".CustomIntent.EXTRA_MEMBER_ID", mMemberId);
        getContext().sendBroadcast(intent);

        mBitmap = bm;
        super.setImageBitmap(bm);
        // Rebuilds the shader right away; if the view has no size yet, only an invalidate happens
        // and onSizeChanged builds it later.
        generatePaint(bm);
    }

    @Override
    public void setImageResource(int resource) {
        super.setImageResource(resource);
        generatePaint();
    }

    private void setEllipsizedTextForMember() {
        if (!TextUtils.isEmpty(mMemberFirstName)) {
            // Available width is the view width minus 2dp on each side, for example 100px minus
            // 8px at density 2.0 leaves 92px before the end is replaced by an ellipsis.
            mText = TextUtils.ellipsize(mMemberFirstName, sTextPaintWithAvatar, getWidth() - sHorizontalTextMargin * 2, TextUtils.TruncateAt.END).toString();
        }
    }

    private void generatePaint() {
        // Prefers mBitmap and otherwise falls back to the bitmap inside the current drawable.
        Bitmap bm = null;

        if (mBitmap != null) {
            bm = mBitmap;
        } else {
            BitmapDrawable bd = (BitmapDrawable) getDrawable();
            if (bd != null) {
                bm = bd.getBitmap();
            }
        }

        if (bm != null) {
            generatePaint(bm);
        }
    }

    private void generatePaint(Bitmap bm) {
        if (bm != null) {
            int targetWidth = getWidth();
            int targetHeight = getHeight();

            if ((targetWidth > 0) && (targetHeight > 0)) {
                // Scales to exactly the view size, so the CLAMP shader maps one bitmap pixel per
                // view pixel with no tiling visible.
                Bitmap srcBitmap = Bitmap.createScaledBitmap(bm, targetWidth, targetHeight, true);

                BitmapShader shader = new BitmapShader(srcBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);

                mPaint.setShader(shader);
                mPaintSet = true;
            }
        }

        invalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (mRect != null    &&
                mPaint != null   &&
                mPaintSet) {
            canvas.drawRoundRect(mRect, sCornerRadius, sCornerRadius, mPaint);

        } else {
            super.onDraw(canvas);
        }

        // The caption's baseline sits 6dp above the bottom and is centred horizontally because the
        // paints use centre alignment.
        if (!TextUtils.isEmpty(mText)) {
            if (!mHasAvatar) {
                canvas.drawText(mText, getWidth() / 2, getHeight() - sVerticalTextMargin, sTextPaintWithoutAvatar);
            }
            else if (mShowName){
                // mRect is set whenever mText is non-empty, since the caption is only built after
                // a size is known.
                canvas.drawRoundRect(mRect, sCornerRadius, sCornerRadius, mPaintInnerShadow);
                canvas.drawText(mText, getWidth() / 2, getHeight() - sVerticalTextMargin, sTextPaintWithAvatar);
            }
        }
    }

}
