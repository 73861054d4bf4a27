/*
 * Shows a group as a row of overlapping round avatars. setAvatars rebuilds the row. Each member
 * shown gets an ImageView with a colored initial placeholder, and a group of seven or more shows
 * five avatars plus a grey "+N" bubble. A member with a URL also starts an Rx load on the io
 * scheduler that swaps in the real bitmap on the main thread. These loads are held in a
 * CompositeDisposable, which is cleared on each rebuild and when the view is detached. Each bitmap
 * passes through cropToCircle, which pads it with a white ring borderWidth wide.
 */
package com.miritec.kokocore.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.miritec.android.shared.utils.AppLog;
import com.miritec.kokocore.R;
import com.miritec.kokocore.utils.AvatarBitmapBuilder.AvatarBitmapInfo;

import java.util.List;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public class HorizontalGroupAvatarView extends LinearLayout {

    private static final String TAG = HorizontalGroupAvatarView.class.getSimpleName();
    private final int overlapMargin;
    private final int avatarSize;
    private final int minTextSize;
    private final int maxTextSize;
    private final int borderWidth;
    private final int totalSize;
    private final Rect bounds;
    /**
     * Holds only the most recently started load; every load is also added to subscriptions.
     */
    private Disposable subscription;
    private final CompositeDisposable subscriptions = new CompositeDisposable();

    public HorizontalGroupAvatarView(Context context) {
        this(context, null);
    }

    public HorizontalGroupAvatarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HorizontalGroupAvatarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(HORIZONTAL);
        // A negative 8dp margin pulls the next avatar left so the avatars overlap; at density 2.0
        // this is -16px.
        overlapMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, -8, getResources().getDisplayMetrics());
        avatarSize = getContext().getResources().getDimensionPixelSize(R.dimen.horiz_group_avatar_size);
        minTextSize = getContext().getResources().getDimensionPixelSize(R.dimen.profile_name_group_min_text_size);
        maxTextSize = getContext().getResources().getDimensionPixelSize(R.dimen.profile_name_group_max_text_size);
        borderWidth = getContext().getResources().getDimensionPixelSize(R.dimen.horiz_group_avatar_border_width);
        // Each output bitmap is the avatar plus a border on both sides; for example, a 40px avatar
        // with a 2px border gives 44px.
        totalSize = avatarSize + (2 * borderWidth);
        // The inner area where the avatar image is drawn, leaving a white ring borderWidth wide on
        // every side; with the numbers above it spans 2 to 42.
        bounds = new Rect(borderWidth, borderWidth, totalSize - borderWidth, totalSize - borderWidth);
    }

    public void setAvatars(List<AvatarBitmapInfo> avatars) {
        // Clearing disposes pending loads first, so a late result cannot set a bitmap on a removed
        // view.
        removeAllViews();
        subscriptions.clear();

        // Six or fewer avatars are all shown, and the last one has no overlap margin. Seven or
        // more show the first five plus a counter; for example, 12 members give five avatars and
        // "+7".
        if (avatars.size() <= 6) {
            for (int i = 0; i < avatars.size(); i++) {
                AvatarBitmapInfo info = avatars.get(i);
                addView(createAvatarView(info, i == avatars.size() - 1, AvatarColors.getColor(i)));
            }
        } else {
            for (int i = 0; i < 5; i++) {
                addView(createAvatarView(avatars.get(i), false, AvatarColors.getColor(i)));
            }

            ImageView extraAvatar = new ImageView(getContext());
            extraAvatar.setLayoutParams(new LinearLayout.LayoutParams(avatarSize, avatarSize));
            int numExtra = avatars.size() - 5;
            // Caps the counter at two digits, so the widest label is "+99".
            if (numExtra > 99) {
                numExtra = 99;
            }
            String text =  "+" + numExtra;
            // The counter is drawn on grey_700 instead of a palette color. It is added last, so it
            // gets no overlap margin.
            extraAvatar.setImageBitmap(cropToCircle(renderInitials(text, getContext().getResources().getColor(R.color.grey_700))));
            addView(extraAvatar);
        }

    }

    private ImageView createAvatarView(AvatarBitmapInfo info, boolean isLast, final int backgroundColor) {
        ImageView avatar = new ImageView(getContext());
        LayoutParams layoutParams = new LayoutParams(avatarSize, avatarSize);
        if (!isLast) {
            layoutParams.rightMargin = overlapMargin;
        }
        avatar.setLayoutParams(layoutParams);
        // The placeholder shows the first character of the name. An empty name makes substring
        // throw StringIndexOutOfBoundsException.
        avatar.setImageBitmap(cropToCircle(renderInitials(info.getName().substring(0, 1), backgroundColor)));
        // Only members with a non-empty URL start a load; the others keep their initial
        // placeholder.
        if (!TextUtils.isEmpty(info.getUrl())) {
            subscription = new AvatarBitmapBuilder(new BitmapRenderer())
                    .loadAvatar(getContext()
                            , info)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(bitmap -> setAvatarBitmap(avatar, bitmap), e -> logError(e));
            subscriptions.add(subscription);
        }
        return avatar;
    }

    private void setAvatarBitmap(ImageView avatar, Bitmap bitmap) throws Exception {
        avatar.setImageBitmap(cropToCircle(bitmap));
    }

    private static void logError(Throwable throwable) throws Exception {
        AppLog.logError(TAG, throwable.getMessage());
    }

    private Bitmap renderInitials(String initials, int backgroundColor) {
        BitmapRenderer renderer = new BitmapRenderer();
        // isRtl is always true here. The text is drawn at avatarSize and passed through
        // transformBitmap before cropToCircle adds the border.
        return renderer.transformBitmap(renderer.createTextBitmap(initials, minTextSize, maxTextSize, avatarSize, backgroundColor, true));
    }

    private Bitmap cropToCircle(Bitmap bitmap) {
        // The radius is half the padded size, so the white circle fills the whole output square.
        int radius = totalSize / 2;
        Bitmap output = Bitmap.createBitmap(totalSize, totalSize, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint();
        paint.setColor(getContext().getResources().getColor(R.color.white));
        paint.setAntiAlias(true);
        canvas.drawCircle(radius, radius, radius, paint);
        // Scales the source into bounds whatever its size, so a loaded image of any dimensions
        // fits the inner area.
        canvas.drawBitmap(bitmap, null, bounds, null);
        return output;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        subscriptions.clear();
        if (subscription != null && !subscription.isDisposed()) {
            subscription.dispose();
        }
    }
}
