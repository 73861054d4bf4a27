/*
 * Text view that shows a family member's first name and keeps it current. While attached, it
 * subscribes to FamilyMemberCache changes to firstName for the current member, and each change
 * replaces the stored member and the text. The subscription is renewed on attach and on
 * setFamilyMember while attached, and disposed on detach.
 */
package com.miritec.android.shared.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.miritec.android.circle.FamilyMemberCache;
import com.miritec.android.core.models.gson.FamilyMember;
import com.miritec.utils360.cache.ReactiveCache;

import io.reactivex.functions.Consumer;
import io.reactivex.disposables.Disposable;

public class MemberFirstNameTextView extends TextView {

    private Context mContext;
    private Disposable mSubscription;
    private FamilyMember mMember;

    public MemberFirstNameTextView(Context context) {
        super(context);
        init(context);
    }

    public MemberFirstNameTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public MemberFirstNameTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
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
        unsubscribeIfSubscribed();
        // The old subscription is always disposed; with a null member none replaces it.
        if (mMember != null) {
            mSubscription = FamilyMemberCache.getInstance(mContext)
                    .observeFor(mMember, "firstName")
                    .subscribe(new Consumer<ReactiveCache.Change<FamilyMember>>() {
                        @Override
                        public void accept(ReactiveCache.Change<FamilyMember> change) throws Exception {
                            // Replaces mMember as well, so a later resubscription observes the
                            // updated object.
                            privateSetFamilyMember(change.getNewValue());
                        }
                    });
        }
    }

    private void unsubscribeIfSubscribed() {
        if (mSubscription != null && !mSubscription.isDisposed()) {
            mSubscription.dispose();
        }
    }

    public void setFamilyMember(FamilyMember member) {
        privateSetFamilyMember(member);
        // The window token is non-null only while attached; a detached view subscribes when it is
        // next attached.
        if (getWindowToken() != null) {
            invalidateSubscription();
        }
    }

    private void privateSetFamilyMember(FamilyMember member) {
        mMember = member;
        invalidateFamilyMember();
    }

    private void invalidateFamilyMember() {
        // A null member clears the text.
        setText(mMember != null ? mMember.firstName : null);
    }

}
