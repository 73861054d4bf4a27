/*
 * Pairs the stored active user id with the "active_circle_id" setting into a CompoundCircleId; the
 * circle part is null when that setting is absent.
 */
package com.miritec.koko.utilities;

import android.content.Context;

import com.miritec.android.settings.data.SettingsProvider;
import com.miritec.model_store.places.CompoundCircleId;

public class ActiveCircleUtils {
    public static CompoundCircleId getActiveCompoundCircleId(Context context) {
        return new CompoundCircleId(SettingsProvider.getActiveUserId(context),
                SettingsProvider.getString(context, "active_circle_id", null));
    }
}
