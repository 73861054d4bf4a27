package com.miritec.android.location.strategies;

import android.content.Context;

/**
 * A strategy that samples activity (activity recognition) instead of locations. LocationSampler
 * starts no location sampling for it.
 */
public abstract class ActivityStrategy extends BaseStrategy {

    public ActivityStrategy(Context context, String logKey) {
        super(context, logKey);
    }
}
