/*
 * Draws one member's StatusAvatarDrawable and keeps it current from FamilyMemberCache. The
 * drawable's redraw requests come back through mCallback, and onDraw sizes the drawable to the
 * view on each pass. A cache subscription exists only while the view is attached and its window
 * has focus: gaining focus or attaching subscribes again, and losing focus or detaching disposes
 * it. Only changes to state, avatar, first name or location sharing, or a value appearing or
 * disappearing, reach privateSetFamilyMember, which updates the drawable without subscribing
 * again.
 */
package com.miritec.android.shared.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.miritec.android.circle.FamilyMemberCache;
import com.miritec.android.core.models.gson.FamilyMember;
import com.miritec.utils360.cache.ReactiveCache;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Predicate;

public class StatusAvatarView extends View {
    private FamilyMember mMember;
    private StatusAvatarDrawable mDrawable;
    private Context mContext;
    private Disposable mSubscription;

    /**
     * Only invalidation is forwarded. Scheduled drawable work is ignored, so the drawable can't
     * run timed updates through this view.
     */
    private final Drawable.Callback mCallback = new Drawable.Callback() {
        @Override
        public void invalidateDrawable(Drawable who) {
            invalidate();
        }

        @Override
        public void scheduleDrawable(Drawable who, Runnable what, long when) {
        }

        @Override
        public void unscheduleDrawable(Drawable who, Runnable what) {
        }
    };

    public StatusAvatarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public StatusAvatarView(Context context) {
        super(context);
        init(context);
    }

    @SuppressLint("NewApi")
    private void init(Context context) {
        mContext = context;
        // Created once with a circle radius of 0 and reused for every member.
        mDrawable = new StatusAvatarDrawable(mContext, 0);
        mDrawable.setCallback(mCallback);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            setLayerType(LAYER_TYPE_SOFTWARE, null);
        }
    }

    public void setMaxNameTextSize(int maxTextSizeInSp) {
        // no-op
    }

    public void setShowName(boolean showName) {
        // no-op
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        // Subscribes only while the window has focus, so an unfocused window stops receiving cache
        // updates.
        if (hasWindowFocus) {
            invalidateSubscription();
        } else {
            unsubscribeIfSubscribed();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // If the window doesn't have focus yet, onWindowFocusChanged subscribes later.
        if (hasWindowFocus()) {
            invalidateSubscription();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Disposed before super, so no change is applied to a detached view.
        unsubscribeIfSubscribed();
        super.onDetachedFromWindow();
    }

    /**
     * Disposes any earlier subscription first, so at most one is live; with no member, none is
     * created.
     */
    private void invalidateSubscription() {
        unsubscribeIfSubscribed();

        if(mMember != null) {
            mSubscription = FamilyMemberCache.getInstance(mContext).edit2()
                                             .setObject(mMember)
                                             .setValue(mMember)
                                             .execute()
                                             .filter(new Predicate<ReactiveCache.Change<FamilyMember>>() {
                                                 @Override
                                                 public boolean test(ReactiveCache.Change<FamilyMember> change) throws Exception {
                                                     FamilyMember newVal = change.getNewValue();
                                                     FamilyMember oldVal = change.getOldValue();
                                                     // When both values are null, nothing visible
                                                     // changed. When only one is null, the member
                                                     // appeared or disappeared, so the change is always
                                                     // applied.
                                                     if (newVal == null && oldVal == null) {
                                                         return false;
                                                     } else if (newVal == null || oldVal == null) {
                                                         return true;
                                                     } else {
                                                         if(newVal.getState() != oldVal.getState()) {
                                                             return true;
                                                         }
                                                         if(!TextUtils.equals(newVal.avatar, oldVal.avatar)) {
                                                             return true;
                                                         }
                                                         if(!TextUtils.equals(newVal.firstName, oldVal.firstName)) {
                                                             return true;
                                                         }
                                                         // A missing features object counts as not sharing
                                                         // location.
                                                         if((newVal.features != null ? newVal.features.shareLocation : false) != (oldVal.features != null ? oldVal.features.shareLocation : false)) {
                                                             return true;
                                                         }
                                                         return false;
                                                     }

                                                 }
                                             })
                                             .subscribe(new Consumer<ReactiveCache.Change<FamilyMember>>() {
                                                 @Override
                                                 public void accept(ReactiveCache.Change<FamilyMember> change) throws Exception {
                                                     // Uses the private setter, so applying the change
                                                     // doesn't dispose and recreate this subscription.
                                                     privateSetFamilyMember(change.getNewValue());
                                                 }
                                             });
        }
    }

    private void unsubscribeIfSubscribed() {
        if(mSubscription != null && !mSubscription.isDisposed()) {
            mSubscription.dispose();
            mSubscription = null;
        }
    }

    /**
     * Applies the member at once, then subscribes for later changes to it if attached; otherwise
     * the next attach subscribes.
     */
    public void setFamilyMember(FamilyMember familyMember) {
        privateSetFamilyMember(familyMember);
        // A window token means the view is attached. Unlike onAttachedToWindow, this path
        // subscribes without checking window focus.
        if (getWindowToken() != null) {
            invalidateSubscription();
        }
    }

    private void privateSetFamilyMember(FamilyMember familyMember) {
        mMember = familyMember;
        mDrawable.setFamilyMember(familyMember);
    }

    public FamilyMember getFamilyMember() {
        return mMember;
    }

    @Override
    public void setSelected(boolean isSelected) {
        // Forwards only to the drawable; View's own selected state is left unchanged.
        mDrawable.setSelected(isSelected);

    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mMember != null) {
            // Bounds are reset on every draw, so the drawable follows the view's current size.
            mDrawable.setBounds(0, 0, getWidth(), getHeight());
            mDrawable.draw(canvas);
        }
    }


}
