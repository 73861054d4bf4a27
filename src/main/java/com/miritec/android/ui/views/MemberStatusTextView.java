/*
 * Shows a one- or two-line status for a family member: where they are and since when, that
 * location sharing is paused, or why their data is stale. invalidateFamilyMember picks the status
 * from the member's id, state and sharing flag. setStatus styles the text so any second line looks
 * different from the first. Updates come from two sources: a MemberStore subscription held only
 * while the window has focus, and an address lookup on the member's location, started when no
 * address is known yet. Switching members or detaching cancels that lookup.
 */
package com.miritec.android.ui.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.widget.TextView;

import com.belroria.android.friendlocator.R;
import com.miritec.android.data.MemberStore;
import com.miritec.android.data.map.MapLocation;
import com.miritec.android.data.UserManager;
import com.miritec.android.location.LocationParams;
import com.miritec.android.models.gson.FamilyMember;
import com.miritec.android.utils.DensityUtils;
import com.miritec.android.utils.FeatureSupportUtils;
import com.miritec.android.utils.TimeFormatter;
import com.miritec.utils360.CustomTypefaceSpan;
import com.miritec.utils360.async.AsyncResult;

import rx.Subscription;
import rx.functions.Action1;
import rx.functions.Func1;

public class MemberStatusTextView extends TextView {

    private Context mContext;
    FamilyMember mMember;
    private Subscription mSubscription;

    /**
     * Built once in init and reused. Each setStatus call attaches these same instances to a new
     * SpannableString.
     */
    private Object mRegularTextSpan, mSemiboldTextSpan, mSizeTextSpan, mPrimaryColorTextSpan,
            mSecondaryColorTextSpan;

    /**
     * Runs when the lookup started in stateActive reports back. It ignores the address argument
     * and checks mMember again: if an address is now specified it rebuilds the active text,
     * otherwise it shows the unknown-address text.
     */
    final private MapLocation.AddressUpdateListener mAddressUpdateListener = new MapLocation.AddressUpdateListener() {
        @Override
        public void onAddressUpdate(String address) {
            // handle address update
            if (mMember.isAddressSpecified()) {
                stateActive();
            } else {
                setStatus(R.string.unknown_address);
            }
        }
    };

    public MemberStatusTextView(Context context) {
        super(context);
        init(context);
    }

    public MemberStatusTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public MemberStatusTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        mContext = context;

        // Cache text spans
        Typeface regular = Typeface.createFromAsset(mContext.getAssets(), "fonts/proxima_nova_regular.ttf");
        mRegularTextSpan = new CustomTypefaceSpan("", regular);

        Typeface semibold = Typeface.createFromAsset(mContext.getAssets(), "fonts/proxima_nova_semibold.ttf");
        mSemiboldTextSpan = new CustomTypefaceSpan("", semibold);

        // 16 dp converted to pixels once, then applied to the whole status.
        mSizeTextSpan = new AbsoluteSizeSpan(DensityUtils.dpToPx(mContext, 16));

