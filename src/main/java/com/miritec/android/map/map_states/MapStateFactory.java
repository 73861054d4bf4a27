/*
 * Creates the first-user-experience state when FueStateManager holds stored flow state for the
 * context, otherwise the permission state.
 */
package com.miritec.android.map.map_states;

import android.content.Context;

import com.miritec.android.first_user_experience.fue_2_0.FueStateManager;

public class MapStateFactory {

    public static MapState create(Context context, MapState.MapStateListener listener) {
        if(FueStateManager.hasState(context)) {
            return new FueMapState(listener);
        } else {
            return new PermissionMapState(listener);
        }
    }
}
