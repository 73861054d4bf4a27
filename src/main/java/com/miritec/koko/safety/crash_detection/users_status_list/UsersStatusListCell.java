/*
 * Builds one row of the crash detection user status list: it shows a member's name, a status line
 * and icon chosen from the status type, and an avatar bitmap built in the background. The cell
 * holds its UserStatusData and hands it to a holder in bindViewHolder, and unbindViewHolder
 * cancels that holder's avatar load. Each holder keeps at most one avatar subscription, which is
 * replaced on every bind. Rows count as equal when their keys, the id plus the header's
 * identifier, match.
 */
package com.miritec.koko.safety.crash_detection.users_status_list;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.miritec.android.shared.utils.AppLog;
import com.miritec.koko.R;
import com.miritec.koko.base_list.model.AbstractListItemWithModel;
import com.miritec.koko.base_list.model.ListItem.ItemKey;
import com.miritec.koko.base_list.model.ListItemWrapper;
import com.miritec.koko.safety.crash_detection.CrashDetectionHeader;
import com.miritec.koko.safety.crash_detection.users_status_list.data.UserStatusData;
import com.miritec.kokocore.utils.AvatarBitmapBuilder;
import com.miritec.kokocore.utils.BitmapRenderer;

import eu.davidea.flexibleadapter.FlexibleAdapter;

import java.util.List;

public class UsersStatusListCell extends AbstractListItemWithModel<UsersStatusListCell.UserStatusViewHolder, CrashDetectionHeader> {

    /**
     * Tag for the avatar error log.
     */
    private static final String TAG = UsersStatusListCell.class.getSimpleName();

    private final ItemKey item;
    private final UserStatusData userStatus;

    public class UserStatusViewHolder extends eu.davidea.viewholders.FlexibleViewHolder {
        @BindView(R.id.image)
        ImageView image;
        @BindView(R.id.name)
        TextView name;
        @BindView(R.id.status)
        TextView status;
        @BindView(R.id.status_icon)
        ImageView statusIcon;
        @BindView(R.id.container)
        FrameLayout container;

        private io.reactivex.disposables.Disposable disposable;

        public UserStatusViewHolder(View view, FlexibleAdapter adapter) {
            super(view, adapter);
            ButterKnife.bind(this, view);
        }

        /**
         * The last name is appended only when non-empty. First "A" with last "" gives "A", first
         * "A" with last "B" gives "A B", and a null last name counts as empty.
         */
        public void bind(UserStatusData data) {
            name.setText(TextUtils.isEmpty(data.getLastName())?
                    data.getFirstName(): data.getFirstName() +" "+data.getLastName());
            UserStatusData.Type type = data.getType();
            // For a null or UNKNOWN type, status text and icon are cleared, and color and
            // foreground are left as they were.
            if (type != null && type != UserStatusData.Type.UNKNOWN) {
                int statusText = 0;
                int statusImageId = 0;
                // Text color is set in each case, but only ON clears the container's foreground.
                // OFF and UNSUPPORTED keep whatever foreground a previous bind of this recycled
                // holder left.
                switch (data.getType()) {
                    case ON:
                        statusText = R.string.crash_detection_on;
                        statusImageId = R.drawable.ic_oval_on;
                        status.setTextColor(status.getResources().getColor(R.color.grey_500));
                        container.setForeground(null);
                        break;
                    case OFF:
                        statusText = R.string.crash_detection_off;
                        statusImageId = R.drawable.ic_pending_approval;
                        status.setTextColor(status.getResources().getColor(R.color.grape_500));
                        break;
                    case UNSUPPORTED:
                        statusText = R.string.unsupported_device;
                        statusImageId = R.drawable.ic_pending_approval;
                        status.setTextColor(status.getResources().getColor(R.color.grape_500));
                        break;
                    case UNKNOWN:
                        break;
                }
                status.setText(statusText);
                statusIcon.setImageResource(statusImageId);
            } else {
                status.setText(null);
                statusIcon.setImageDrawable(null);
            }

            // Build the avatar off the main thread and show it on the main thread
            if (disposable != null) {
                disposable.dispose();
            }
            disposable = new AvatarBitmapBuilder(new BitmapRenderer())
                    .loadAvatar(image.getContext(), data.getAvatarInfo())
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(this::showAvatar, this::logError);
        }

        private void showAvatar(Bitmap bitmap) throws Exception {
            image.setImageBitmap(bitmap);
        }

        private void logError(Throwable throwable) throws Exception {
            AppLog.logError(TAG, throwable.getMessage());
        }

        public void dispose() {
            disposable.dispose();
        }
    }

    public UsersStatusListCell(
            ListItemWrapper<CrashDetectionHeader> header, String id, UserStatusData userStatus) {
        super(header.getItem());
        // ItemKey pairs the row id with the header's identifier, so the same id under two
        // different headers gives two distinct keys.
        item = new ItemKey(id, header.getItem().getKey().getIdentifier());
        this.userStatus = userStatus;
    }

    @Override
    public ItemKey getKey() {
        return item;
    }

    @Override
    public int hashCode() {
        return item != null ? item.hashCode() : 0;
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof UsersStatusListCell) {
            // The comparison ignores userStatus, so a row with the same key but a newer status
            // equals the old row.
            return this.item.equals(((UsersStatusListCell) o).getKey());
        }
        return false;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.crash_detection_users_status_list_cell;
    }

    @Override
    public UserStatusViewHolder createViewHolder(View view, FlexibleAdapter adapter) {
        return new UserStatusViewHolder(view, adapter);
    }

    @Override
    public void bindViewHolder(FlexibleAdapter adapter, UserStatusViewHolder holder, int position, List payloads) {
        // Position and payloads are ignored; the whole row is rebound.
        holder.bind(userStatus);
    }

    @Override
    public void unbindViewHolder(FlexibleAdapter adapter, UserStatusViewHolder holder, int position) {
        // Stops any in-flight avatar load when the row is unbound, so a recycled holder does not
        // receive it later.
        holder.dispose();
    }

}
