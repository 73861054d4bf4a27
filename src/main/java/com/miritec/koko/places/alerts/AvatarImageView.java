/*
 * ImageView that shows a member's avatar, building the bitmap on the io scheduler and setting it
 * on the main thread. Each load disposes the previous subscription first, so a rebound or recycled
 * view only shows the result of its latest request. Detaching from the window also disposes any
 * pending load.
 */
package com.miritec.koko.places.alerts;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.miritec.android.shared.utils.L360Log;
import com.miritec.kokocore.utils.AvatarBitmapBuilder;
import com.miritec.kokocore.utils.AvatarColors;
import com.miritec.kokocore.utils.BitmapRenderer;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public class AvatarImageView extends ImageView {

    private static final String TAG = "AvatarImageView";

    private Disposable avatarSubscription;

    public AvatarImageView(Context context) {
        super(context);
    }

    public AvatarImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void bindViewModel(final EditAlertsViewModel viewModel, final int position) {
        // The list position is passed on so that the avatar color follows the row index.
        loadAvatar(viewModel.getMemberAvatar(), viewModel.getMemberName(), position);
    }

    public void loadAvatar(String url, String displayName, int position) {
        AvatarBitmapBuilder avatarLoader = new AvatarBitmapBuilder(new BitmapRenderer());

        // Without this, a slower earlier load could finish after a newer one and overwrite its
        // image.
        if (avatarSubscription != null && !avatarSubscription.isDisposed()) {
            avatarSubscription.dispose();
        }

        // A null display name becomes an empty string, and the status is always ACTIVE. Load
        // errors are only logged, and the current image stays in place.
        avatarSubscription =
                avatarLoader.loadAvatar(getContext(),
                        new AvatarBitmapBuilder.AvatarBitmapInfo(url,
                                displayName == null ? "" : displayName,
                                AvatarColors.getColor(position),
                                AvatarBitmapBuilder.AvatarBitmapInfo.AvatarStatus.ACTIVE))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::setBitmap, AvatarImageView::logError);
    }

    private void setBitmap(Bitmap bitmap) throws Exception {
        setImageBitmap(bitmap);
    }

    private static void logError(Throwable throwable) throws Exception {
        L360Log.logError("ContentValues", throwable.getMessage());
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // Keeps a pending load from setting a bitmap after the view has left the window.
        if (avatarSubscription != null && !avatarSubscription.isDisposed()) {
            avatarSubscription.dispose();
        }
    }

}
