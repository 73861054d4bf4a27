/*
 * Binds CircleCodeConfirmView's seven views by id and attaches debouncing click listeners that
 * call joinClicked and declineClicked. unbind reverses all of this and may be called once. A
 * second call throws IllegalStateException because the target has already been cleared.
 */
package com.miritec.koko.circlecode.circlecodeconfirm;

import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.miritec.koko.R;

public class CircleCodeConfirmView_ViewBinding implements Unbinder {
    private CircleCodeConfirmView target;

    /**
     * Kept so that unbind can remove the listeners set here.
     */
    private View btnJoinView;
    private View btnDeclineView;

    /**
     * Uses the view itself as the source searched for views.
     */
    public CircleCodeConfirmView_ViewBinding(CircleCodeConfirmView target) {
        this(target, target);
    }

    public CircleCodeConfirmView_ViewBinding(final CircleCodeConfirmView target, View source) {
        this.target = target;

        View view;
        target.memberAvatar1 = Utils.findRequiredViewAsType(source, R.id.member_avatar_1, "field 'memberAvatar1'", RoundLabeledAvatarView.class);
        target.memberAvatar2 = Utils.findRequiredViewAsType(source, R.id.member_avatar_2, "field 'memberAvatar2'", RoundLabeledAvatarView.class);
        target.memberAvatar3 = Utils.findRequiredViewAsType(source, R.id.member_avatar_3, "field 'memberAvatar3'", RoundLabeledAvatarView.class);
        target.progressBar = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'progressBar'", ProgressBar.class);

        // btn_join is both a bound field and a click source, so it is looked up untyped, cast for
        // the field and kept for the listener.
        view = Utils.findRequiredView(source, R.id.btn_join, "field 'btnJoin' and method 'joinClicked'");
        target.btnJoin = Utils.castView(view, R.id.btn_join, "field 'btnJoin'", Button.class);
        btnJoinView = view;
        btnJoinView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.joinClicked();
            }
        });

        // btnJoinBg gets no listener; it is only the background that the reveal animates.
        target.btnJoinBg = Utils.findRequiredViewAsType(source, R.id.btn_join_bg, "field 'btnJoinBg'", Button.class);

        view = Utils.findRequiredView(source, R.id.btn_decline_invitation, "field 'btnDeclineInvitation' and method 'declineClicked'");
        target.btnDeclineInvitation = Utils.castView(view, R.id.btn_decline_invitation, "field 'btnDeclineInvitation'", TextView.class);
        btnDeclineView = view;
        btnDeclineView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.declineClicked();
            }
        });
    }

    @Override
    public void unbind() {
        CircleCodeConfirmView target = this.target;
        // The target is read and cleared first, so a repeated unbind is caught before any field is
        // touched.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.memberAvatar1 = null;
        target.memberAvatar2 = null;
        target.memberAvatar3 = null;
        target.progressBar = null;
        target.btnJoin = null;
        target.btnJoinBg = null;
        target.btnDeclineInvitation = null;

        // Listeners are removed so that the views no longer call into the unbound target.
        btnJoinView.setOnClickListener(null);
        btnJoinView = null;
        btnDeclineView.setOnClickListener(null);
        btnDeclineView = null;
    }
}
