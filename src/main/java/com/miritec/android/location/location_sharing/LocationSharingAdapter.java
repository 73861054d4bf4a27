/*
 * Renders a circle as rows where position 0 is the current user, with a location-sharing switch,
 * and every later position is another member, with status text and a request button. updateCircle
 * splits the circle's members into currentUserMember and the members list and seeds shareLocation
 * from the user's features, so position p greater than 0 maps to members index p - 1. Flipping the
 * switch updates shareLocation and enqueues a LocationSharingService job with a ProgressReceiver.
 * On result code 2 it shows a toast and resets shareLocation, and on every result it rebinds row
 * 0. The request button opens a dialog whose confirm action starts a RequestLocationTask.
 */
package com.miritec.android.location.location_sharing;

import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.belroria.android.friendlocator.R;
import com.miritec.android.circle.CirclesManager;
import com.miritec.android.core.models.gson.Circle;
import com.miritec.android.core.models.gson.FamilyMember;
import com.miritec.android.map.models.MapLocation;
import com.miritec.android.shared.base.NewBaseFragmentActivity;
import com.miritec.android.shared.base.ProgressReceiver;
import com.miritec.android.shared.utils.L360Log;
import com.miritec.android.shared.utils.Metrics;
import com.miritec.android.shared.utils.SupportUtils;
import com.miritec.android.shared.utils.TimeFormatter;
import com.miritec.android.shared.views.StatusAvatarView;
import com.miritec.utils360.error_handling.Preconditions;
import com.miritec.utils360.units.UnitConverter;

import java.util.ArrayList;

