package com.miritec.android.ui.views;

import android.content.Context;
import android.content.res.Resources.Theme;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.belroria.android.friendlocator.R;
import com.miritec.android.models.gson.FamilyMember;
import com.miritec.android.models.gson.FamilyMember.State;

/**
 * Used to show an avatar image with some additional icons depending on the
 * state of this family member
 */

public class StatefulAvatarView extends LinearLayout {
    private FamilyMember mMember;
    private boolean mShowLocationSharingOnIcon = false;

    public StatefulAvatarView(Context context) {
        super(context);
        init(context);
    }

    public StatefulAvatarView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // reads whether the location sharing icon should be shown.
        Theme theme = context.getTheme();
        // Reads index 0 of the styleable as the flag, keeping the default false when the attribute
        // is absent.
        TypedArray ta = theme.obtainStyledAttributes(attrs, R.styleable.StatefulAvatarView, 0, 0);

        try {
            mShowLocationSharingOnIcon = ta.getBoolean(0, mShowLocationSharingOnIcon);
        }
        finally {
            ta.recycle();
        }

        init(context);
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.stateful_avatar, this, true);
    }

    /**
     * Sets family member for the underlying avatar view
     * 
     * @param member
     *            to set
     */
    public void setFamilyMember(FamilyMember member) {

        // A null member is ignored, leaving the previous member and icons as they are.
        if(member != null) {
            // first set the fm to member var to make sure it never ends up null
            mMember = member;
            ((AvatarView) findViewById(R.id.StatefulAvatarView_avatar)).setFamilyMember(member);

            // show the correct status view depending on state.
            ImageView pendingIcon = ((ImageView) findViewById(R.id.pending_icon));
            ImageView staleIcon = ((ImageView) findViewById(R.id.location_stale_icon));
            ImageView sharingOnIcon = ((ImageView) findViewById(R.id.location_sharing_on_icon));
            ImageView pausedIcon = ((ImageView) findViewById(R.id.location_paused_icon));

            // Member states are exclusive, so at most one icon shows: pending for invited, stale
            // for stale, and for active either sharing-on (only if the attribute enabled it) or
            // paused.
            boolean isActive = member.getState() == State.ACTIVE;

            // check invited and stale status.
            boolean isInvited = member.getState() == State.INVITED;
            boolean isStale = member.getState() == State.STALE;

            pendingIcon.setVisibility(isInvited ? VISIBLE : GONE);
            staleIcon.setVisibility(isStale ? VISIBLE : GONE);
            sharingOnIcon
                    .setVisibility((isActive && member.features.shareLocation && mShowLocationSharingOnIcon ? VISIBLE : GONE));
            // member.features must be non-null for every member passed in.
            pausedIcon.setVisibility((isActive && !member.features.shareLocation ? VISIBLE : GONE));
        }

    }

    /**
     * Throws a NullPointerException until a non-null member has been set.
     */
    public String getFamilyMemberId() {
        return mMember.getId();
    }

    public FamilyMember getFamilyMember() {
        return mMember;
    }
}
