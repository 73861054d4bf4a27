/*
 * Shows a member's avatar, rendering it off the main thread and setting it into the bound image
 * view when it is ready. Views are bound each time the view is attached, and any pending render is
 * cancelled on detach or when a new member is set, so only the latest request can reach the image.
 */
package com.miritec.koko.base_ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.miritec.android.shared.utils.L360Log;
import com.miritec.koko.R;
import com.miritec.kokocore.profile_cell.MemberViewModel;
import com.miritec.kokocore.utils.AvatarBitmapBuilder;
import com.miritec.kokocore.utils.AvatarColors;
import com.miritec.kokocore.utils.BitmapRenderer;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public class MapTourAddMemberTopView extends FrameLayout {
    @BindView(R.id.avatar_img)
    ImageView avatarImg;

    private static final String TAG = "MapTourAddMemberTopView";
    Disposable disposable;

    public MapTourAddMemberTopView(Context context) {
        super(context);
    }

    public MapTourAddMemberTopView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }


    @Override
    protected void onAttachedToWindow() {
        // Binding here rather than in a constructor means avatarImg stays null until the first
        // attach.
        super.onAttachedToWindow();
        ButterKnife.bind(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        dispose();
    }

    /**
     * A null model is ignored and leaves any earlier render running. A missing first name becomes
     * an empty string, and the color is chosen from the member's position. Loading subscribes on
     * the io scheduler and delivers on the main thread; failures are logged with their message.
     */
    public void setAvatar(MemberViewModel memberModel) {
        AvatarBitmapBuilder avatarBitmapBuilder = new AvatarBitmapBuilder(new BitmapRenderer());
        if (memberModel != null) {
            dispose();
            disposable = avatarBitmapBuilder.loadAvatar(getContext(), new AvatarBitmapBuilder.AvatarBitmapInfo(memberModel.getMemberId(),
                    (memberModel.getFirstName() != null) ? memberModel.getFirstName() : "",
                    AvatarColors.getColor(memberModel.getPosition()),
                    memberModel.getAvatarStatus()))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(this::showAvatar, MapTourAddMemberTopView::logError);
        }
    }

    private void showAvatar(Bitmap bitmap) throws Exception {
        avatarImg.setImageBitmap(bitmap);
    }

    /**
     * Static, so it needs no view instance; it logs only the message, which may be null.
     */
    private static void logError(Throwable throwable) throws Exception {
        L360Log.logError(TAG, throwable.getMessage());
    }

    /**
     * Skips a disposable that is absent or already disposed, so repeated calls do nothing.
     */
    private void dispose() {
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
    }
}
