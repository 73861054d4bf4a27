/*
 * Turns the JSON that Branch returns when a session starts into a BranchResponse. Only a session
 * with no error, whose "~campaign" value is "circlecodes" and which carries circle_id, code and
 * +match_guaranteed, yields a filled response, and that response is flagged as a circle code.
 */
package com.miritec.branch;

import android.app.Activity;

import io.branch.referral.BranchError;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class parses the Branch JSON response.
 * Any error or unexpected data results in an empty BranchResponse.
 */
public class BranchResponseParser {

    public static BranchResponse parse(final Activity activity,
                                       BranchManager.StartMode startMode, JSONObject incomingJson,
                                       BranchError error) {
        String campaignValue = null;
        if ((error == null) && incomingJson != null) {
            try {
                // getString throws when the key is absent, so campaignValue stays null and the
                // check below returns an empty response.
                campaignValue = incomingJson.getString("~campaign");
            } catch (JSONException je) {
                je.getMessage();
            }

            if (campaignValue == null)
                return new BranchResponse();

            // CIRCLE_CODES
            if (campaignValue.equals("circlecodes")) {
                // All three keys must be present; one missing key throws and turns the whole match
                // into an empty response rather than a partial one.
                try {
                    String circleId = incomingJson.getString("circle_id");
                    String circleCode = incomingJson.getString("code");
                    boolean matchGuaranteed = incomingJson.getBoolean("+match_guaranteed");
                    return new BranchResponse(circleId, circleCode, matchGuaranteed, true);
                } catch (JSONException je) {
                    return new BranchResponse();
                }
            }
        }
        return new BranchResponse();
    }
}