        mPrimaryColorTextSpan = new ForegroundColorSpan(Color.parseColor("#3E3E3E"));
        mSecondaryColorTextSpan = new ForegroundColorSpan(Color.parseColor("#929393"));
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);

        // The subscription follows window focus and attachment. Updates stop while the window has
        // no focus or the view is detached, and regaining focus subscribes again.
        if (hasWindowFocus) {
            invalidateSubscription();
        } else {
            unsubscribeIfSubscribed();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Running privateSetFamilyMember again rebuilds the text, which can restart the lookup
        // that detaching cancelled. Without focus the subscription waits for onWindowFocusChanged.
        if (mMember != null) {
            privateSetFamilyMember(mMember);
            if (hasWindowFocus()) {
                invalidateSubscription();
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        unsubscribeIfSubscribed();
        // Cancels any pending lookup so its listener no longer rewrites this detached view.
        if (mMember != null && mMember.location != null) {
            mMember.location.cancelAddressUpdate(mContext, mAddressUpdateListener);
        }
        super.onDetachedFromWindow();
    }

    private void invalidateSubscription() {
        unsubscribeIfSubscribed();

        if (mMember != null) {
            // Passes an emission only when the member object changed and either exactly one side
            // is null or the location, state or issues differ. Both null fails the identity test,
            // and the xor comes first, so the later comparisons only run with both values
            // non-null. A new object differing only in name is dropped.
            mSubscription = MemberStore.getInstance(mContext).observeMember(mMember).filter(new Func1<AsyncResult.ResultValue<FamilyMember>, Boolean>() {
                @Override
                public Boolean call(AsyncResult.ResultValue<FamilyMember> value) {
                    FamilyMember oldMember = value.getOldValue();
                    FamilyMember newMember = value.getNewValue();
                    return oldMember != newMember
                            && ((newMember == null) ^ (oldMember == null)
                            || !LocationParams.isSameLocation(newMember.location, oldMember.location)
                            || newMember.getState() != oldMember.getState()
                            || !DensityUtils.isEqual(newMember.issues, oldMember.issues));
                }
            }).subscribe(new Action1<AsyncResult.ResultValue<FamilyMember>>() {
                public void call(AsyncResult.ResultValue<FamilyMember> value) {
                    // A null new value clears the text and leaves mMember null.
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

    public boolean hasFamilyMember() {
        return mMember != null;
    }

    public void setFamilyMember(FamilyMember familyMember) {
        privateSetFamilyMember(familyMember);
        invalidateSubscription();
    }

    final void privateSetFamilyMember(FamilyMember familyMember) {
        // The lookup listener reads whatever mMember is current, so the previous member's lookup
        // is cancelled before the swap.
        if (mMember != null && mMember.location != null) {
            mMember.location.cancelAddressUpdate(mContext, mAddressUpdateListener);
        }

        mMember = familyMember;
        invalidateFamilyMember();
    }

    private void invalidateFamilyMember() {
        if (mMember == null) {
            setStatus("");
        } else {
            boolean isMe = TextUtils.equals(mMember.id, UserManager.getInstance(mContext).getUserId());
            FamilyMember.State state = mMember.getState();
            // The signed-in user counts as active whatever their state. A member who is not the
            // user and is neither active nor stale leaves the previous text in place.
            if (isMe || state == FamilyMember.State.ACTIVE) {
                if (mMember.features.shareLocation) {
                    stateActive();
                } else {
                    statePaused();
                }
            } else if (state == FamilyMember.State.STALE) {
                stateStale();
            }
        }
    }

    /**
     * With a known address, the first line is the place name or, failing that, the formatted short
     * address. The second line is either the time since arriving at the place or the second
     * address line with a relative update time. Without an address, a lookup starts if the
     * location is valid.
     */
    final void stateActive() {
        if (mMember.isAddressSpecified()) {
            StringBuilder builder = new StringBuilder();
            String placeName = mMember.getPlaceName();
            if (!TextUtils.isEmpty(placeName)) {
                builder.append(mContext.getString(R.string.at_place_name, placeName))
                        .append("\n");
            } else {
                if (!TextUtils.isEmpty(mMember.getShortAddress())) {
                    builder.append(FeatureSupportUtils.formatAddress(mContext, mMember.getShortAddress()))
                            .append("\n");
                }
            }
            long upSince = mMember.getPlaceSince();
            // -1 from getPlaceSince means there is no arrival time, so the second address line and
            // the last update time are used instead.
            if (upSince != -1) {
                builder.append(mContext.getString(R.string.since_time, TimeFormatter.formatTime(mContext, upSince)));
            } else {
                builder.append(mMember.getAddress2())
                        .append(" - ")
                        .append(TimeFormatter.formatRelativeTime(mContext, mMember.getLastLocationUpdate()));
            }

            setStatus(builder.toString());
        } else {
            setStatus("");

            if (mMember.hasValidLocation()) {
                setStatus(R.string.loading);
                // The loading text stays until the listener's callback replaces it.
                mMember.location.startAddressUpdate(mContext, mAddressUpdateListener);
            } else {
                setStatus(R.string.unknown_address);
            }
        }
    }

    private void statePaused() {
        setStatus(mContext.getString(R.string.location_paused) + "\n"
                + mContext.getString(R.string.last_updated_x, TimeFormatter.formatTimestamp(mMember.features.shareOffTimestamp)));
    }

    private void stateStale() {
        int reason;
        // Location services off and background refresh off share one message. Any other issue type
        // gets the no-network text.
        switch (mMember.issues.type) {
            case LOGGED_OUT:
                reason = R.string.logged_out;
                break;
            case LOCATION_SERVICES_OFF:
            case BACKGROUND_REFRESH_OFF:
                reason = R.string.gps_turned_off;
                break;
            default:
                reason = R.string.no_network_phone_off;
        }

        StringBuilder builder = new StringBuilder();
        builder.append(mContext.getString(reason));
        // The last-updated line is added only for a positive timestamp, so 0 leaves a single line.
        if (mMember.getLastLocationUpdate() > 0) {
            builder.append("\n")
                    .append(mContext.getString(R.string.last_updated_x, TimeFormatter.formatTimestamp(mMember
                            .getLastLocationUpdate())));
        }
        setStatus(builder.toString());
    }

    private void setStatus(int resId) {
        setStatus(mContext.getString(resId));
    }

    private void setStatus(String status) {
        // Empty strings are set without spans.
        if (!TextUtils.isEmpty(status)) {
            SpannableString span = applyStyle(status);
            setText(span);
        } else {
            setText(status);
        }
    }

    private SpannableString applyStyle(String status) {
        SpannableString span = new SpannableString(status);

        int length = status.length();
        int newlineIndex = status.indexOf("\n");
        // For example, "At Home\nsince 5 PM" has newlineIndex 7. Characters 0 to 6 get the primary
        // color, and everything from 7 on, the newline included, gets the regular font and
        // secondary color. With no newline the whole text counts as the first line, which keeps
        // the view's own typeface.
        int firstLineCount = newlineIndex;
        if (firstLineCount == -1) {
            firstLineCount = length;
        }
        span.setSpan(mSizeTextSpan, 0, length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        span.setSpan(mPrimaryColorTextSpan, 0, firstLineCount, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        if (newlineIndex != -1) {
            span.setSpan(mRegularTextSpan, firstLineCount, length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            span.setSpan(mSecondaryColorTextSpan, firstLineCount, length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        return span;
    }

}
