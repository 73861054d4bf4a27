/*
 * Backs a list of circle members with two toggles each, one for arrival alerts and one for
 * departure alerts at a single place. The adapter keeps its own member list and a map of alert
 * settings keyed by member id. getView copies that map into each row's toggles. When a toggle
 * changes, it writes the change back into the map, creating an entry from placeInfo if the member
 * had none, then passes the entry, circle id and member id to the listener. setMembers and
 * setAlertSettings replace content without refreshing the rows, while updateAlertSettings replaces
 * only an existing entry and then refreshes.
 */
package com.miritec.android.places.geofences;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.belroria.android.friendlocator.R;
import com.miritec.android.core.models.gson.FamilyMember;
import com.miritec.android.core.models.gson.Place;
import com.miritec.android.core.models.gson.PlaceAlertSettings;
import com.miritec.android.places.data.models.PlaceInfo;
import com.miritec.android.shared.views.StatusAvatarView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MemberAlertSettingsAdapter extends BaseAdapter {

    private Context context;
    private List<FamilyMember> members;
    /**
     * Keyed by member id; a member with no entry is shown with both toggles off.
     */
    private Map<String, PlaceAlertSettings.AlertSettings> alertSettings;
    private PlaceInfo placeInfo;
    private String circleId;
    /**
     * May be null, in which case toggle changes are stored in the map but not reported.
     */
    private AlertSettingsListener listener;

    /**
     * Receives the member's whole settings object after each toggle, not just the flag that
     * changed.
     */
    public static interface AlertSettingsListener {
        void onAlertSettingsChanged(PlaceAlertSettings.AlertSettings alertSettings, String circleId, String memberId);
    }

    public MemberAlertSettingsAdapter(Context context, PlaceInfo placeInfo, List<FamilyMember> members,
                                      Map<String, PlaceAlertSettings.AlertSettings> settings, String circleId,
                                      AlertSettingsListener listener) {
        this.context = context;
        this.placeInfo = placeInfo;
        // Both fields are still null here, so each setter creates its collection; later calls
        // clear and reuse the same collection.
        setMembers(members);
        setAlertSettings(settings);
        this.circleId = circleId;
        this.listener = listener;
    }

    /**
     * Copies the caller's entries into the adapter's own list, so later edits to the caller's list
     * do not reach the adapter; null leaves it empty. It does not call notifyDataSetChanged, so
     * the caller must refresh the view.
     */
    public void setMembers(List<FamilyMember> members) {
        if (this.members == null) {
            this.members = new ArrayList<>();
        } else {
            this.members.clear();
        }

        if (members != null) {
            this.members.addAll(members);
        }
    }

    /**
     * Copies map entries the same way as setMembers, with null giving an empty map and no refresh.
     * The values are the caller's objects, so toggles that edit an existing entry also change the
     * object the caller holds.
     */
    public void setAlertSettings(Map<String, PlaceAlertSettings.AlertSettings> alertSettings) {
        if (this.alertSettings == null) {
            this.alertSettings = new HashMap<>();
        } else {
            this.alertSettings.clear();
        }

        if (alertSettings != null) {
            this.alertSettings.putAll(alertSettings);
        }
    }

    /**
     * Only a member already in the map is replaced, and only then are the rows refreshed; an id
     * with no entry is ignored.
     */
    public void updateAlertSettings(String memberId, PlaceAlertSettings.AlertSettings settings) {
        if (alertSettings != null && alertSettings.containsKey(memberId)) {
            alertSettings.put(memberId, settings);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return members == null ? 0 : members.size();
    }

    @Override
    public Object getItem(int position) {
        return members.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids do not tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater)context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.geofence_alert_member_settings_row, null);

            holder = new ViewHolder();
            holder.avatarView = (StatusAvatarView)convertView.findViewById(R.id.icon_member);
            holder.arrivesLabel = (TextView)convertView.findViewById(R.id.txt_arrives);
            holder.leavesLabel = (TextView)convertView.findViewById(R.id.txt_leaves);
            holder.nameLabel = (TextView)convertView.findViewById(R.id.txt_name);
            holder.arrivesCheckBox = (CompoundButton)convertView.findViewById(R.id.check_box_arrives);
            holder.leavesCheckBox = (CompoundButton)convertView.findViewById(R.id.check_box_leaves);
            // The holder is stored as the row's tag, so recycled rows skip the findViewById
            // lookups.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder)convertView.getTag();
            // Old listeners are detached before setChecked runs below. Otherwise, restoring a
            // recycled row's toggles would fire the previous member's listener and report a change
            // the user never made.
            holder.arrivesCheckBox.setOnCheckedChangeListener(null);
            holder.leavesCheckBox.setOnCheckedChangeListener(null);
        }

        final FamilyMember member = members.get(position);
        if (member != null) {
            holder.avatarView.setFamilyMember(member);
            holder.arrivesLabel.setText(R.string.arrives);
            holder.leavesLabel.setText(R.string.leaves);
            holder.nameLabel.setText(member.getFirstName());

            if (alertSettings.containsKey(member.id)) {
                PlaceAlertSettings.AlertSettings memberSettings = alertSettings.get(member.id);
                holder.arrivesCheckBox.setChecked(memberSettings.arrives);
                holder.leavesCheckBox.setChecked(memberSettings.leaves);
            } else {
                holder.arrivesCheckBox.setChecked(false);
                holder.leavesCheckBox.setChecked(false);
            }

            // Each new listener captures this row's member, which is why it is replaced on every
            // bind.
            holder.arrivesCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    PlaceAlertSettings.AlertSettings memberSettings;
                    // Locks the map so the read, the create and the put for one member happen
                    // together.
                    synchronized (alertSettings) {
                        memberSettings = alertSettings.get(member.id);
                        // On a member's first toggle, builds an entry with the other flag false
                        // and the place fields from placeInfo. The place type comes from the first
                        // type id, or is null when the list is null or empty. For example, types
                        // [3, 7] give Place.Type.fromId(3).
                        if (memberSettings == null) {
                            memberSettings = new PlaceAlertSettings.AlertSettings();
                            memberSettings.leaves = false;
                            memberSettings.placeId = placeInfo.getId();
                            memberSettings.placeName = placeInfo.getName();

                            List<Integer> types = placeInfo.getTypes();
                            memberSettings.placeType = types != null && types.size() > 0
                                    ? Place.Type.fromId(types.get(0)) : null;
                        }

                        memberSettings.arrives = isChecked;
                        // An existing entry is changed in place and put back, so the map and the
                        // listener see the same object.
                        alertSettings.put(member.id, memberSettings);
                    }

                    // Called outside the lock, with the entry as it stood after this change.
                    if (listener != null) {
                        listener.onAlertSettingsChanged(memberSettings, circleId, member.id);
                    }
                }
            });
            // Same as the arrivals listener, with the leaves and arrives roles swapped.
            holder.leavesCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    PlaceAlertSettings.AlertSettings memberSettings;
                    synchronized (alertSettings) {
                        memberSettings = alertSettings.get(member.id);
                        if (memberSettings == null) {
                            memberSettings = new PlaceAlertSettings.AlertSettings();
                            memberSettings.arrives = false;
                            memberSettings.placeId = placeInfo.getId();
                            memberSettings.placeName = placeInfo.getName();

                            List<Integer> types = placeInfo.getTypes();
                            memberSettings.placeType = types != null && types.size() > 0
                                    ? Place.Type.fromId(types.get(0)) : null;
                        }

                        memberSettings.leaves = isChecked;
                        alertSettings.put(member.id, memberSettings);
                    }

                    if (listener != null) {
                        listener.onAlertSettingsChanged(memberSettings, circleId, member.id);
                    }
                }
            });
        }

        return convertView;
    }


    /**
     * Caches one row's child views; getView stores it as the row's tag and reads it back.
     */
    public static class ViewHolder {
        public StatusAvatarView avatarView;
        public TextView arrivesLabel;
        public TextView leavesLabel;
        public TextView nameLabel;
        public CompoundButton arrivesCheckBox;
        public CompoundButton leavesCheckBox;
    }
}
