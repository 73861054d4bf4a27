/*
 * Backs a ListView of drive-analysis watch settings for one circle. It shows a cover-photo row,
 * one switch row per family member sorted by first name, and a final row whose text links to the
 * drive-detection settings screen. The set of watched member ids is loaded from shared preferences
 * under a key that includes the circle id and is changed by the switches. Each change is reported
 * to a WatchToggleListener and logged as a metric. An optional map from member id to analysis
 * state, given through setAnalysisStates, decides whether a row shows a paused or unsupported
 * status and whether its switch is visible.
 */
package com.miritec.android.driver_behavior.ui;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import com.belroria.android.friendlocator.R;
import com.miritec.android.core.UserManager;
import com.miritec.android.core.models.gson.FamilyMember;
import com.miritec.android.driver_behavior.DriverBehavior;
import com.miritec.android.settings.ui.SelfDrivingAnalysisSettingsFragment;
import com.miritec.android.shared.base.MainFragmentActivity;
import com.miritec.android.shared.utils.Metrics;
import com.miritec.android.shared.views.StatusAvatarView;
import com.miritec.utils360.error_handling.Preconditions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DriverBehaviorSettingsAdapter extends BaseAdapter {
    /**
     * Member id to analysis-state name; while null, getView skips all status handling.
     */
    private Map<String, String> analysisStates;
    /**
     * View type numbers are the RowType ordinals, which the case labels in getView repeat as 0, 1
     * and 2.
     */
    private final int coverPhotoViewType;
    private final int listItemViewType;
    private final String logTag;
    private final int navigateViewType;
    private Activity activity;
    private final WatchToggleListener toggleListener;
    private List<RowItem> rows;
    /**
     * Ids of members whose switch is on; starts empty and is replaced in loadPreferences only by a
     * non-empty stored set.
     */
    private Set<String> watchedMemberIds;
    private String circleId;

    private enum RowType {
        COVER_PHOTO,
        LIST_ITEM,
        NAVIGATE_SETTINGS
    }

    /**
     * Called with a member id and switch state on each user toggle, and also each time that
     * member's row is bound.
     */
    public interface WatchToggleListener {
        void onWatchChanged(String memberId, boolean isWatching);
    }

    public DriverBehaviorSettingsAdapter(Activity activity, List<FamilyMember> members, String circleId, WatchToggleListener toggleListener) {
        this.logTag = "DriverBehaviorSettingsAdapter";
        this.coverPhotoViewType = RowType.COVER_PHOTO.ordinal();
        this.listItemViewType = RowType.LIST_ITEM.ordinal();
        this.navigateViewType = RowType.NAVIGATE_SETTINGS.ordinal();
        Preconditions.checkNotNull(members);
        this.activity = activity;
        this.toggleListener = toggleListener;
        this.watchedMemberIds = new HashSet();
        this.circleId = circleId;
        // Sorts the caller's list in place by lower-cased first name, so the names beta and Alpha
        // order as Alpha, beta.
        Collections.sort(members, new Comparator<FamilyMember>() {
            public int compareByName(FamilyMember lhs, FamilyMember rhs) {
                return lhs.getFirstName().toLowerCase().compareTo(rhs.getFirstName().toLowerCase());
            }

            @Override
            public int compare(FamilyMember lhs, FamilyMember rhs) {
                return compareByName(lhs, rhs);
            }
        });
        this.rows = new ArrayList();
        // Rows run cover photo, members, then navigation, so three members of whom one matches the
        // user manager's id give four rows.
        this.rows.add(new RowItem(null, RowType.COVER_PHOTO));
        for (FamilyMember member : members) {
            // Leaves out the member whose id equals the value returned by the user manager's
            // initialize call.
            if (!member.getId().equals(UserManager.getInstance(activity).initialize())) {
                this.rows.add(new RowItem(member, RowType.LIST_ITEM));
            }
        }
        this.rows.add(new RowItem(null, RowType.NAVIGATE_SETTINGS));
        // Runs last, after circleId is set, because the preference keys include it.
        loadPreferences();
    }

    // keeps the current watch list when none is stored, then writes a backup copy
    public void loadPreferences() {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this.activity);
        // Keys append the circle id, so each circle keeps its own list; a stored but empty set
        // counts the same as none.
        Set<String> storedIds = sharedPreferences.getStringSet("PREF_DRIVER_BEHAVIOR_ADMIN_WATCH_LIST" + this.circleId, null);
        if (storedIds != null && storedIds.size() > 0) {
            // Copied so that later switch changes do not alter the set the preferences returned.
            this.watchedMemberIds = new HashSet<String>(storedIds);
        }
        sharedPreferences.edit().putStringSet("PREF_DRIVER_BEHAVIOR_ADMIN_WATCH_LIST_BACKUP" + this.circleId, this.watchedMemberIds).apply();
    }

    /**
     * Stores the states and reloads the watch list; rows pick up the states the next time they are
     * bound.
     */
    public void setAnalysisStates(Map<String, String> states) {
        this.analysisStates = states;
        loadPreferences();
    }

    @Override
    public int getCount() {
        return this.rows.size();
    }

    @Override
    public Object getItem(int position) {
        return getRow(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    public RowItem getRow(int position) {
        return this.rows.get(position);
    }

    @Override
    public int getViewTypeCount() {
        // Three, one per RowType; the ListView needs this count so that convertView always matches
        // the type of the row being bound.
        return RowType.values().length;
    }

    @Override
    public int getItemViewType(int position) {
        RowType type = this.rows.get(position).rowType;
        if (type.equals(RowType.COVER_PHOTO)) {
            return this.coverPhotoViewType;
        }
        if (type.equals(RowType.NAVIGATE_SETTINGS)) {
            return this.navigateViewType;
        }
        return this.listItemViewType;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = convertView;
        LayoutInflater inflater = this.activity.getLayoutInflater();
        ViewHolder holder;
        TextView textView;
        // Case labels are the ordinals of COVER_PHOTO, LIST_ITEM and NAVIGATE_SETTINGS in that
        // order, so reordering the enum would send rows to the wrong branch.
        switch (getItemViewType(position)) {
            case 0:
                if (view == null) {
                    view = inflater.inflate(R.layout.drivers_behavior_settings_cover_photo, parent, false);
                    break;
                }
                break;
            case 1:
                // A new row view caches its child views in a ViewHolder stored as the view's tag,
                // and a recycled view reads them back.
                if (view == null) {
                    view = inflater.inflate(R.layout.driving_analysis_settings_switch_view, parent, false);
                    holder = new ViewHolder();
                    holder.avatarView = (StatusAvatarView) view.findViewById(R.id.avatar_av);
                    holder.nameView = (TextView) view.findViewById(R.id.member_name_tv);
                    holder.statusView = (TextView) view.findViewById(R.id.sdk_status_tv);
                    holder.watchSwitch = (Switch) view.findViewById(R.id.drivers_behavior_switch);
                    view.setTag(holder);
                } else {
                    holder = (ViewHolder) view.getTag();
                }
                final FamilyMember member = getRow(position).member;
                holder.avatarView.setFamilyMember(member);
                // Clearing the listener first stops a recycled switch, whose old listener refers
                // to another member, from firing while its state is reset for this one.
                holder.watchSwitch.setOnCheckedChangeListener(null);
                holder.watchSwitch.setChecked(this.watchedMemberIds.contains(member.getId()));
                // Captures this row's member, so a toggle adds or removes that id in
                // watchedMemberIds, logs toggle-drivealert with switch on or off, and notifies the
                // listener.
                holder.watchSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        String message = "Switch pressed. Flag = " + isChecked;
                        String toggleState;
                        if (isChecked) {
                            DriverBehaviorSettingsAdapter.this.watchedMemberIds.add(member.getId());
                            toggleState = "on";
                        } else {
                            DriverBehaviorSettingsAdapter.this.watchedMemberIds.remove(member.getId());
                            toggleState = "off";
                        }
                        Metrics.logEvent("toggle-drivealert", new Object[]{"switch", toggleState});
                        DriverBehaviorSettingsAdapter.this.toggleListener.onWatchChanged(member.getId(), isChecked);
                    }
                });
                holder.nameView.setText(member.getFirstName());
                boolean isChecked = this.watchedMemberIds.contains(member.getId());
                // The switch already holds this state, set before the listener was attached, so
                // this call does not run the listener.
                holder.watchSwitch.setChecked(isChecked);
                // Reports the stored state to the listener every time the row is bound, not only
                // on user toggles.
                this.toggleListener.onWatchChanged(member.getId(), isChecked);
                if (this.analysisStates != null && this.analysisStates.get(member.getId()) != null) {
                    String state = this.analysisStates.get(member.getId());
                    textView = holder.statusView;
                    // OFF shows the paused message and keeps the switch, UNSUPPORTED shows the
                    // unsupported-phone message and hides the switch, and any other state hides
                    // the status text and shows the switch.
                    if (state.equals(DriverBehavior.AnalysisState.OFF.toString())) {
                        textView.setVisibility(View.VISIBLE);
                        textView.setText(this.activity.getString(R.string.drive_detection_paused));
                        holder.watchSwitch.setVisibility(View.VISIBLE);
                        break;
                    }
                    if (state.equals(DriverBehavior.AnalysisState.UNSUPPORTED.toString())) {
                        textView.setVisibility(View.VISIBLE);
                        textView.setText(this.activity.getString(R.string.unsupported_phone));
                        holder.watchSwitch.setVisibility(View.GONE);
                        break;
                    }
                    textView.setVisibility(View.GONE);
                    holder.watchSwitch.setVisibility(View.VISIBLE);
                    break;
                }
                break;
            case 2:
                if (view == null) {
                    view = inflater.inflate(R.layout.driving_analysis_navigate_settings_view, parent, false);
                }
                SpannableString spannableString = buildNavigationText();
                textView = (TextView) view.findViewById(R.id.spannable_string_tv);
                textView.setText(spannableString);
                // Without LinkMovementMethod the TextView would not route taps to the clickable
                // span.
                textView.setMovementMethod(LinkMovementMethod.getInstance());
                break;
        }
        return view;
    }

    /**
     * Formats the localized sentence with the settings label and makes that label clickable. For
     * example, if the sentence were "Toggle it in Settings." with the label Settings, indexOf
     * gives 13 and the span covers 13 to 21.
     */
    private SpannableString buildNavigationText() {
        String localizedMessage = this.activity.getString(R.string.toggle_drive_detection_in_settings);
        String settingsName = this.activity.getString(R.string.settings);
        String spannedString = String.format(localizedMessage, new Object[]{settingsName});
        int start = spannedString.indexOf(settingsName);
        int end = settingsName.length() + start;
        SpannableString clickableString = new SpannableString(spannedString);
        clickableString.setSpan(new NavigateSettingsSpan(), start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        return clickableString;
    }

    /**
     * Opens the self drive-analysis settings fragment through MainFragmentActivity when the linked
     * label is tapped, and draws the label in the grape primary color without an underline.
     */
    private class NavigateSettingsSpan extends ClickableSpan {
        @Override
        public void onClick(View view) {
            MainFragmentActivity.start(DriverBehaviorSettingsAdapter.this.activity, SelfDrivingAnalysisSettingsFragment.class, null);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // The two-argument getColor that takes a theme exists only from API 23; older versions
            // use the one-argument form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                ds.setColor(DriverBehaviorSettingsAdapter.this.activity.getResources().getColor(com.miritec.inapppurchase.R.color.grape_primary, null));
            } else {
                ds.setColor(DriverBehaviorSettingsAdapter.this.activity.getResources().getColor(com.miritec.inapppurchase.R.color.grape_primary));
            }
            ds.setUnderlineText(false);
        }
    }

    /**
     * One list row; member is null for the cover-photo and navigation rows and is set only for
     * LIST_ITEM rows.
     */
    protected static class RowItem {
        FamilyMember member;
        RowType rowType;

        RowItem(FamilyMember familyMember, RowType type) {
            this.member = familyMember;
            this.rowType = type;
        }
    }

    private static class ViewHolder {
        public StatusAvatarView avatarView;
        public TextView nameView;
        public TextView statusView;
        public Switch watchSwitch;
    }
}
