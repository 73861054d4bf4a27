/*
 * Draws a family member's map pin, showing a default pin bitmap until the member's avatar arrives
 * and then the avatar clipped to an outline mask, optionally with the first name near the bottom.
 * The mask, pin, shadow bitmaps and text paints are static: the first constructor loads them and
 * every later instance reuses them. The drawable's size is always the mask's size. The avatar
 * loads asynchronously through Volley's ImageLoader; on success the callback builds a shader
 * paint, sets mHasAvatar and invalidates. toBitmapDescriptor and drawMemberAtCenter render
 * whatever state exists at the moment they are called.
 */
package com.miritec.android.ui.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.PixelFormat;
import android.graphics.Shader;
import android.graphics.Shader.TileMode;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.text.TextUtils;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.VolleyError;
import com.belroria.android.friendlocator.R;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.miritec.android.images.ImageLoaderProvider;
import com.miritec.android.models.gson.FamilyMember;
import com.miritec.android.ui.family.MemberMarkerStyle;

public class FamilyMemberDrawable extends Drawable {
    protected static final String LOG_TAG = "FamilyMemberDrawable";
    private static final float TEXT_SIZE = 12f; // dp
    /**
     * Side of the square the avatar is scaled to: the larger mask dimension, so the avatar covers
     * the mask in both directions.
     */
    static int sScaledAvatarSize;

    /**
     * Alpha-only copy of the outline, so drawing it with mAvatarPaint fills its opaque pixels with
     * the avatar shader.
     */
    static Bitmap sMask;
    private static Bitmap sDefaultPin;
    private static Bitmap sInnerShadow;
    private static TextPaint sWithAvatarTextPaint, sWithoutAvatarTextPaint;
    private static float sWithAvatarBottomTextMarginPx, sWithoutAvatarBottomTextMarginPx;
    private static float sHorizontalTextMarginPx;


    private static final int WITHOUT_AVATAR_BOTTOM_TEXT_MARGIN_DP = 15; // dp
    private static final int WITH_AVATAR_BOTTOM_TEXT_MARGIN_DP = 13; // dp
    private static final int HORIZONTAL_TEXT_MARGIN_DP = 2; // dp

    private int opacity = 255; // Fully opaque by default
    private Context mContext = null;
    private FamilyMember mMember;
    private boolean mShowName;
    private String mText;
    boolean mHasAvatar = false;
    Paint mAvatarPaint;

    public FamilyMemberDrawable(Context context, FamilyMember member, boolean showName) {
        mContext = context;
        mMember = member;
        mShowName = showName;

        final float density = mContext.getResources().getDisplayMetrics().density;
        
        // The shared resources are loaded only when one of them is missing, so normally this runs
        // once per process, using the first caller's resources and density.
        if (null == sDefaultPin || null == sMask || null == sInnerShadow || null == sWithAvatarTextPaint) {
            sMask = convertToAlphaMask(BitmapFactory.decodeResource(mContext.getResources(), R.drawable.avatar_outline));
            sDefaultPin = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.avatar_default_map_pin);
            sInnerShadow = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.avatar_innershadow);

            sWithAvatarTextPaint = new TextPaint();
            sWithAvatarTextPaint.setTextSize(TEXT_SIZE * density);
            sWithAvatarTextPaint.setTypeface(Typeface.SANS_SERIF);
            sWithAvatarTextPaint.setAntiAlias(true);
            sWithAvatarTextPaint.setFilterBitmap(true);
            sWithAvatarTextPaint.setColor(Color.WHITE);
            sWithAvatarTextPaint.setTextAlign(Align.CENTER);

            // Copies size, typeface, alignment and antialiasing from the avatar paint, so both
            // paints measure text the same way and only the colour differs.
            sWithoutAvatarTextPaint = new TextPaint(sWithAvatarTextPaint);
            sWithoutAvatarTextPaint.setColor(mContext.getResources().getColor(R.color.grape_primary));

            sHorizontalTextMarginPx = HORIZONTAL_TEXT_MARGIN_DP * density;
            sWithoutAvatarBottomTextMarginPx = WITHOUT_AVATAR_BOTTOM_TEXT_MARGIN_DP * density;
            sWithAvatarBottomTextMarginPx = WITH_AVATAR_BOTTOM_TEXT_MARGIN_DP * density;

