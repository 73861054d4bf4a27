package com.miritec.android.shared.utils;

import android.content.Context;

import com.miritec.android.core.models.gson.FamilyMember;
import com.squareup.picasso.Callback;
import com.tasks.callbacks.ResultCallback;

/**
 * Member helpers of the first-user screens.
 */
public final class MemberUtils {

    private MemberUtils() {
    }

    /**
     * Succeeds when the member's avatar image is already on the device (see ImageLoader.loadAvatar).
     */
    public static void checkAvatar(Context context, FamilyMember member, final ResultCallback callback) {
        ImageLoader.loadAvatar(context, member, new Callback() {
            @Override
            public void onSuccess() {
                callback.onSuccess();
            }

            @Override
            public void onError(Exception e) {
                callback.onFailure();
            }
        });
    }
}
