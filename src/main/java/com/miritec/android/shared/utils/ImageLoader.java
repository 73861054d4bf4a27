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
        com.squareup.picasso.u requestCreator = Picasso.b().a(path);
        // The placeholder is applied only when placeHolderPath is non-empty.
        if (!TextUtils.isEmpty(placeHolderPath)) {
            requestCreator.a(placeHolderPath);
        }
        requestCreator.e();
    }

    public static void loadAvatar(Context context, FamilyMember member, com.squareup.picasso.e callback) {
        // All three arguments must be non-null.
        Preconditions.assertNotNull(context);
        Preconditions.assertNotNull(member);
        Preconditions.assertNotNull(callback);
        // With no avatar, member.id is passed where the avatar would go. Both requests use
        // NetworkPolicy.OFFLINE.
        if (TextUtils.isEmpty(member.avatar)) {
            Picasso.b().a(member.id).a(NetworkPolicy.OFFLINE, new NetworkPolicy[0]).a(callback);
            return;
        }
        Picasso.b().a(member.avatar).a(NetworkPolicy.OFFLINE, new NetworkPolicy[0]).a(callback);
    }
}
