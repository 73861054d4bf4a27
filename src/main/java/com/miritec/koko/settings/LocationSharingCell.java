/*
 * A settings row that shows one member's avatar, first name, a sharing on/off label and a switch.
 * Each constructor inflates the row layout into the cell and binds its child views before anything
 * else touches them. setMember sets the name at once and starts an avatar load off the main
 * thread, and the bitmap is shown when it arrives. The pending load is kept in one field: it is
 * cancelled when a new member is set and when the cell leaves the window. Callers drive the switch
 * state, its listener, its visibility and the status text.
 */
package com.miritec.koko.settings;

import com.miritec.koko.R;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.miritec.android.shared.utils.L360Log;
import com.miritec.koko.R2;
import com.miritec.kokocore.utils.AvatarBitmapBuilder;
import com.miritec.kokocore.utils.AvatarColors;
import com.miritec.kokocore.utils.BitmapRenderer;
import com.miritec.model_store.base.localstore.MemberEntity;

import io.reactivex.disposables.Disposable;

public class LocationSharingCell extends FrameLayout {
    private static final String TAG = "LocationSharingCell";
    protected Context context;
    @BindView(R.id.avatar)
    protected ImageView avatar;
    @BindView(R.id.name)
    protected TextView name;
    @BindView(R.id.status)
    protected TextView status;
    @BindView(R.id.sharing_switch)
    protected Switch sharingSwitch;
    /**
     * Subscription of the latest avatar load. Cancelling it before a new load stops an older,
     * slower load from replacing the newer member's avatar.
     */
    private Disposable disposable;

    public LocationSharingCell(final Context context) {
        super(context);
        this.context = context;
        inflateLayout(R.layout.location_sharing_cell);
    }

    public LocationSharingCell(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        inflateLayout(R.layout.location_sharing_cell);
    }

    private void inflateLayout(int layout) {
        final LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(layout, this);
        ButterKnife.bind(this);
        int fgColor = androidx.core.content.ContextCompat.getColor(getContext(), R.color.grey_900);
        name.setTextColor(fgColor);
    }

    /**
     * The avatar is built on the io scheduler and delivered on the main thread, because the
     * ImageView may only be changed from the UI thread. A null first name is passed to the avatar
     * builder as "". The avatar colour is chosen from the member's position.
     */
    public void setMember(MemberEntity member) {
        String firstName = member.getFirstName();
        name.setText(firstName);
        AvatarBitmapBuilder avatarBitmapBuilder = new AvatarBitmapBuilder(new BitmapRenderer());
        // Drop any load still running for a previous member before starting this one.
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
        disposable = avatarBitmapBuilder.loadAvatar(getContext(), new AvatarBitmapBuilder.AvatarBitmapInfo(member.getAvatar(), firstName != null ? firstName : "", AvatarColors.getColor(member.getPosition()), AvatarBitmapBuilder.AvatarBitmapInfo.AvatarStatus.ACTIVE))
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(LocationSharingCell.this::showAvatar, LocationSharingCell::logError);
    }

    /**
     * The avatar only becomes visible once a bitmap has been delivered. If a load fails, the image
     * view keeps whatever it showed before.
     */
    private void showAvatar(Bitmap bitmap) throws Exception {
        avatar.setImageBitmap(bitmap);
        avatar.setVisibility(VISIBLE);
    }

    /**
     * Only the throwable's message is logged. The avatar is left unchanged.
     */
    private static void logError(Throwable throwable) throws Exception {
        L360Log.logError(TAG, throwable.getMessage());
    }

    public void setChecked(boolean isChecked) {
        sharingSwitch.setChecked(isChecked);
    }

    public void setSwitchListener(CompoundButton.OnCheckedChangeListener onCheckedChangeListener) {
        sharingSwitch.setOnCheckedChangeListener(onCheckedChangeListener);
    }

    public void setSwitchVisibility(int visibility) {
        sharingSwitch.setVisibility(visibility);
    }

    /**
     * Either value makes the status label visible, so calling this once shows the label for good.
     */
    public void setStatus(boolean isSharing) {
        if (isSharing) {
            status.setText(context.getString(R.string.location_sharing_setting_on));
        } else {
            status.setText(context.getString(R.string.location_sharing_setting_off));
        }
        status.setVisibility(VISIBLE);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
    }
}
