// Stand-in for com.appboy.AppboyUser, the current user returned by Appboy.getCurrentUser().
package com.appboy;

import android.content.Context;

public class AppboyUser extends e {

    AppboyUser(Context context, String userId) {
        super(context, userId);
    }
}
