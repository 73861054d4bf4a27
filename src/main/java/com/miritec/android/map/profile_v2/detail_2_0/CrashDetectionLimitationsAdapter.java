/*
 * RecyclerView adapter showing a static list of crash-detection limitations. The list is built
 * once when the adapter is created and never changes, so the item count stays fixed. Each row
 * inflates the same cell layout, and a view holder binds its icon, title and detail from the item
 * at that position. Resource ids, not strings, are stored in the items and resolved when a row is
 * bound.
 */
package com.miritec.android.map.profile_v2.detail_2_0;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.belroria.android.friendlocator.R;

import java.util.ArrayList;
import java.util.List;

public class CrashDetectionLimitationsAdapter extends RecyclerView.Adapter<CrashDetectionLimitationsAdapter.LimitationsViewHolder> {
    /**
     * Each adapter gets its own new list from buildLimitations, and its order is the display
     * order.
     */
    private List<LimitationItem> limitations = LimitationItem.buildLimitations();

    CrashDetectionLimitationsAdapter() {
    }

    @Override
    public LimitationsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(LimitationsViewHolder holder, int position) {
        bindLimitation(holder, position);
    }

    @Override
    public int getItemCount() {
        // With the current builder this is always ten.
        return limitations.size();
    }

    public LimitationsViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        // viewType is ignored because there is only one row layout. attachToRoot is false because
        // RecyclerView attaches rows itself.
        return new LimitationsViewHolder(
                LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.crash_detection_limitation_cell, parent, false)
        );
    }

    /**
     * position indexes straight into the list, so it must lie between 0 and getItemCount minus
     * one. setText receives string resource ids.
     */
    public void bindLimitation(LimitationsViewHolder holder, int position) {
        LimitationItem item = limitations.get(position);

        holder.iconImageView.setImageResource(item.getIconRes());
        holder.titleTextView.setText(item.getTitleRes());
        holder.detailsTextView.setText(item.getDetailRes());
    }

    /**
     * Binds its three views in the constructor, so they are ready as soon as the holder exists.
     */
    static class LimitationsViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.icon_imageView)
        ImageView iconImageView;
        @BindView(R.id.tile_textView)
        TextView titleTextView;
        @BindView(R.id.details_textView)
        TextView detailsTextView;

        LimitationsViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    /**
     * Immutable triple of drawable and string resource ids for one row.
     */
    static class LimitationItem {
        private int iconRes;
        private int titleRes;
        private int detailRes;

        public int getIconRes() {
            return iconRes;
        }

        public int getTitleRes() {
            return titleRes;
        }

        public int getDetailRes() {
            return detailRes;
        }

        LimitationItem(int iconRes, int titleRes, int detailRes) {
            this.iconRes = iconRes;
            this.titleRes = titleRes;
            this.detailRes = detailRes;
        }

        /**
         * Returns a new list on each call with ten entries in fixed order. To add a row, append an
         * item here, and the count and binding follow from it.
         */
        static List<LimitationItem> buildLimitations() {
            List<LimitationItem> limitations = new ArrayList<>();

            limitations.add(new LimitationItem(
                            R.drawable.ic_directions_car,
                            R.string.car_speed_title,
                            R.string.car_speed_detail
                    )
            );

            limitations.add(new LimitationItem(
                            R.drawable.ic_pin_profile,
                            R.string.car_distance_title,
                            R.string.car_distance_detail
                    )
            );

            limitations.add(new LimitationItem(
                            R.drawable.ic_baseline_battery_20_24_px,
                            R.string.low_battery_percent_title,
                            R.string.low_battery_percent_detail
                    )
            );

            limitations.add(new LimitationItem(
                            R.drawable.ic_baseline_network_wifi_24_px,
                            R.string.good_signal_title,
                            R.string.good_signal_detail)
            );

            limitations.add(new LimitationItem(
                    R.drawable.ic_baseline_battery_alert_24_px,
                    R.string.powersaver_mode_title,
                    R.string.powersaver_mode_detail
                    )
            );

            limitations.add(new LimitationItem(
                            R.drawable.ic_baseline_place_24_px,
                            R.string.location_enabled_title,
                            R.string.location_enabled_detail
                    )
            );

            limitations.add(new LimitationItem(
                            R.drawable.ic_baseline_person_pin_24_px,
                            R.string.driver_protect_account_title,
                            R.string.driver_protect_account_detail
                    )
            );

            limitations.add(new LimitationItem(
                    R.drawable.ic_group_8,
                    R.string.complete_stop_title,
                    R.string.complete_stop_detail
                    )
            );

            limitations.add(new LimitationItem(
                    R.drawable.ic_baseline_mobile_friendly_24_px,
                    R.string.supported_device_title,
                    R.string.supported_device_detail
                    )
            );

            limitations.add(new LimitationItem(
                            R.drawable.ic_baseline_report_24_px,
                            R.string.unexpected_instances_title,
                            R.string.unexpected_instances_detail
                    )
            );

            return limitations;
        }
    }
}
