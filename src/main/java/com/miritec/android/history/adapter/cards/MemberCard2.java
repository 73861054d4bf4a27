/*
 * Card holder that remembers the profile and position given by bind and, on a click, pushes that
 * profile into the shared profile-click subject.
 */
package com.miritec.android.history.adapter.cards;

import android.content.Context;
import android.view.View;

import com.miritec.android.history.IntHolder;
import com.miritec.android.map.profile_v2.ProfileRecord;

import io.reactivex.subjects.PublishSubject;

public class MemberCard2 extends CardViewHolder implements View.OnClickListener {

    PublishSubject<ProfileRecord> profileClicks;
    PublishSubject<IntHolder> historyClicks;

    public MemberCard2(Context context, View itemView, PublishSubject<ProfileRecord> profileClicks, PublishSubject<IntHolder> historyClicks) {
        super(context, itemView);
        this.profileClicks = profileClicks;
        this.historyClicks = historyClicks;
    }

    ProfileRecord profile;
    int position;

    /**
     * Must run before a click so that onClick emits this card's profile rather than an earlier one
     * or null.
     */
    public void bind(ProfileRecord profile, int position) {
        this.profile = profile;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        // A null subject means no one listens for profile clicks, so the click is ignored.
        if (profileClicks != null) {
            profileClicks.onNext(profile);
        }
    }

}
