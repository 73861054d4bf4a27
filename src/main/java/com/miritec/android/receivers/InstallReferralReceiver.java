/*
 * Handles the install referrer broadcast. It first passes the intent on to the attribution
 * library's receiver, then parses the referrer query string and records utm_source as the user's
 * install referral. For invite referrals that also carry content and campaign values, it
 * broadcasts a login-started action and sends the parsed parameters to the user service.
 */
package com.miritec.android.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.adjust.sdk.ReferrerReceiver;
import com.miritec.android.data.UserManager;
import com.miritec.android.models.gson.User;
import com.miritec.android.services.UserService;

public class InstallReferralReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Forward the broadcast to the Adjust referrer receiver.
        new ReferrerReceiver().onReceive(context, intent);

        Bundle extras = intent.getExtras();
        if (extras != null && extras.containsKey("referrer")) {
            String referrerString = extras.getString("referrer");
            if (!TextUtils.isEmpty(referrerString)) {
                // For example, "utm_source=x&utm_campaign=c" yields a bundle with the keys
                // utm_source and utm_campaign.
                Bundle params = parseReferrerParams(referrerString);
                if (params.containsKey("utm_source")) {
                    String referredSource = params.getString("utm_source");
                    UserManager.setReferred(context, referredSource, User.ReferredResult.INSTALL);

                    // All three conditions must hold: the invite source value, utm_content and
                    // utm_campaign. Otherwise only the referral is recorded.
                    if (referredSource.equals("life360_invite") && params.containsKey("utm_content") && params.containsKey("utm_campaign")) {
                        Intent superlinkLoginIntent = new Intent();
                        superlinkLoginIntent.setAction(".CustomIntent.ACTION_SUPERLINKS_LOGIN_STARTED");
                        context.sendBroadcast(superlinkLoginIntent);
                        UserService.sendSuperlinksInfo(context, params);
                    }
                }
            }
        }
    }

    /**
     * Splits on "&" and then on "=", keeping only pieces that split into exactly two parts. For
     * example, "a=1&b&c=2=3" keeps only a=1, and "a=" is dropped because split discards the
     * trailing empty part. A later duplicate key overwrites an earlier one, and values are not
     * URL-decoded.
     */
    private static Bundle parseReferrerParams(String referrerString) {
        String[] params = referrerString.split("&");
        Bundle bundle = new Bundle();
        for (String param : params) {
            String[] p = param.split("=");
            if (p.length == 2) {
                String key = p[0];
                String value = p[1];
                bundle.putString(key, value);
            }
        }
        return bundle;
    }
}
