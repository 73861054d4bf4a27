/*
 * Wraps Picasso to warm its cache for a URI and to look up member avatars from the cache alone.
 */
package com.miritec.android.shared.utils;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.miritec.android.core.models.gson.FamilyMember;
import com.miritec.utils360.error_handling.Preconditions;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

public class ImageLoader {

    public static void loadImage(final Context context, final Uri path, String placeHolderPath) {
        com.squareup.picasso.RequestCreator requestCreator = Picasso.get().load(path);
        // The placeholder path is applied, as the stable key, only when placeHolderPath is non-empty.
        if (!TextUtils.isEmpty(placeHolderPath)) {
            requestCreator.stableKey(placeHolderPath);
        }
        // fetch() downloads into Picasso's cache with no target, so nothing is shown here. When a
        // stable key is set, it becomes the cache key in place of the URI.
        requestCreator.fetch();
    }

    public static void loadAvatar(Context context, FamilyMember member, com.squareup.picasso.Callback callback) {
        Preconditions.assertNotNull(context);
        Preconditions.assertNotNull(member);
        Preconditions.assertNotNull(callback);
        if (TextUtils.isEmpty(member.avatar)) {
            // OFFLINE limits the request to cached data, so an avatar that was never cached
            // reports failure through the callback instead of downloading. When there is no avatar
            // URL, the member id string is loaded as the path.
            Picasso.get().load(member.id).networkPolicy(NetworkPolicy.OFFLINE, new NetworkPolicy[0]).fetch(callback);
            return;
        }
        Picasso.get().load(member.avatar).networkPolicy(NetworkPolicy.OFFLINE, new NetworkPolicy[0]).fetch(callback);
    }
}
