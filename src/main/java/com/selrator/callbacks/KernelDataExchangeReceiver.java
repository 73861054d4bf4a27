/*
 * Callback taking a JSON object with a key, an int and a float value.
 */
package com.selrator.callbacks;

import org.json.JSONObject;

public interface KernelDataExchangeReceiver {
    void onData(JSONObject dataObject, String key, int intValue, float floatValue);
}
