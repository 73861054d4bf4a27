package com.miritec.android.ui.avatars;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.miritec.android.core.models.gson.FamilyMember;
import com.miritec.android.images.ImageLoaderProvider;

/**
 * Members' avatar pictures that were already loaded, so an avatar view can show one at once
 * while its own request runs.
 */
public final class AvatarBitmapCache {

    private static AvatarBitmapCache instance;

    private AvatarBitmapCache() {
    }

    public static synchronized AvatarBitmapCache getInstance(Context context) {
        if (instance == null) {
            instance = new AvatarBitmapCache();
        }
        return instance;
    }

    /**
     * The member's avatar picture if it was loaded before, else null.
     */
    public Bitmap getBitmap(FamilyMember member) {
        return member == null || TextUtils.isEmpty(member.avatar) ? null : ImageLoaderProvider.getCachedBitmap(member.avatar);
    }
}