            // For example, a 60x80 mask gives 80.
            sScaledAvatarSize = Math.max(sMask.getWidth(), sMask.getHeight());
        }

        // The name is cut with an ellipsis to fit the mask width minus both side margins. For
        // example, at density 2 with a 100px mask, 100 - 2*4 = 92px are available.
        if (showName) {
            mText = TextUtils.ellipsize(mMember.getFirstName(), sWithAvatarTextPaint, sMask.getWidth()
                    - (sHorizontalTextMarginPx * 2), TextUtils.TruncateAt.END).toString();
        }

        // A load error is ignored, so the default pin stays in place.
        if (mMember != null && !TextUtils.isEmpty(mMember.avatar)) {
            ImageLoaderProvider.getImageLoader(mContext).get(mMember.avatar, new ImageLoader.ImageListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                }

                @Override
                public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                    // Volley may first call back immediately with a null bitmap when the image is
                    // not cached, then again once it loads. The null check skips that first call.
                    Bitmap bitmap = response.getBitmap();
                    if (bitmap != null) {
                        // Scale the avatar to a square and crop its center to the mask's size
                        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, sScaledAvatarSize, sScaledAvatarSize, true);
                        // Centres the crop horizontally. A 60x80 mask scales the avatar to 80x80
                        // with offset (80-60)/2 = 10, keeping columns 10 to 69. A mask wider than
                        // it is tall gets offset 0 and keeps the top rows.
                        final int offset = (int)(1.0f * (sScaledAvatarSize - sMask.getWidth()) / 2 * 1.f);
                        Bitmap cropped = Bitmap.createBitmap(scaled, offset, 0, sMask.getWidth(), sMask.getHeight());

                        mAvatarPaint = new Paint();
                        Shader shader = new BitmapShader(cropped, TileMode.CLAMP, TileMode.CLAMP);
                        mAvatarPaint.setShader(shader);
                        mHasAvatar = true;

                        // A BitmapDescriptor already produced by toBitmapDescriptor holds the
                        // earlier pixels and is not changed by this.
                        invalidateSelf();
                    }
                }
            });
        }
    }

    private Bitmap convertToAlphaMask(Bitmap b) {
        // ALPHA_8 keeps only each pixel's alpha, dropping the colour of the source.
        Bitmap a = Bitmap.createBitmap(b.getWidth(), b.getHeight(), Bitmap.Config.ALPHA_8);
        Canvas c = new Canvas(a);
        c.drawBitmap(b, 0.0f, 0.0f, null);
        return a;
    }

    @Override
    public void draw(Canvas canvas) {
        // Drawing ignores bounds and always starts at the canvas origin.
        if(!mHasAvatar) {
            canvas.drawBitmap(sDefaultPin, 0.0f, 0.0f, null);
        } else {
            canvas.drawBitmap(sMask, 0.0f, 0.0f, mAvatarPaint);
        }

        if (mShowName && !TextUtils.isEmpty(mText)) {
            if (mHasAvatar) {
                // The inner shadow is drawn beneath the name only over an avatar.
                canvas.drawBitmap(sInnerShadow, 0.0f, 0.0f, null);
            }

            // Integer division happens before the conversion to float, so a 61px mask gives x =
            // 30.
            float x = sMask.getWidth() / 2;
            // y is the text baseline: 13dp above the bottom over an avatar, 15dp over the default
            // pin.
            float y = sMask.getHeight() - (mHasAvatar ? sWithAvatarBottomTextMarginPx : sWithoutAvatarBottomTextMarginPx);
            canvas.drawText(mText, x, y, mHasAvatar ? sWithAvatarTextPaint : sWithoutAvatarTextPaint);
        }
    }

    public static Bitmap drawMemberAtCenter(Context context, 
                                            Bitmap bitmap, MemberMarkerStyle style, FamilyMember fm) {

        Bitmap result = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        result.setDensity(bitmap.getDensity());

        // No name is drawn. The avatar shows only if Volley returned a cached bitmap synchronously
        // inside the constructor; otherwise the default pin is drawn.
        FamilyMemberDrawable drawable = new FamilyMemberDrawable(context, fm, false);
        Canvas canvas = new Canvas(result);

        canvas.drawBitmap(bitmap, 0f, 0f, null);

        final int dw = drawable.getIntrinsicWidth();
        final int dh = drawable.getIntrinsicHeight();

        // Ratio of the bitmap's density to the screen's. For example, a 320 dpi bitmap on a 480
        // dpi screen gives about 0.667.
        final float density = (float) result.getDensity() / context.getResources().getDisplayMetrics().densityDpi;

        // With a 200x200 result, a 60x80 drawable and a ratio of 1: left = (200-60)/2 = 70 and top
        // = 100-80 = 20, so the pin's bottom edge sits at the vertical centre.
        final float left = 1.f / 2 * (result.getWidth() - dw * density) * 1.f;
        final float top = 1.f / 2 * result.getHeight() * 1.f - dh * density;

        canvas.save();
        canvas.translate(left, top);
        drawable.draw(canvas);
        canvas.restore();

        return result;
    }

    public BitmapDescriptor toBitmapDescriptor() {
        Bitmap bitmap = Bitmap.createBitmap(getIntrinsicWidth(),
                getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        draw(canvas);
        return BitmapDescriptorFactory.fromBitmap(bitmap);
    }

    @Override
    public void setAlpha(int alpha) {
        opacity = alpha;
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        // Have no effect
    }

    @Override
    public int getOpacity() {
        // Always reports translucent, since masked and default pins have transparent areas.
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public int getIntrinsicWidth() {
        // Both intrinsic sizes come from the shared mask, so they need the static setup in the
        // constructor to have run first.
        return sMask.getWidth();
    }

    @Override
    public int getIntrinsicHeight() {
        return sMask.getHeight();
    }

    @Override
    public int getMinimumWidth() {
        return getIntrinsicWidth();
    }

    @Override
    public int getMinimumHeight() {
        return getIntrinsicHeight();
    }
}
