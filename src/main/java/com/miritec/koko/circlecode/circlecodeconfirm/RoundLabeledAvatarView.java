/*
 * Shows a round avatar image with a name label. bind sets the name at once and starts an
 * asynchronous load that builds the avatar bitmap on the IO scheduler and sets it on the main
 * thread. Load errors are only logged, and the pending load is disposed when the view is detached.
 */
package com.miritec.koko.circlecode.circlecodeconfirm;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.miritec.android.shared.utils.L360Log;
import com.miritec.koko.R;
import com.miritec.kokocore.utils.AvatarBitmapBuilder;
import com.miritec.kokocore.utils.AvatarColors;
import com.miritec.kokocore.utils.BitmapRenderer;
import com.miritec.utils360.error_handling.Preconditions;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public class RoundLabeledAvatarView extends FrameLayout {

    @BindView(R.id.avatar_image)
    ImageView avatarImageView;

    @BindView(R.id.name_text)
    TextView nameView;

    /**
     * The latest avatar load, disposed in onDetachedFromWindow if it is still running.
     */
    private Disposable disposable;

    public static final String TAG = RoundLabeledAvatarView.class.getSimpleName();

    /**
     * Only attribute-set constructors are provided. Both inflate and bind through the
     * three-argument form.
     */
    public RoundLabeledAvatarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundLabeledAvatarView(Context context, AttributeSet attrs,
                                  int defStyle) {
        super(context, attrs, defStyle);
        inflateLayout();
        ButterKnife.bind(this);
    }

    private void inflateLayout() {
        // The inflate call attaches the layout to this view, so its children exist before
        // ButterKnife.bind runs in the constructor.
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context
                .LAYOUT_INFLATER_SERVICE);

        // set view
        inflater.inflate(R.layout.koko_round_labeled_avatar_view, this, true);
    }


    public void bind(String name, String avatarUrl, int colorIndex) {
        // Fails fast if binding did not find the two views.
        Preconditions.checkNotNull(nameView);
        Preconditions.checkNotNull(avatarImageView);
        nameView.setText(name);
        loadAvatar(avatarUrl, name, colorIndex);
    }

    /**
     * A null name is passed to the builder as an empty string. colorIndex picks the color through
     * AvatarColors; CircleCodeConfirmView passes 0 for its first slot.
     */
    private void loadAvatar(String avatarUrl, String name, int colorIndex) {
        AvatarBitmapBuilder avatarBitmapBuilder = new AvatarBitmapBuilder(new BitmapRenderer());
        AvatarBitmapBuilder.AvatarBitmapInfo avatarBitmapInfo = new AvatarBitmapBuilder
                .AvatarBitmapInfo(avatarUrl, (name != null ? name : ""), AvatarColors.getColor
                (colorIndex), AvatarBitmapBuilder.AvatarBitmapInfo.AvatarStatus.ACTIVE);

        // The work runs on the IO scheduler and results arrive on the main thread, where
        // showAvatar sets the ImageView.
        disposable = avatarBitmapBuilder.loadAvatar(getContext(), avatarBitmapInfo)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::showAvatar, RoundLabeledAvatarView::logError);

    }

    private void showAvatar(Bitmap roundedBitmap) throws Exception {
        avatarImageView.setImageBitmap(roundedBitmap);
    }

    /**
     * Logs only the throwable's message under TAG, and the image view is left unchanged.
     */
    private static void logError(Throwable throwable) throws Exception {
        L360Log.logError(TAG, throwable.getMessage());
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Cancels an unfinished load so that its result is not delivered to a detached view.
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
    }
}
