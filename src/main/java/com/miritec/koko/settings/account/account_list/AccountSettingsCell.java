/*
 * Custom row view for the account settings list, which inflates a layout with an avatar image and
 * a name label into itself. A row shows either a string resource or a member. For a member, it
 * sets the first name and starts loading an avatar bitmap on the IO scheduler, then shows the
 * bitmap on the main thread when it is ready. The one avatar subscription is disposed before each
 * new load and when the view leaves the window, so a finished load does not update a detached
 * view.
 */
package com.miritec.koko.settings.account.account_list;

import com.miritec.koko.R;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.miritec.koko.R2;
import com.miritec.kokocore.utils.AvatarBitmapBuilder;
import com.miritec.kokocore.utils.AvatarColors;
import com.miritec.kokocore.utils.BitmapRenderer;
import com.miritec.kokocore.utils.KokoViewHelper;
import com.miritec.model_store.base.localstore.MemberEntity;

import io.reactivex.disposables.Disposable;

public class AccountSettingsCell extends FrameLayout {

    private static final String TAG = AccountSettingsCell.class.getSimpleName();

    @BindView(R.id.avatar)
    protected ImageView avatar;

    @BindView(R.id.setting_name)
    protected TextView settingName;

    /**
     * Kept from the constructor; inflation and the color lookup use getContext instead.
     */
    protected Context context;

    /**
     * The avatar load in progress, if any; replaced on each setName(MemberEntity) call.
     */
    private Disposable avatarDisposable;

    public AccountSettingsCell(Context context) {
        super(context);
        this.context = context;
        inflateLayout(R.layout.account_setting_cell);
    }

    public AccountSettingsCell(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        inflateLayout(R.layout.account_setting_cell);
    }

    private void inflateLayout(int layoutId) {
        LayoutInflater li = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflates with this view as the parent and attaches the result, so the layout's views
        // become children of this FrameLayout before ButterKnife binds them.
        li.inflate(layoutId, this);
        ButterKnife.bind(this);

        int baseTextColor = ContextCompat.getColor(getContext(), R.color.grey_900);
        settingName.setTextColor(baseTextColor);
        // The avatar stays hidden until a bitmap arrives; rows set from a string resource never
        // reveal it.
        avatar.setVisibility(GONE);
        KokoViewHelper.setupView(this);
    }

    public void setName(int settingNameId) {
        settingName.setText(settingNameId);
    }

    public void setName(MemberEntity member) {
        String name = member.getFirstName();
        settingName.setText(name);
        AvatarBitmapBuilder avatarBitmapBuilder = new AvatarBitmapBuilder(new BitmapRenderer());
        // A null first name becomes an empty string in the avatar info, and the color is picked
        // from the member's position.
        AvatarBitmapBuilder.AvatarBitmapInfo avatarBitmapInfo = new AvatarBitmapBuilder.AvatarBitmapInfo(member.getAvatar(), name == null ? "" : name, AvatarColors.getColor(member.getPosition()), AvatarBitmapBuilder.AvatarBitmapInfo.AvatarStatus.ACTIVE);
        // Cancels any earlier load first, so a slower earlier request cannot overwrite the avatar
        // of the member now shown.
        if (avatarDisposable != null && !avatarDisposable.isDisposed()) {
            avatarDisposable.dispose();
        }
        avatarDisposable = avatarBitmapBuilder.loadAvatar(getContext(), avatarBitmapInfo).subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(bitmap -> {
                    setAvatarBitmap(bitmap);
                }, e -> logError(e));
    }

    private void setAvatarBitmap(Bitmap bitmap) throws Exception {
        // Runs on the main thread because of observeOn, as view updates require.
        avatar.setImageBitmap(bitmap);
        avatar.setVisibility(VISIBLE);
    }

    private static void logError(Throwable e) throws Exception {
        // Failures are only logged; the avatar view is left as it was.
        Log.e(TAG, e.getMessage(), e);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Disposing here stops the load from touching the view after it leaves the window.
        if (avatarDisposable != null && !avatarDisposable.isDisposed()) {
            avatarDisposable.dispose();
        }
    }
}
