/*
 * A FrameLayout row that shows one member's first name, a rendered avatar, an admin switch and an
 * admin label. Each constructor inflates the row layout into the view itself and binds the four
 * child views with ButterKnife, so the views can be used as soon as construction finishes.
 * setMember sets the name and starts an avatar load on an IO thread, then delivers the bitmap on
 * the main thread. The single subscription field holds that load, so a later setMember call or
 * detaching from the window cancels the earlier load. The other setters only pass values to the
 * switch or the label view, so the owning list decides what is shown.
 */
package com.miritec.koko.settings.circle_modifier.admin_status.admin_status_list;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.miritec.koko.R;
import com.miritec.kokocore.utils.AvatarBitmapBuilder;
import com.miritec.kokocore.utils.AvatarColors;
import com.miritec.kokocore.utils.BitmapRenderer;
import com.miritec.model_store.base.localstore.MemberEntity;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

/**
 * The cell to represent a Member
 */
public class AdminStatusCell extends FrameLayout {

    /**
     * Used as the log tag in logError.
     */
    private static final String TAG = AdminStatusCell.class.getSimpleName();

    // UI Components
    @BindView(R.id.name) protected TextView tvName;
    @BindView(R.id.avatar) protected ImageView avatar;
    @BindView(R.id.status_switch) protected Switch statusSwitch;
    @BindView(R.id.status_view) protected View statusView;

    // App Utils
    protected Context context;
    /**
     * Holds the avatar load started by the latest setMember call. It is null until the first call,
     * and it is disposed before being replaced and when the view is detached.
     */
    private Disposable subscription;

    public AdminStatusCell(final Context context) {
        super(context);
        this.context = context;
        // Inflation and binding happen in the constructor because setMember and the setters use
        // the bound views without null checks.
        inflateLayout(R.layout.admin_status_member_cell);
    }

    public AdminStatusCell(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        inflateLayout(R.layout.admin_status_member_cell);
    }

    /**
     * Inflates cell layout
     *
     * @param layout Layout resource id
     */
    private void inflateLayout(int layout) {
        LayoutInflater inflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(layout, this);

        // Binding must come after inflation, because the bound ids exist only in the layout just
        // inflated into this view.
        ButterKnife.bind(this);

        // Initially set the name TextView color
        int firstNameTextViewColor = ContextCompat.getColor(getContext(),
                R.color.grey_900);
        tvName.setTextColor(firstNameTextViewColor);
    }

    /**
     * Set the listener for the switch in this cell.
     *
     * @param listener The listener.
     */
    public void setCheckedChangedListener(CompoundButton.OnCheckedChangeListener listener) {
        statusSwitch.setOnCheckedChangeListener(listener);
    }

    public void setMember(final MemberEntity memberEntity) {
        // Set Member Name
        String memberFirstName = memberEntity.getFirstName();
        tvName.setText(memberFirstName);

        // Load Avatar
        String memberAvatarUrl = memberEntity.getAvatar();
        // A null first name becomes an empty string, so the avatar builder always gets a non-null
        // initial text. The name TextView above still receives the raw value.
        String memberInitial = memberFirstName == null ? "" : memberFirstName;
        int color = AvatarColors.getColor(memberEntity.getPosition());
        // Cancel any pending load first. Otherwise a recycled cell could show the previous
        // member's avatar when that older load finishes later.
        if (subscription != null && !subscription.isDisposed()) {
            subscription.dispose();
        }
        AvatarBitmapBuilder builder = new AvatarBitmapBuilder(new BitmapRenderer());
        // The load runs on the IO scheduler and is observed on the main thread, because ImageView
        // may only be changed from the UI thread. Errors are logged and not rethrown, so a failed
        // load leaves the avatar view unchanged.
        subscription = builder.loadAvatar(getContext(), new AvatarBitmapBuilder.AvatarBitmapInfo(memberAvatarUrl, memberInitial, color, AvatarBitmapBuilder.AvatarBitmapInfo.AvatarStatus.ACTIVE))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(bitmap -> showAvatar(bitmap), e -> logError(e));
    }

    private void showAvatar(Bitmap bitmap) throws Exception {
        avatar.setImageBitmap(bitmap);
        // The view is made visible here, only after a bitmap has arrived.
        avatar.setVisibility(VISIBLE);
    }

    private static void logError(Throwable t) throws Exception {
        // String.valueOf turns a null message into the text "null", so Log.e always gets a
        // non-null string.
        Log.e(TAG, String.valueOf(t.getMessage()));
    }

    public void setSwitchListener(CompoundButton.OnCheckedChangeListener listener) {
        statusSwitch.setOnCheckedChangeListener(listener);
    }

    public void setChecked(boolean isCheck) {
        statusSwitch.setChecked(isCheck);
    }

    public void setSwitchVisibility(int visibility) {
        statusSwitch.setVisibility(visibility);
    }

    public void setAdminLabelVisibility(int visibility) {
        statusView.setVisibility(visibility);
    }

    public void setSwitchEnabled(boolean isEnabled) {
        statusSwitch.setEnabled(isEnabled);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Detaching ends the avatar load, so its callback cannot touch this view after the view
        // has left the window.
        if (subscription != null && !subscription.isDisposed()) {
            subscription.dispose();
        }
    }
}
