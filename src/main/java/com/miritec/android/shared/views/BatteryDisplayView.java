/*
 * Shows a member's battery as one horizontal row: an optional dot separator, a battery icon and a
 * percent label. The view holds one FamilyMember and refreshes whenever the member is set,
 * whenever the member cache reports a location change, and, for the current user, whenever the
 * system broadcasts a battery change. Those subscriptions exist only while the view is attached.
 * Attaching or setting a member resubscribes, and detaching drops both. Public static helpers hold
 * the rules for visibility, text and icon so other code can apply the same rules.
 */
package com.miritec.android.shared.views;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belroria.android.friendlocator.R;
import com.miritec.android.circle.FamilyMemberCache;
import com.miritec.android.core.models.gson.FamilyMember;
import com.miritec.android.core.models.gson.FamilyMemberIssues;
import com.miritec.android.shared.utils.AndroidUtils;
import com.miritec.android.shared.utils.AppUtils;
import com.miritec.android.shared.utils.L360Log;
import com.miritec.utils360.cache.ReactiveCache;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

public class BatteryDisplayView extends LinearLayout {
    private static final String LOG_TAG = "BatteryDisplayView";

    /**
     * Lower bounds of the icon bands, tested from the highest down in getBatteryIcon.
     */
    public static final float FULL_BATTERY_MINIMUM = 100F;
    public static final float HIGH_BATTERY_MINIMUM = 67F;
    public static final float MEDIUM_BATTERY_MINIMUM = 34F;

    public static final float LOW_BATTERY_MINIMUM = 20F;
    public static final float LOW_RED_BATTERY_MINIMUM = 0F;

    private FamilyMember mFamilyMember;

    private ImageView mBatteryImage;
    private TextView mBatteryPercentText;
    private BroadcastReceiver mBatteryChangedReceiver;
    private Disposable mMemberBatterySubscription;

    /**
     * Last icon set; updateBatteryIcon skips setImageResource while the band is unchanged, and -1
     * makes the first update always apply.
     */
    private int mLastBatteryDrawable = -1;

    public BatteryDisplayView(Context context, AttributeSet attrs) {
        super(context, attrs);

        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);

