/*
 * Feeds a RecyclerView that shows an image header, then a text header, then one row per family
 * member with a switch for low-battery alerts. Members and their alert settings are kept as two
 * parallel lists of equal length, matched by index. Flipping a row's switch writes the new value
 * into that member's AlertSettings object and reports it, with the member's list index, to the
 * OnAlertChangeListener. updateItems replaces both lists together and redraws every row.
 */
package com.miritec.android.battery;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belroria.android.friendlocator.R;
import com.miritec.android.core.models.gson.FamilyMember;
import com.miritec.android.core.models.gson.MemberAlerts;
import com.miritec.android.shared.views.StatusAvatarView;
import com.miritec.utils360.error_handling.Preconditions;

import java.util.ArrayList;
import java.util.List;

public class BatteryAlertsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    /**
     * Adapter-owned copies of the caller's lists, where entry i of familyMembers pairs with entry
     * i of alertSettings. Only the list references are copied, so the AlertSettings objects are
     * shared with the caller and switch changes mutate them in place.
     */
    private List<FamilyMember> familyMembers = new ArrayList<FamilyMember>();
    private List<MemberAlerts.AlertSettings> alertSettings = new ArrayList<MemberAlerts.AlertSettings>();
    private OnAlertChangeListener listener;

    /**
     * Throws IllegalArgumentException, through updateItems, when the two lists differ in size.
     */
    public BatteryAlertsAdapter(Context context, List<FamilyMember> familyMembers, List<MemberAlerts.AlertSettings> alertSettings, OnAlertChangeListener listener) throws IllegalArgumentException {
        this.context = context;
        this.listener = listener;
        updateItems(familyMembers, alertSettings);
    }

    /**
     * A null list counts as empty, so a null list paired with an empty one is accepted. The size
     * check runs before either list is cleared, so a mismatch leaves the current contents and
     * display untouched. Elements are copied into the adapter's own lists, so later adds or
     * removes on the caller's lists are not seen until this is called again.
     */
    public void updateItems(List<FamilyMember> members, List<MemberAlerts.AlertSettings> alerts) {
        if ((members == null ? 0 : members.size()) != (alerts == null ? 0 : alerts.size())) {
            throw new IllegalArgumentException("familyMember and alertSettings must be the same size");
        }

        this.familyMembers.clear();
        if (members != null) {
            this.familyMembers.addAll(members);
        }

        this.alertSettings.clear();
        if (alerts != null) {
            this.alertSettings.addAll(alerts);
        }

        // A full refresh is used because the header count changes between 1 and 2 along with the
        // rows.
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // Any unknown view type falls through to the member row layout.
        switch (viewType) {
            case TYPE_HEADER_IMAGE:
                return createImageHeaderViewHolder(inflater, parent);
            case TYPE_HEADER_TEXT:
                return createTextHeaderViewHolder(inflater, parent);
            case TYPE_ITEM:
            default:
                return createItemViewHolder(inflater, parent);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        switch (getItemViewType(position)) {
            case TYPE_HEADER_IMAGE:
                // Nothing to bind for the image header
                break;
            case TYPE_HEADER_TEXT:
                TextHeaderViewHolder textHeaderHolder = (TextHeaderViewHolder)holder;
                textHeaderHolder.setTitle(R.string.get_low_battery_alerts_for_caps);
                break;
            case TYPE_ITEM:
            default:
                // Converts the adapter position to a list index by skipping the two headers:
                // position 2 maps to index 0, and position 5 maps to index 3.
                int adapterPosition = position - (TOTAL_HEADER_COUNT + TOTAL_FOOTER_COUNT);
                // Checks that the computed index lands inside both parallel lists before either is
                // read.
                Preconditions.assertTrue(adapterPosition >= 0);
                Preconditions.assertTrue(adapterPosition < familyMembers.size());
                Preconditions.assertTrue(adapterPosition < alertSettings.size());
                FamilyMember familyMember = familyMembers.get(adapterPosition);
                final MemberAlerts.AlertSettings alertSetting = alertSettings.get(adapterPosition);
                ItemViewHolder itemHolder = (ItemViewHolder)holder;
                itemHolder.bind(familyMember, adapterPosition, alertSetting);
                break;
        }
    }

    @Override
    public int getItemCount() {
        // With no members only the image header is shown, so the count is 1 and position 1 never
        // exists. With 3 members the count is 2 + 3 = 5.
        int headerCount = familyMembers.size() > 0 ? 2 /* Image header + text header */ : 1 /* Image header only */;
        return headerCount + familyMembers.size();
    }

    /**
     * Fixed offset used by onBindViewHolder. It assumes both headers are present, which holds
     * whenever any member row exists.
     */
    private static final int TOTAL_HEADER_COUNT = 2;
    private static final int TOTAL_FOOTER_COUNT = 0;

    private ImageHeaderViewHolder createImageHeaderViewHolder(LayoutInflater inflater, ViewGroup parent) {
        View v = inflater.inflate(R.layout.battery_alerts_image_header, parent, false);
        return new ImageHeaderViewHolder(v);
    }

    private TextHeaderViewHolder createTextHeaderViewHolder(LayoutInflater inflater, ViewGroup parent) {
        View v = inflater.inflate(R.layout.checkin_with_places_text_header, parent, false);
        return new TextHeaderViewHolder(v);
    }

    private ItemViewHolder createItemViewHolder(LayoutInflater inflater, ViewGroup parent) {
        View v = inflater.inflate(R.layout.battery_alerts_item, parent, false);
        return new ItemViewHolder(v);
    }

    private static final int TYPE_HEADER_IMAGE = 0;
    private static final int TYPE_HEADER_TEXT = 1;
    private static final int TYPE_ITEM = 2;

    /**
     * The type depends on position alone: 0 is the image header, 1 is the text header, and every
     * later position is a member row.
     */
    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return TYPE_HEADER_IMAGE;
        } else if (1 == position) {
            return TYPE_HEADER_TEXT;
        } else {
            return TYPE_ITEM;
        }
    }

    private static class ImageHeaderViewHolder extends RecyclerView.ViewHolder {
        public ImageHeaderViewHolder(View itemView) {
            super(itemView);
        }
    }

    private static class TextHeaderViewHolder extends RecyclerView.ViewHolder {
        private final TextView textView;

        public TextHeaderViewHolder(View view) {
            super(view);
            // The root view of the inflated layout must itself be a TextView, because it is cast
            // directly.
            this.textView = (TextView) view;
        }

        private void setTitle(int title) {
            textView.setText(title);
        }
    }

    /**
     * Non-static so that the switch callback can reach the adapter's listener.
     */
    private class ItemViewHolder extends RecyclerView.ViewHolder {
        private final StatusAvatarView avatar;
        private final TextView nameText;
        private final CompoundButton alertSwitch;

        public ItemViewHolder(View itemView) {
            super(itemView);
            avatar = (StatusAvatarView)itemView.findViewById(R.id.status_avatar_member);
            nameText = (TextView)itemView.findViewById(R.id.text_name);
            alertSwitch = (CompoundButton)itemView.findViewById(R.id.switch_alert);
        }

        private void bind(FamilyMember familyMember, final int position, final MemberAlerts.AlertSettings alertSetting) {
            avatar.setFamilyMember(familyMember);
            nameText.setText(familyMember.getFirstName());
            // The old listener is detached before setChecked. Otherwise, restoring a recycled
            // row's state would fire a change for the member it showed before.
            alertSwitch.setOnCheckedChangeListener(null);
            alertSwitch.setChecked(alertSetting.lowBattery);
            // position is captured as the list index, not the adapter position. alertSetting is
            // the shared object, so the listener receives it already updated.
            alertSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // With no listener the switch still toggles on screen, but the setting object
                    // is left unchanged.
                    if (listener != null) {
                        alertSetting.lowBattery = isChecked;
                        listener.onAlertChanged(alertSetting, position);
                    }
                }
            });
        }
    }

    public interface OnAlertChangeListener {
        void onAlertChanged(MemberAlerts.AlertSettings alertSettings, int position);
    }
}
