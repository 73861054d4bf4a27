/*
 * A section header row for the settings list that FlexibleAdapter can treat as a header. Its key
 * comes from one of three constructors: a fixed id, an id prefix plus a HeaderType name, or any
 * caller-given id. The second part of the key is always null. On bind, the adapter gets a
 * SettingListHeaderHolder for list_header_view, and this item asks it to show the title for its
 * HeaderType. Subclasses can instead drive the holder from a circle stream through
 * subscribeToCircle and unsubscribe.
 */
package com.miritec.koko.settings.home.setting_list;

import com.miritec.koko.R;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.miritec.koko.R2;
import com.miritec.koko.base_list.model.AbstractListItem;
import com.miritec.koko.base_list.model.ListItem;
import com.miritec.model_store.base.localstore.CircleEntity;

import eu.davidea.flexibleadapter.FlexibleAdapter;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

public class SettingListHeader extends AbstractListItem implements eu.davidea.flexibleadapter.items.IHeader {

    /**
     * Stays null after the no-argument and String constructors unless a subclass sets it. It must
     * be set before bindHolder runs, because switching on a null enum in bindTitle throws
     * NullPointerException.
     */
    protected HeaderType headerType;

    protected final ListItem.ItemKey model;

    @Override
    public void bindViewHolder(FlexibleAdapter adapter, RecyclerView.ViewHolder viewHolder, int position, List payloads) {
        SettingListHeaderHolder holder = (SettingListHeaderHolder) viewHolder;
        bindHolder(adapter, holder, position, payloads);
    }

    public RecyclerView.ViewHolder b(View view, FlexibleAdapter adapter) {
        return createViewHolder(view, adapter);
    }

    @Override
    public ListItem.ItemKey getKey() {
        return model;
    }

    public HeaderType getHeaderType() {
        return headerType;
    }

    public SettingListHeader() {
        // Every header made this way gets the same key, so all of them are equal to each other.
        model = new ListItem.ItemKey("SettingListHeader", null);
    }

    /**
     * For example, PROFILE gives the id SettingListHeaderPROFILE, so two headers of the same type
     * compare equal.
     */
    public SettingListHeader(HeaderType headerType) {
        // Identify list headers by ID
        model = new ListItem.ItemKey("SettingListHeader" + headerType.name(), null);
        this.headerType = headerType;
    }

    public SettingListHeader(String id) {
        model = new ListItem.ItemKey(id, null);
    }

    @Override
    public boolean equals(Object o) {
        // Comparison uses the key only, so a circle header and a plain header of the same type are
        // equal.
        if (o instanceof SettingListHeader) {
            SettingListHeader inst = (SettingListHeader) o;
            return getKey().equals(inst.getKey());
        }
        return false;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.list_header_view;
    }

    public SettingListHeaderHolder createViewHolder(View view, FlexibleAdapter adapter) {
        return new SettingListHeaderHolder(view, adapter);
    }

    public void bindHolder(FlexibleAdapter adapter, SettingListHeaderHolder holder, int position, List payloads) {
        // Subclasses that set the title some other way override this method instead.
        holder.bindTitle(headerType);
    }

    public enum HeaderType {
        FREE,
        PLUS,
        DRIVER_PROTECT,
        CIRCLE_DETAILS,
        CIRCLE_MANAGEMENT,
        ADMIN_STATUS,
        FAMILY_SETTINGS,
        UNIVERSAL_SETTINGS,
        PROFILE,
        ACCOUNT_DETAILS,
        ACCOUNT_MANAGEMENT,
        YOUR_LOCATION_SHARING,
        CIRCLE_MEMBER_STATUS,
        LOW_BATTERY_NOTIFICATIONS,
        SAFE_DRIVE_NOTIFICATIONS,
        PLACE_NOTIFICATIONS
    }

    public class SettingListHeaderHolder extends eu.davidea.viewholders.FlexibleViewHolder {

        @BindView(R.id.list_header_text_view)
        TextView textView;

        Context context;

        SettingListHeaderHolder(final View view, FlexibleAdapter adapter) {
            super(view, adapter);
            ButterKnife.bind(this, view);
            context = view.getContext();
        }

        /**
         * The title starts empty, so a type without a case clears any text left in this reused
         * holder from an earlier bind.
         */
        public void bindTitle(HeaderType headerType) {

            String title = "";
            switch (headerType) {
                case FREE:
                    title = context.getString(R.string.my_free_circles);
                    break;
                case PLUS:
                    title = context.getString(R.string.my_plus_circles);
                    break;
                case DRIVER_PROTECT:
                    title = context.getString(R.string.my_driver_protect_circles);
                    break;
                case CIRCLE_DETAILS:
                    title = context.getString(R.string.circle_details);
                    break;
                case CIRCLE_MANAGEMENT:
                    title = context.getString(R.string.circle_management);
                    break;
                case ADMIN_STATUS:
                    title = context.getString(R.string.admin_status);
                    break;
                case UNIVERSAL_SETTINGS:
                    title = context.getString(R.string.universal_settings);
                    break;
                case PROFILE:
                    title = context.getString(R.string.account_settings_header_profile);
                    break;
                case ACCOUNT_DETAILS:
                    title = context.getString(R.string.account_settings_header_details);
                    break;
                case ACCOUNT_MANAGEMENT:
                    title = context.getString(R.string.account_settings_header_management);
                    break;
                case YOUR_LOCATION_SHARING:
                    title = context.getString(R.string.location_sharing_settings_your_location_sharing);
                    break;
                case CIRCLE_MEMBER_STATUS:
                    title = context.getString(R.string.location_sharing_settings_circle_member_status);
                    break;
                case LOW_BATTERY_NOTIFICATIONS:
                    title = context.getString(R.string.account_settings_low_battery_notifications);
                    break;
                case SAFE_DRIVE_NOTIFICATIONS:
                    title = context.getString(R.string.account_settings_safe_drive_notifications);
                    break;
                case PLACE_NOTIFICATIONS:
                    title = context.getString(R.string.account_settings_place_notifications);
                    break;
                // FAMILY_SETTINGS reaches this branch, so a plain header of that type shows an
                // empty title. The circle header instead takes its text from the stream.
                default:
                    break;
            }
            textView.setText(title);
        }

        /**
         * Replaces the current title with the drive_detection text, whatever the header type.
         */
        public void showDriveDetectionTitle() {
            textView.setText(context.getString(R.string.drive_detection));
        }

        /**
         * Holds at most one live circle subscription per holder. subscribeToCircle replaces it and
         * unsubscribe releases it.
         */
        private Disposable disposable;

        public void subscribeToCircle(Observable<CircleEntity> obs) {
            // Disposing the earlier subscription first stops a rebound holder from getting updates
            // from two streams at once.
            if (disposable != null) {
                disposable.dispose();
            }
            // The stream is subscribed on the io scheduler and observed on the main thread, where
            // setText has to run.
            disposable = obs.subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer() {
                        @Override
                        public void accept(Object o) throws Exception {
                            updateTitle((CircleEntity) o);
                        }

                        // Fills the x_family_settings format string with the circle's name; each
                        // new emission replaces the previous text.
                        private void updateTitle(CircleEntity circle) throws Exception {
                            textView.setText(
                                    String.format(context.getString(R.string.x_family_settings),
                                    circle.getName()));
                        }
                    });
        }

        /**
         * Expects subscribeToCircle to have already run on this holder, so that disposable is set.
         */
        public void unsubscribe() {
            disposable.dispose();
        }
    }
    }
