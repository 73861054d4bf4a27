/*
 * Shows a family member's first name and keeps it current through MemberStore's observer for that
 * member's "firstName" field. setFamilyMember sets the text at once and then subscribes again.
 * Attaching to a window resubscribes and detaching unsubscribes. Each emission replaces the stored
 * member with the new value and rewrites the text.
 */
package com.miritec.android.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.miritec.android.data.MemberStore;
import com.miritec.android.models.gson.FamilyMember;
import com.miritec.utils360.async.AsyncResult;

import rx.Subscription;
import rx.functions.Action1;

public class MemberFirstNameTextView extends TextView {

    private Context mContext;
    private FamilyMember mMember;
    private Subscription mSubscription;

    public MemberFirstNameTextView(Context context) {
        super(context);
        init(context);
    }

    public MemberFirstNameTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public MemberFirstNameTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        mContext = context;
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        invalidateSubscription();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        unsubscribeIfSubscribed();
    }

    private void invalidateSubscription() {
        // Dropping the old subscription first keeps at most one active. After a member switch,
        // updates for the previous member stop arriving.
        unsubscribeIfSubscribed();

        if (mMember != null) {
            mSubscription = MemberStore.getInstance(mContext).observeMemberField(mMember, "firstName").subscribe(new Action1<AsyncResult.ResultValue<FamilyMember>>() {
                public void call(AsyncResult.ResultValue<FamilyMember> value) {
                    // Replaces only the member and the text, without resubscribing. A null new
                    // value clears the text, and the next attach then subscribes to nothing.
                    privateSetFamilyMember(value.getNewValue());
                }
            });
        }
    }

    private void unsubscribeIfSubscribed() {
        if (mSubscription != null && !mSubscription.isUnsubscribed()) {
            mSubscription.unsubscribe();
        }
    }

    public void setFamilyMember(FamilyMember member) {
        privateSetFamilyMember(member);
        invalidateSubscription();
    }

    final void privateSetFamilyMember(FamilyMember member) {
        mMember = member;
        invalidateFamilyMember();
    }

    private void invalidateFamilyMember() {
        // A null member clears the text.
        setText((mMember != null) ? mMember.firstName : null);
    }

}