        // check to see if we should display the separator at beginning of this view
        boolean shouldDisplaySeparatorView = true;
        // Reads attribute index 0 of the styleable and shows the separator by default; the array
        // is recycled in finally even if reading fails.
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.BatteryDisplayView, 0, 0);
        if (a != null) {
            try {
                shouldDisplaySeparatorView = a.getBoolean(0, true);
            } finally {
                a.recycle();
            }
        }

        // add the separator if desired.
        if (shouldDisplaySeparatorView) {
            // Child views are built with the same attrs, so attributes given to this view also
            // apply to them.
            TextView dividerView = new TextView(context, attrs);
            dividerView.setText(" \u00B7 ");
            addView(dividerView);
        }

        // add the image of the battery
        mBatteryImage = new ImageView(context, attrs);
        LayoutParams layoutParams = new LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        int padding = AppUtils.dpToPx(context, 5);
        int verticalOffset = AppUtils.dpToPx(context, 1);
        // Puts a 5dp gap between icon and text and a 1dp top margin that lowers the icon.
        layoutParams.setMargins(0, verticalOffset, padding, 0);
        mBatteryImage.setLayoutParams(layoutParams);
        addView(mBatteryImage);

        // add the text that shows the percent full
        mBatteryPercentText = new TextView(context, attrs);
        mBatteryPercentText.setLines(1);
        addView(mBatteryPercentText);
    }

    /**
     * Refreshes right away, then resubscribes for the new member if attached; otherwise the next
     * attach subscribes.
     */
    public void setFamilyMember(FamilyMember familyMember) {
        mFamilyMember = familyMember;

        updateView();
        if (getWindowToken() != null) {
            tryToSubscribeToMember();
        }
    }

    /**
     * Hides the whole row unless the level is valid and the member is either active or out of
     * battery.
     */
    private void updateView() {
        float batteryLevel = getBatteryLevel();
        if (isBatteryPillarDisplayEnabled(getContext(), mFamilyMember, batteryLevel)) {
            setVisibility(VISIBLE);
            updateBatteryText(batteryLevel);
            updateBatteryIcon(batteryLevel);
        } else {
            setVisibility(GONE);
        }
    }

    private float getBatteryLevel() {
        return getBatteryLevelForMember(getContext(), mFamilyMember);
    }

    /**
     * A null member gives -1, which fails isValidBatteryLevel. For the current user the device
     * reading is used, falling back to the stored battery when it is outside 0 to 100. Other
     * members always use the stored value.
     */
    public static float getBatteryLevelForMember(Context context, FamilyMember member) {
        if (member == null) {
            return -1F; // invalid value
        } else if (member.isCurrentUser(context)) {
            float batteryLevel = AndroidUtils.getBatteryPercentageOrFull(context);
            if (!isValidBatteryLevel(batteryLevel)) {
                // Sometimes we don't get a valid battery level from the device... in that case
                // just use the last known level of the member.
                batteryLevel = member.getBattery();
            }
            return batteryLevel;
        } else {
            return member.getBattery();
        }
    }

    /**
     * The current user uses the device's charging state. Others use the charging flag of their
     * last location, or false when there is no location.
     */
    private boolean isCharging() {
        if (mFamilyMember == null) {
            return false;
        } else if (mFamilyMember.isCurrentUser(getContext())) {
            return AndroidUtils.isCharging(getContext());
        } else {
            return mFamilyMember.location != null && mFamilyMember.location.charging;
        }
    }

    private boolean isOutOfBattery() {
        return isOutOfBattery(getContext(), mFamilyMember);
    }

    /**
     * The current user is never counted as out of battery; for others it needs an issue of type
     * OUT_OF_BATTERY.
     */
    private static boolean isOutOfBattery(Context context, FamilyMember member) {
        return member != null &&
                !member.isCurrentUser(context) &&
                member.issues != null &&
                member.issues.type == FamilyMemberIssues.Type.OUT_OF_BATTERY;
    }

    /**
     * Example: an active member at 55 passes. A member at 55 who is not active passes only with an
     * out-of-battery issue. Levels of -1 or 120 always fail.
     */
    public static boolean isBatteryPillarDisplayEnabled(Context context, FamilyMember member, float batteryLevel) {
        return member != null &&
                isValidBatteryLevel(batteryLevel) &&
                (member.getState() == FamilyMember.State.ACTIVE ||
                        isOutOfBattery(context, member));
    }

    private void updateBatteryText(float batteryLevel) {
        mBatteryPercentText.setText(getBatteryDisplayString(batteryLevel));
    }

    /**
     * Below 20 the label is empty, so only the icon shows. Otherwise the fraction is cut off, so
     * 67.9 becomes "67%".
     */
    public static String getBatteryDisplayString(float batteryLevel) {
        if (batteryLevel < LOW_BATTERY_MINIMUM) {
            return "";
        } else {
            return String.valueOf((int) batteryLevel) + "%";
        }
    }

    private void updateBatteryIcon(float batteryLevel) {
        int drawableId = getBatteryIcon(batteryLevel, isCharging(), isOutOfBattery());
        if (mLastBatteryDrawable != drawableId) {
            mLastBatteryDrawable = drawableId;
            mBatteryImage.setImageResource(mLastBatteryDrawable);
        }
    }

    /**
     * Charging wins over out of battery, and both win over the level bands. Example: 50 is at
     * least 34 but below 67, which gives the medium icon, while 15 gives low red.
     */
    public static int getBatteryIcon(float batteryLevel, boolean isCharging, boolean isOutOfBattery) {
        if (isCharging) {
            return R.drawable.ic_battery_charging;
        } else if (isOutOfBattery) {
            return R.drawable.ic_battery_out;
        } else if (batteryLevel >= FULL_BATTERY_MINIMUM) {
            return R.drawable.ic_battery_full;
        } else if (batteryLevel >= HIGH_BATTERY_MINIMUM) {
            return R.drawable.ic_battery_high;
        } else if (batteryLevel >= MEDIUM_BATTERY_MINIMUM) {
            return R.drawable.ic_battery_medium;
        } else if (batteryLevel >= LOW_BATTERY_MINIMUM) {
            return R.drawable.ic_battery_low;
        } else if (batteryLevel >= LOW_RED_BATTERY_MINIMUM) {
            return R.drawable.ic_battery_low_red;
        } else {
            // If we get an invalid battery level value, just go ahead and
            // show the full battery icon.
            L360Log.logError(LOG_TAG, "updateBatteryIcon() battery level is invalid... defaulting to full battery icon");
            return R.drawable.ic_battery_full;
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        tryToSubscribeToMember();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        unsubscribeFromMember();
    }

    /**
     * Clears old subscriptions first, so repeated calls from attach and setFamilyMember never
     * stack observers or receivers.
     */
    private void tryToSubscribeToMember() {
        unsubscribeFromMember();
        if (mFamilyMember == null) {
            // The member isn't set yet; setFamilyMember() will try to subscribe again.
            return;
        }
        mMemberBatterySubscription = FamilyMemberCache.getInstance(getContext())
                .observeFor(mFamilyMember, "location")
                .subscribe(new Consumer<ReactiveCache.Change<FamilyMember>>() {
                    @Override
                    public void accept(ReactiveCache.Change<FamilyMember> change) throws Exception {
                        // The cached new value replaces the held member, so later reads use the
                        // fresh copy.
                        mFamilyMember = change.getNewValue();
                        updateView();
                    }
                });
        // Only the current user's level comes from the device, so only then is
        // ACTION_BATTERY_CHANGED watched. Because that broadcast is sticky, registering also
        // triggers an immediate refresh.
        if (mFamilyMember.isCurrentUser(getContext())) {
            IntentFilter filter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
            mBatteryChangedReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    updateView();
                }
            };
            getContext().registerReceiver(mBatteryChangedReceiver, filter);
        }
    }

    private void unsubscribeFromMember() {
        if (mMemberBatterySubscription != null && !mMemberBatterySubscription.isDisposed()) {
            mMemberBatterySubscription.dispose();
        }
        // Nulled in every case, so a stale reference is never disposed again.
        mMemberBatterySubscription = null;

        // Keeps at most one receiver registered, because tryToSubscribeToMember calls this before
        // registering a new one.
        if (mBatteryChangedReceiver != null) {
            getContext().unregisterReceiver(mBatteryChangedReceiver);
            mBatteryChangedReceiver = null;
        }
    }

    /**
     * Valid levels are 0 to 100 inclusive.
     */
    private static boolean isValidBatteryLevel(float batteryLevel) {
        return batteryLevel >= 0 && batteryLevel <= 100;
    }
}
