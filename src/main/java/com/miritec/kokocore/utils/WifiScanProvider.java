/*
 * Declares one method that produces a string from a Context; implementations supply the content.
 */
package com.miritec.kokocore.utils;

import android.content.Context;

public interface WifiScanProvider {
    String getWifiScanJson(Context context);
}
