/*
 * Draws a row of up to four avatars for the selected circle's members, placing non-invited admins
 * first and then non-invited non-admins. On each resume the fragment checks whether the selected
 * circle already has members. If it does, the row is drawn at once. If not, it subscribes to the
 * circle store's stream through a filter and subscriber built around this fragment. Pausing drops
 * that subscription, so subscribe and unsubscribe stay paired with the resume/pause cycle.
 */
package com.miritec.android.fue;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.belroria.android.friendlocator.R;
import com.miritec.android.data.CircleStore;
import com.miritec.android.models.gson.Circle;
import com.miritec.android.models.gson.FamilyMember;
import com.miritec.android.ui.base.NewBaseFragment;
import com.miritec.android.ui.views.StatusAvatarView;

import java.util.List;

import rx.Subscription;

public class CirclePreviewFragment extends NewBaseFragment {
    /**
     * Holds the live circle subscription. It stays null if members were already present at the
     * first resume, and after onPause it keeps a reference to an unsubscribed object.
     */
    Subscription subscription;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so the root LinearLayout takes no layout params from the
        // container. showCircleMembers later casts getView() back to LinearLayout and fills it
        // with avatar frames.
        return (LinearLayout)inflater.inflate(R.layout.fragment_circle_preview, null);
    }

    private void subscribeToCircle() {
        // When the data is already there, no subscription is opened and the avatars are drawn
        // straight away.
        if (hasFamilyMembers()) {
            showCircleMembers();
        }
        else {
            subscription = CircleStore.getInstance(this.getActivity())
                    .observeCircle()
                    .a(new CirclePreviewCircleFilter(this))
                    .a(new CirclePreviewCircleSubscriber(this));
        }
    }

    private void unsubscribeFromCircle() {
        // Covers a pause before any subscription was made (null) and avoids unsubscribing the same
        // subscription twice.
        if ((subscription != null) && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }
    }

    /**
     * @return true if we have a circle and it has family members in it.
     */
    final boolean hasFamilyMembers() {
        final Circle selectedCircle = CircleStore.getInstance(this.getActivity()).getSelectedCircle();
        // A null circle, a null member list and an empty list all count as having no members.
        if (selectedCircle != null) {
            if (selectedCircle.getFamilyMembers() != null) {
                if (!selectedCircle.getFamilyMembers().isEmpty()) {
                    return true;
                }
            }
        }

        return false;
    }

    final void showCircleMembers() {
        // The check is repeated here, so a direct call on a circle with no members leaves the
        // current avatars untouched rather than clearing them.
        if (hasFamilyMembers()) {
            final Circle selectedCircle = CircleStore.getInstance(this.getActivity()).getSelectedCircle();

            // Show up to four avatars, admins first, skipping invited members.
            int familyMembersToShow = 4;
            final LinearLayout frameLayout = (LinearLayout)getView();
            // Clearing first means each call, such as one per resume, replaces the avatars instead
            // of appending more.
            frameLayout.removeAllViews();

            // Invited admins are skipped and do not use up a slot. Example: admins A (active) and
            // B (invited) add one avatar and leave the counter at 3.
            for (final FamilyMember member : selectedCircle.getAdmins()) {
                if (member.getState() == FamilyMember.State.INVITED) {
                    continue;
                }

                frameLayout.addView(this.createAvatarView(member));
                familyMembersToShow--;
                if (familyMembersToShow <= 0) {
                    break;
                }
            }

            final List<FamilyMember> allMembers = selectedCircle.getFamilyMembers();
            // Skipped entirely when admins already filled all four slots.
            if (familyMembersToShow > 0) {
                for (final FamilyMember member : allMembers) {
                    // Admins were drawn by the first loop, so they are skipped here to avoid
                    // drawing them twice. Example: 1 active admin and 5 active members show the
                    // admin plus the first 3 non-admins in list order.
                    if (member.isAdmin()) {
                        continue;
                    }
                    if (member.getState() == FamilyMember.State.INVITED) {
                        continue;
                    }

                    frameLayout.addView(this.createAvatarView(member));

                    familyMembersToShow--;
                    if (familyMembersToShow <= 0) {
                        break;
                    }
                }
            }

            return;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Subscribing here and unsubscribing in onPause keeps at most one subscription open while
        // the fragment is visible.
        subscribeToCircle();
    }

    @Override
    public void onPause() {
        super.onPause();
        unsubscribeFromCircle();
    }

    @Override
    protected String[] getActionListenerList() {
        // Returns no action names, and invalidateData below is empty as well.
        return new String[0];
    }

    @Override
    protected void invalidateData(final Intent intent) {
        // Do nothing
    }

    public View createAvatarView(FamilyMember member) {
        // Inflated against the fragment's root with attachToRoot false, so the frame gets that
        // LinearLayout's layout params but is added by the caller's addView call.
        final View container = LayoutInflater.from(this.getActivity()).inflate(R.layout.frame_avatar, (LinearLayout)this.getView(), false);
        final StatusAvatarView avatarView = (StatusAvatarView)container.findViewById(R.id.avatar);
        avatarView.setFamilyMember(member);
        return container;
    }
}
