/*
 * Removes a member from a circle on a background thread behind a progress dialog, returning the
 * member on success and null otherwise. When the removed id matches the id from UserManager's
 * initialize(), it starts circle removal and a message-thread update. Otherwise it requests an
 * update of the circle.
 */
package com.miritec.android.shared.utils;

import android.content.Context;

import androidx.fragment.app.FragmentActivity;

import com.miritec.android.core.UserManager;
import com.miritec.android.core.models.gson.Circle;
import com.miritec.android.core.models.gson.Circles;
import com.miritec.android.core.models.gson.FamilyMember;
import com.miritec.android.core.services.UpdateService;
import com.miritec.android.circle.CirclesManager;
import com.miritec.android.messaging.MessagingService;
import com.miritec.android.shared.ui.ProgressDialogTask;

public class RemoveMemberTask extends ProgressDialogTask<Void, Void, FamilyMember> {
    private final Circle circle;
    private final Context context;
    private final FamilyMember member;

    public RemoveMemberTask(FragmentActivity activity, Circle circle, FamilyMember member, ProgressDialogTask.TaskListener<FamilyMember> listener) {
        super(activity, false, listener);
        this.context = activity;
        this.circle = circle;
        this.member = member;
    }

    @Override
    protected FamilyMember doInBackground(Void... params) {
        return removeMember(params);
    }

    protected FamilyMember removeMember(Void... params) {
        // A missing constructor argument ends the task with null before any request is made.
        if (this.context == null || this.circle == null || this.member == null) { return null; }
        try {
            this.circle.deleteMember(this.context, this.member.getId());
            // A match with the id returned by UserManager's initialize() takes the circle-removal
            // path.
            if (this.member.getId().equals(UserManager.getInstance(this.context).initialize())) {
                UpdateService.startCircleRemoval(this.context, this.circle.getId());
                MessagingService.requestThreadUpdate(this.context);
                Circles circles = CirclesManager.getInstance(this.context).getCircles();
                // A null circle list returns null even though the delete has already gone through.
                if (circles == null) { return null; }
                // The extra wait runs only when fewer than two circles remain, i.e. one or none.
                if (circles.size() < 2) {
                    UpdateService.waitForAllCircles(this.context);
                }
            } else {
                UpdateService.startCircleUpdate(this.context, this.circle);
            }
            return this.member;
        } catch (ApiException e) {
            // The ApiException is stored with setError and null is returned, so the listener
            // receives no member.
            setError(e);
            return null;
        }
    }
}
