package com.miritec.android.first_user_experience;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.fragment.app.FragmentActivity;

import com.miritec.android.first_user_experience.fue_2_0.FueStateManager;

/**
 * Small entry points into the first-user-experience flow kept by {@link FueStateManager}: which
 * flow a new user walks, whether a step follows, and the end of the flow.
 */
public class FueHelper {

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("life360Prefs", Context.MODE_PRIVATE);
    }

    /**
     * A freshly created account owns its circle, so it walks the admin flow.
     */
    public static void onAccountCreated(Context context) {
        FueStateManager.setAdminFlow(context, true);
    }

    /**
     * Accepting an invite joins an existing circle, so the user walks the join flow.
     */
    public static void onInviteAccepted(Context context) {
        FueStateManager.setAdminFlow(context, false);
    }

    public static boolean hasNextScreen(Context context) {
        return FueStateManager.getNextState(context) != null;
    }

    public static void startNextScreen(FragmentActivity activity) {
        FueStateManager.advance(activity);
    }

    /**
     * Ends the flow: the stored step is dropped and the first session is over.
     */
    public static void markFueComplete(Context context) {
        FueStateManager.clearState(context);
        FirstSessionPrefs.clearFirstSession(context);
    }

    /**
     * True once the add-place overview has been shown. The first call records it as shown, so the
     * overview appears only once.
     */
    public static boolean hasSeenAddPlaceOverview(Context context) {
        final boolean seen = prefs(context).getBoolean("PREF_FUE_SEEN_ADD_PLACE_OVERVIEW", false);
        if (!seen) {
            prefs(context).edit().putBoolean("PREF_FUE_SEEN_ADD_PLACE_OVERVIEW", true).apply();
        }
        return seen;
    }
}
