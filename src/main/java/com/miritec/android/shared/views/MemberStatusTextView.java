/*
 * Rendering starts in privateSetFamilyMember, which picks the active, paused or stale text from
 * the member's state and share-location flag and passes it to setStatus for colouring. An active
 * member without an address shows a loading text and starts an address lookup; its callback,
 * mAddressListener, renders again. While the view is attached and its window has focus, a
 * FamilyMemberCache subscription feeds changed members back into privateSetFamilyMember. Losing
 * focus or detaching disposes that subscription, and detaching also cancels the lookup.
 */
package com.miritec.android.shared.views;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.widget.TextView;

import com.belroria.android.friendlocator.R;
import com.miritec.android.circle.FamilyMemberCache;
import com.miritec.android.core.UserManager;
import com.miritec.android.core.models.gson.FamilyMember;
import com.miritec.android.location.LocationInfoCollector;
import com.miritec.android.map.models.MapLocation;
import com.miritec.android.shared.utils.AppUtils;
import com.miritec.android.shared.utils.TimeFormatter;

import io.reactivex.disposables.Disposable;

/**
 * A member's status in up to two lines: where the member is (place, address or why it is not
 * known), then since when. The first line is in the primary colour, the rest in the secondary one.
 * The text follows the member's changes in FamilyMemberCache while the window has focus.
 */
public class MemberStatusTextView extends TextView {

    /**
     * Parsed once and shared by all instances; setStatus uses them for the first line and for the
     * later text.
     */
    private static final int PRIMARY_COLOR = Color.parseColor("#3E3E3E");
    private static final int SECONDARY_COLOR = Color.parseColor("#929393");

    protected FamilyMember mMember;
    /** The time the caller passed along with the member (the screen's current time). */
    protected long mSinceTime;
    /**
     * The live cache subscription; there is at most one at a time, because invalidateSubscription
     * disposes the previous one first.
     */
    private Disposable mSubscription;

    /**
     * Runs when a lookup started by stateActive finishes. The address argument is not read and the
     * text is rebuilt from mMember, so a member that still has no address shows the
     * unknown-address text instead of starting another lookup.
     */
    private final MapLocation.AddressListener mAddressListener = new MapLocation.AddressListener() {
        @Override
        public void onAddressUpdate(String address) {
            if (mMember != null && mMember.isAddressSpecified()) {
                stateActive();
            } else {
                setStatus(getContext().getString(R.string.unknown_address));
            }
        }
    };

    public MemberStatusTextView(Context context) {
        super(context);
    }

    public MemberStatusTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MemberStatusTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * One line with an ellipsis at the end, or up to two lines without one, matching the two-line
     * status.
     */
    public void setIsSingleLine(boolean singleLine) {
        setMaxLines(singleLine ? 1 : 2);
        setEllipsize(singleLine ? TextUtils.TruncateAt.END : null);
    }

    public boolean hasFamilyMember() {
        return mMember != null;
    }

    public void setFamilyMember(FamilyMember familyMember, long sinceTime) {
        mSinceTime = sinceTime;
        setFamilyMember(familyMember);
    }