public class LocationSharingAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View types returned by getItemViewType: TYPE_SELF only for position 0, TYPE_USER for every
     * other position.
     */
    private static final int TYPE_SELF = 1;
    private static final int TYPE_USER = 2;

    private final NewBaseFragmentActivity activity;
    /**
     * Set only by updateCircle when a member reports isCurrentUser. While it is null, getItemCount
     * returns 0.
     */
    private FamilyMember currentUserMember;
    /**
     * Other members in circle order, without the current user, indexed by adapter position minus
     * one.
     */
    private ArrayList<FamilyMember> members = new ArrayList<>();
    /**
     * Latest circle passed to updateCircle. The share job and member location requests take it, or
     * its id, at the moment they start.
     */
    private Circle circle;
    /**
     * Sharing state shown in row 0. updateCircle seeds it from the user's features, the switch
     * listener overwrites it, and a failed save restores it.
     */
    private boolean shareLocation;

    public LocationSharingAdapter(NewBaseFragmentActivity activity) {
        this.activity = activity;
    }

    public void updateCircle(Circle circle) {
        if (circle == null) {
            // A null circle is logged and ignored, so the adapter keeps showing its previous data.
            L360Log.logError("LocationSharingAdapter", ".update() circle is null");
            return;
        }

        this.circle = circle;

        // Save everyone except your own member object
        ArrayList<FamilyMember> members = new ArrayList<>();
        for (FamilyMember member : circle.getFamilyMembers()) {
            if (member.isCurrentUser(activity)) {
                currentUserMember = member;
                shareLocation = member.features.shareLocation;
                // The current user is left out of members, which is what makes the position - 1
                // mapping hold.
                continue;
            }

            members.add(member);
        }

        this.members = members;

        // Full refresh, since both membership and order may differ from the previous circle.
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Both view types inflate the same member_row layout. The holders differ only in which
        // views they show and wire up.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.member_row, parent, false);
        switch (viewType) {
            case TYPE_SELF:
                return new SelfViewHolder(view);
            case TYPE_USER:
                return new MemberViewHolder(view);
        }

        // Reached only for an unexpected viewType. It logs, calls Preconditions.fail and then
        // returns null.
        L360Log.logError("LocationSharingAdapter", "view holder type not specified in onCreateViewHolder");
        Preconditions.fail();
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int postion) {
        // getItemViewType decides which holder cast applies, so the cast always matches the holder
        // created for that type.
        switch (getItemViewType(postion)) {
            case TYPE_SELF:
                ((SelfViewHolder) holder).bind(activity, currentUserMember);
                break;
            case TYPE_USER:
                ((MemberViewHolder) holder).bind(activity, members.get(postion - 1));
                break;
            default:
                L360Log.logError("LocationSharingAdapter", "view holder type not specified in onBindViewHolder");
                Preconditions.fail();
        }
    }

    @Override
    public int getItemCount() {
        // Without a self row nothing is shown, not even the other members.
        if (currentUserMember == null) {
            return 0;
        }

        // One self row plus the others. A circle of 4 that includes the user gives 3 members and a
        // count of 4.
        return members.size() + 1;
    }

    private void setShareLocation(CompoundButton view, final boolean shareLocation) {
        // The ProgressReceiver wraps the switch view, and its callback runs when the service sends
        // its result code.
        LocationSharingService.enqueueCircleShareLocation(activity, circle, shareLocation, new ProgressReceiver(view) {
            @Override
            protected void onReceiveResult(int resultCode, Bundle resultData) {
                super.onReceiveResult(resultCode, resultData);

                // 2 means the service failed to save the setting
                if (resultCode == 2) {

                    // Show error message in a toast
                    String errorMessage = resultData.getString(".CustomIntent.EXTRA_MESSAGE");
                    if (errorMessage == null) {
                        errorMessage = activity.getString(R.string.server_fail);
                    }

                    Toast toast = Toast.makeText(activity, errorMessage, Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                    toast.show();

                    // Restores the state from CirclesManager's me member when there is one.
                    // Otherwise it inverts the requested value, so a failed request for true
                    // leaves shareLocation false.
                    FamilyMember meMember = CirclesManager.getInstance(activity).getMeFamilyMember();
                    LocationSharingAdapter.this.shareLocation =
                            meMember != null ? meMember.features.shareLocation : !shareLocation;
                }

                // Row 0 rebinds after success and failure alike, so the switch and body text
                // follow shareLocation.
                notifyItemChanged(0);
            }
        });
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return TYPE_SELF;
        }

        return TYPE_USER;
    }

    /**
     * Row for the current user: a fixed self title and a visible sharing switch.
     */
    private class SelfViewHolder extends RecyclerView.ViewHolder {

        private final StatusAvatarView avatarView;
        private final TextView adminLabel;
        private final TextView nameView;
        private final TextView bodyView;
        private final CompoundButton locationSwitch;

        /**
         * One listener instance per holder, detached and reattached around each programmatic
         * setChecked.
         */
        private final ShareSwitchListener switchListener = new ShareSwitchListener();

        private FamilyMember member;

        public SelfViewHolder(View v) {
            super(v);

            avatarView = (StatusAvatarView) v.findViewById(R.id.avatar_frame);
            adminLabel = (TextView) v.findViewById(R.id.admin);
            nameView = (TextView) v.findViewById(R.id.name);
            nameView.setText(R.string.members_self_title);

            bodyView = (TextView) v.findViewById(R.id.body);
            locationSwitch = (CompoundButton) v.findViewById(R.id.location_sharing_switch);
            locationSwitch.setVisibility(View.VISIBLE);
        }

        public void bind(Context context, FamilyMember member) {
            // A null member leaves the row's previous contents untouched.
            if (member == null) {
                return;
            }

            // Sets the avatar only on the first bind or when the avatar value changes, so a rebind
            // after a switch toggle does not reset it.
            if (this.member == null || !TextUtils.equals(member.avatar, this.member.avatar)) {
                avatarView.setFamilyMember(member);
            }
            this.member = member;
            adminLabel.setVisibility(this.member.isAdmin ? View.VISIBLE : View.GONE);
            // Reads the adapter's shareLocation rather than the member's features, so a pending or
            // restored value is what gets shown.
            bodyView.setText(shareLocation ? R.string.members_self_location_on_body : R.string.members_self_location_off_body);
            // Detach the listener so that setting the state does not trigger a new request
            locationSwitch.setOnCheckedChangeListener(null);
            locationSwitch.setChecked(shareLocation);

            // Reattached only after setChecked, so only user taps reach ShareSwitchListener.
            locationSwitch.setOnCheckedChangeListener(switchListener);
        }

        private class ShareSwitchListener implements CompoundButton.OnCheckedChangeListener {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The adapter field changes before the request is sent, so rebinds show the new
                // state until a failure result restores it.
                shareLocation = isChecked;
                setShareLocation(locationSwitch, shareLocation);
            }
        }
    }

    /**
     * Row for another member: status text, plus a button to request their location when they are
     * not sharing.
     */
    private class MemberViewHolder extends RecyclerView.ViewHolder {

        private final StatusAvatarView avatarView;
        private final TextView adminLabel;
        private final TextView nameView;
        private final TextView bodyView;
        private final LinearLayout shareButton;

        private FamilyMember member;

        /**
         * At most one running request per holder. bind clears it.
         */
        private RequestLocationTask shareTask;

        public MemberViewHolder(View v) {
            super(v);

            avatarView = (StatusAvatarView) v.findViewById(R.id.avatar_frame);
            adminLabel = (TextView) v.findViewById(R.id.admin);
            nameView = (TextView) v.findViewById(R.id.name);
            bodyView = (TextView) v.findViewById(R.id.body);
            shareButton = (LinearLayout) v.findViewById(R.id.sharelocation_button);
            shareButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The dialog's confirm action starts the request. The member is read at click
                    // time, so it is whichever member was bound last.
                    SupportUtils.createLocationRequestDialogBuilder(activity, member, null,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Ignores the confirm while this holder's previous task is
                                    // still RUNNING, which avoids duplicate requests from repeated
                                    // taps.
                                    if (shareTask == null || shareTask.getStatus() != AsyncTask.Status.RUNNING) {
                                        Metrics.logEvent("circle-asktoshare");
                                        shareTask =
                                                new RequestLocationTask(activity, member, circle.getId());
                                        shareTask.execute();
                                    }
                                }
                            }).show();
                }
            });
        }

        public void bind(Context context, FamilyMember member) {
            this.member = member;
            // Clearing on rebind lets the recycled row start a request for the new member even if
            // the old task is still running.
            this.shareTask = null;

            // Update UI based on member status
            boolean locationOutdated = this.member.getState() == FamilyMember.State.STALE;

            // Member avatar
            avatarView.setFamilyMember(this.member);

            // Admin label
            adminLabel.setVisibility(this.member.isAdmin ? View.VISIBLE : View.GONE);

            // Share button
            shareButton.setVisibility(!locationOutdated && !this.member.features.shareLocation
                    ? View.VISIBLE : View.GONE);

            // Member name
            nameView.setText(this.member.getFullName());

            // Build body text
            StringBuilder locationStatusBuilder = new StringBuilder();
            StringBuilder addressBuilder = new StringBuilder();
            StringBuilder sharingStatusBuilder = new StringBuilder();
            // Body text: a STALE member gets the issue status, plus the location time if there is
            // a location. Otherwise it gets the address line, then either accuracy and time ago or
            // the sharing-off notice.
            if (locationOutdated) {
                locationStatusBuilder.append(this.member.issues.status);
                if (this.member.location != null) {
                    locationStatusBuilder.append(" - ");
                    locationStatusBuilder.append(TimeFormatter.formatMonthAtTime(this.member.location.getTime()));
                }
            } else {
                if (this.member.location != null) {
                    MapLocation location = this.member.location;

                    // Starts resolving a missing address for a valid location. This bind still
                    // formats whatever address fields the location holds now.
                    if (location.hasValidLocation() && !location.isAddressSpecified()) {
                        // Resolve the missing address
                        location.startAddressUpdate(context, null);
                    }

                    // The members_last_location format string receives address1 then address2, and
                    // a newline follows.
                    addressBuilder.append(String.format(
                            context.getString(R.string.members_last_location),
                            location.getAddress1(), location.getAddress2()));
                    addressBuilder.append("\n");
                    // While sharing, appends accuracy formatted as a distance, then " - ", then
                    // the relative time of the location fix.
                    if (this.member.features.shareLocation) {
                        String timeAgo = TimeFormatter.formatRelativeTime(context, this.member.location.getTime());
                        sharingStatusBuilder.append(UnitConverter.formatDistance(context, this.member.location.getAccuracy(), true));
                        sharingStatusBuilder.append(" - ");
                        sharingStatusBuilder.append(timeAgo);
                    }
                }
                // Also applies when location is null: the sharing-off notice, a newline, then
                // shareOffTimestamp formatted as epoch seconds.
                if (!this.member.features.shareLocation) {
                    sharingStatusBuilder.append(context.getString(R.string.location_sharing_turned_off));
                    sharingStatusBuilder.append("\n");
                    sharingStatusBuilder.append(TimeFormatter
                            .formatEpochSeconds(this.member.features.shareOffTimestamp));
                }
            }

            // Empty builders add nothing, so each state shows only its own parts.
            bodyView.setText(locationStatusBuilder.toString()
                    + addressBuilder.toString()
                    + sharingStatusBuilder.toString());
        }

    }

}
