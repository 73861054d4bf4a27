// Stand-in for Swrve's GCM push listener as the code names it (obfuscated com.swrve.sdk.gcm.c): told about each Swrve push that is opened.
package com.swrve.sdk.gcm;

import android.os.Bundle;

public interface c_2 {

    /** onPushNotification(extras). */
    void a(Bundle extras);
}
