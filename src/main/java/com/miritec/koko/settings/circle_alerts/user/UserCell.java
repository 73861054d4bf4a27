/*
 * Row view for one member: it inflates its layout, shows the member's first name, loads an avatar
 * bitmap off the main thread and exposes a switch whose visibility, state and listener the caller
 * controls. setMember may run many times on a reused cell, so each call cancels any avatar load
 * still in flight before starting a new one; detaching from the window cancels it too.
 */
package com.miritec.koko.settings.circle_alerts.user;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.miritec.koko.R;
import com.miritec.koko.R2;
import com.miritec.kokocore.utils.AvatarBitmapBuilder;
import com.miritec.kokocore.utils.AvatarColors;
import com.miritec.kokocore.utils.BitmapRenderer;
import com.miritec.model_store.base.localstore.MemberEntity;

public class UserCell extends FrameLayout
{
    private static final String TAG = UserCell.class.getSimpleName();

    @BindView(R2.id.avatar)
    ImageView avatar;

    @BindView(R2.id.user_name)
    TextView userName;

    @BindView(R2.id.user_alert_setting_switch)
    Switch userAlertSettingSwitch;

    /**
     * Tracks the current avatar load so a newer setMember or a detach can cancel it; null until
     * the first setMember.
     */
    private io.reactivex.disposables.Disposable avatarDisposable;

    public UserCell(Context context)
    {
        super(context);
        initView(R.layout.user_alert_cell);
    }

    public UserCell(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initView(R.layout.user_alert_cell);
    }

    private void initView(int layoutId) {
        //Need to inflate the layout before calling ButterKnife.
        final LayoutInflater layoutInflater =
            (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutInflater.inflate(layoutId, this);
        ButterKnife.bind(this);
    }

    public void setMember(MemberEntity member) {

        final String firstName = member.getFirstName();

        // A null first name goes to the text view as is, while the avatar info gets an empty
        // string instead.
        userName.setText(firstName);

        final AvatarBitmapBuilder avatarBitmapBuilder = new AvatarBitmapBuilder(new BitmapRenderer());

        // Cancelling the previous load keeps an older member's avatar from arriving after this one
        // and overwriting it on a recycled cell.
        if (avatarDisposable != null && !avatarDisposable.isDisposed()) {
            avatarDisposable.dispose();
        }

        // Position picks the avatar color; the bitmap is built on the io scheduler and delivered
        // on the main thread, where views may be touched.
        avatarDisposable = avatarBitmapBuilder.loadAvatar(
            getContext(),
            new AvatarBitmapBuilder.AvatarBitmapInfo(
                member.getAvatar(),
                firstName == null ? "" : firstName,
                AvatarColors.getColor(member.getPosition()),
                AvatarBitmapBuilder.AvatarBitmapInfo.AvatarStatus.ACTIVE
            )
        )
            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
            .subscribe(bitmap -> showAvatar(bitmap),
                (io.reactivex.functions.Consumer<Throwable>) UserCell::logError);
    }

    /**
     * The avatar is made visible only once a bitmap arrives.
     */
    private void showAvatar(Bitmap bitmap) throws Exception {
        avatar.setImageBitmap(bitmap);
        avatar.setVisibility(VISIBLE);
    }

    private static void logError(Throwable e) throws Exception {
        // valueOf keeps a throwable without a message from passing null to Log.e.
        Log.e(TAG, String.valueOf(e.getMessage()));
    }

    @Override
    protected void onAttachedToWindow()
    {
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow()
    {
        super.onDetachedFromWindow();
        // Cancels a pending avatar load so it cannot deliver to a view no longer on screen.
        if (avatarDisposable != null && !avatarDisposable.isDisposed()) {
            avatarDisposable.dispose();
        }

    }

    public void setSwitchVisibility(int visibility) {
        userAlertSettingSwitch.setVisibility(visibility);
    }

    /**
     * setChecked and toggle fire whatever checked-change listener is set at the time, so a caller
     * that does not want it to run must clear it first.
     */
    public void setSwitchToggle(boolean isOn) {
        userAlertSettingSwitch.setChecked(isOn);
    }

    public void toggleSwitch() {
        userAlertSettingSwitch.toggle();
    }

    public void setSwitchListener(CompoundButton.OnCheckedChangeListener listener) {
        userAlertSettingSwitch.setOnCheckedChangeListener(listener);
    }
}