    /**
     * Renders at once, but renews the subscription only while attached (window token present);
     * otherwise onAttachedToWindow sets it up.
     */
    public void setFamilyMember(FamilyMember familyMember) {
        privateSetFamilyMember(familyMember);
        if (getWindowToken() != null) {
            invalidateSubscription();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        if (hasWindowFocus) {
            invalidateSubscription();
        } else {
            unsubscribeIfSubscribed();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Rendering again on attach restarts any address lookup that onDetachedFromWindow
        // cancelled.
        if (mMember != null) {
            privateSetFamilyMember(mMember);
            if (hasWindowFocus()) {
                invalidateSubscription();
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops cache updates and any pending address lookup before the view leaves the window, so
        // no callback sets text on a detached view.
        unsubscribeIfSubscribed();
        if (mMember != null && mMember.location != null) {
            mMember.location.cancelAddressUpdate(getContext(), mAddressListener);
        }
        super.onDetachedFromWindow();
    }

    private void invalidateSubscription() {
        unsubscribeIfSubscribed();
        if (mMember == null) {
            return;
        }
        // A change passes only when the member object differs and something shown in the text
        // changed. The null XOR test comes first: when exactly one side is null it is true, and
        // the checks that read both members are skipped. When both are null, the identity test
        // fails. For two non-null members, a new location, state or issues value passes.
        mSubscription = FamilyMemberCache.getInstance(getContext()).observe(mMember)
                .filter(change -> {
                    FamilyMember oldMember = change.getOldValue();
                    FamilyMember newMember = change.getNewValue();
                    // Only changes that can alter the text pass.
                    return oldMember != newMember
                            && ((newMember == null) ^ (oldMember == null)
                            || !LocationInfoCollector.isSameLocation(newMember.location, oldMember.location)
                            || newMember.getState() != oldMember.getState()
                            || !AppUtils.equalsNullSafe(newMember.issues, oldMember.issues));
                })
                .subscribe(change -> privateSetFamilyMember(change.getNewValue()));
    }

    private void unsubscribeIfSubscribed() {
        if (mSubscription != null && !mSubscription.isDisposed()) {
            mSubscription.dispose();
        }
    }

    private void privateSetFamilyMember(FamilyMember familyMember) {
        // A late address for the previous member must not overwrite the new member's status.
        if (mMember != null && mMember.location != null) {
            mMember.location.cancelAddressUpdate(getContext(), mAddressListener);
        }
        mMember = familyMember;
        if (mMember == null) {
            setStatus("");
            return;
        }
        // The signed-in user counts as active, whatever the member state says.
        boolean isMe = TextUtils.equals(mMember.id, UserManager.getInstance(getContext()).getUserId());
        FamilyMember.State state = mMember.getState();
        // For another member in a state other than ACTIVE or STALE, no text is set here, so the
        // previous text stays.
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

    private void stateActive() {
        Context context = getContext();
        // Without an address, a member with a valid location shows the loading text until
        // mAddressListener renders again; a member without one shows the unknown-address text.
        if (!mMember.isAddressSpecified()) {
            if (mMember.hasValidLocation()) {
                setStatus(context.getString(R.string.loading));
                mMember.location.startAddressUpdate(context, mAddressListener);
            } else {
                setStatus(context.getString(R.string.unknown_address));
            }
            return;
        }
        StringBuilder builder = new StringBuilder();
        String placeName = mMember.getPlaceName();
        // A place name wins over the short address. With neither, the time becomes the first and
        // only line and takes the primary colour.
        if (!TextUtils.isEmpty(placeName)) {
            builder.append(context.getString(R.string.at_place_name, placeName)).append("\n");
        } else if (!TextUtils.isEmpty(mMember.getShortAddress())) {
            builder.append(mMember.getShortAddress()).append("\n");
        }
        long since = mMember.getPlaceSince();
        // -1 marks that there is no place-since time; the last location update is shown instead.
        if (since != -1) {
            builder.append(TimeFormatter.formatSince(context, since));
        } else {
            builder.append(TimeFormatter.formatLastUpdated(context, mMember.getLastLocationUpdate()));
        }
        setStatus(builder.toString());
    }

    private void statePaused() {
        Context context = getContext();
        // The second line gives the time from the share-off timestamp.
        setStatus(context.getString(R.string.location_paused) + "\n"
                + TimeFormatter.formatLastUpdated(context, mMember.features.shareOffTimestamp));
    }

    private void stateStale() {
        Context context = getContext();
        int reason;
        // Location services off and background refresh off share one message; every other issue
        // type shows the no-network text.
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
        StringBuilder builder = new StringBuilder(context.getString(reason));
        // With no last update time (0 or less), the status is the reason alone, on one line.
        if (mMember.getLastLocationUpdate() > 0) {
            builder.append("\n").append(TimeFormatter.formatLastUpdated(context, mMember.getLastLocationUpdate()));
        }
        setStatus(builder.toString());
    }

    /**
     * Shows the status; the text before the first newline is the first line.
     */
    protected void setStatus(String status) {
        if (TextUtils.isEmpty(status)) {
            setText(status);
            return;
        }
        SpannableString span = new SpannableString(status);
        int newline = status.indexOf('\n');
        // For "At Home\n5 min ago" the newline is at index 7, so the primary colour covers 0 to 7
        // and the secondary colour covers 7 to the end, newline included.
        int firstLineEnd = (newline == -1) ? status.length() : newline;
        span.setSpan(new ForegroundColorSpan(PRIMARY_COLOR), 0, firstLineEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        if (newline != -1) {
            span.setSpan(new ForegroundColorSpan(SECONDARY_COLOR), newline, status.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        setText(span);
    }
}
