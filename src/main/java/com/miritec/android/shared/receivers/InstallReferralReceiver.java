/*
 * Reads the install referrer extra and parses it as a query string. When the string carries the
 * expected invite source plus campaign and content parameters, it broadcasts that the login flow
 * has started and queues a silent login with all parsed parameters.
 */
package com.miritec.android.shared.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.miritec.android.core.services.UserService;

public class InstallReferralReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle extras = intent.getExtras();
        if (extras == null) return;

        if (extras.containsKey("referrer")) {
            String query = extras.getString("referrer");
            if (TextUtils.isEmpty(query)) return;
            Bundle parsed = parseReferrer(query);

            // containsKey is checked first so equals is never called on a missing value; any other
            // source, or none, stops here with no broadcast and no login.
            if (!parsed.containsKey("utm_source") || !parsed.getString("utm_source").equals("life360_invite"))
                return;

            // Both keys must be present, but their values go on unchecked inside the bundle.
            if (!parsed.containsKey("utm_content") || !parsed.containsKey("utm_campaign"))
                return;

            Intent enteredFlowIntent = new Intent();
            // The intent carries only an action, with no package or component set.
            enteredFlowIntent.setAction(".CustomIntent.ACTION_SUPERLINKS_LOGIN_STARTED");
            context.sendBroadcast(enteredFlowIntent);
            UserService.enqueueSilentLogin(context, parsed);
        }
    }

    private static Bundle parseReferrer(String referrer) {
        // Example: "utm_source=x&utm_campaign=c&bad&k=a=b&e=" yields utm_source=x and
        // utm_campaign=c; "bad", "k=a=b" and "e=" are dropped because none splits into exactly two
        // parts. Values are not URL-decoded, and a repeated key keeps its last value.
        String[] params = referrer.split("&");
        Bundle parsedReferrer = new Bundle();

        for (String param : params) {
            String[] parts = param.split("=");
            if (parts.length != 2) continue;

            parsedReferrer.putString(parts[0], parts[1]);
        }

        return parsedReferrer;
    }
}
