/*
 * Runs the two circle code flows against the server, synchronously on the calling thread.
 * Validation looks up the circle for a code and checks it against the circles the user has already
 * joined. It stores validated codes with their member names and sends each outcome to metrics.
 * Fetching reads a circle's active code, creates one when the server reports none or an expired
 * one, and passes the body to CircleCodeGetResult. Errors come back as result objects with a
 * message, not as exceptions.
 */
package com.miritec.circlecodes.network;

import android.content.Context;

import com.miritec.android.shared.utils.ApiStatusCode;
import com.miritec.android.shared.utils.MetricsApi;
import com.miritec.circlecodes.AppResources;
import com.miritec.circlecodes.CircleCodesStateManager;
import com.miritec.circlecodes.models.CircleCodeGetResult;
import com.miritec.circlecodes.models.CircleCodeInfo;
import com.miritec.circlecodes.models.CircleCodeValidationResult;

import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

public class CircleCodeService {

    public static CircleCodeValidationResult validateCircleCode(Context context,
                                                                 String code,
                                                                 boolean isDeepLink,
                                                                 boolean isOnboarding,
                                                                 List<String> joinedCircles,
                                                                 CircleCodesStateManager stateManager) {
        Response<ResponseBody> response;
        // Client construction and the request share one try, so a network failure returns a
        // communication error with no circle and no metrics event.
        try {
            CircleCodeApiClient circleCodeApiClient = new CircleCodeApiClient(context);
            Call<ResponseBody> circleIdForCodeCall = circleCodeApiClient.getApi().lookupCircleIdForCode(code);
            response = circleIdForCodeCall.execute();
        } catch (IOException e) {
            return new CircleCodeValidationResult(context.getString(AppResources.StringResources.failed_communication), null, false);
        }

        // A null response is logged as an unknown error and returns a null result, not an error
        // object.
        if (response == null) {
            logValidateResponse(context, "unknown-error", isDeepLink);
            return null;
        }

        try {
            // A successful body is parsed as a JSON object, and unreadable or non-object bodies
            // end up in the catch below as a communication error.
            if (response.isSuccessful()) {
                return parseValidationResponse(context,
                        code,
                        new JSONObject(response.body().string()),
                        isDeepLink, isOnboarding,
                        joinedCircles,
                        stateManager);
            }
            else {
                ApiStatusCode apiStatusCode = ApiStatusCode.fromHttpCode(response.code());

                // HTTP 410 means the code exists but has expired, and the raw error body text
                // becomes the error message.
                if ( apiStatusCode == ApiStatusCode.GONE) {
                    logValidateResponse(context, "expired-code", isDeepLink);
                    return new CircleCodeValidationResult(false, true, isOnboarding, "", response.errorBody().string());
                } else {
                    // Every other failure status, 404 included, is reported as a code that was not
                    // found.
                    logValidateResponse(context, "invalid-code", isDeepLink);
                    return new CircleCodeValidationResult(context.getString(AppResources.StringResources.circle_code_not_found), null, false);
                }
            }
        } catch (JSONException | IOException e) {
            return new CircleCodeValidationResult(context.getString(AppResources.StringResources.failed_communication), null, false);
        }
    }

    /**
     * Records one metrics event per validation outcome, tagged with the endpoint and with whether
     * the code came from a deep link or from manual entry.
     */
    private static void logValidateResponse(Context context, String responseType, boolean isDeepLink) {
        MetricsApi.trackEvent(
                context,
                "circlecodes-haveacode-response",
                new Object[]{
                        "response", responseType,
                        "endpoint", "validate",
                        "source", (isDeepLink ? "deep-linked" : "enter-code")
                }
        );
    }

    /**
     * Expects an object with id and name and, for circles the user has not joined, a members
     * array. A missing id, name or members array gives the generic error.
     */
    private static CircleCodeValidationResult parseValidationResponse(Context context,
                                                                      String code,
                                                                      JSONObject response,
                                                                      boolean isDeepLink,
                                                                      boolean isOnboarding,
                                                                      List<String> joinedCircles,
                                                                      CircleCodesStateManager stateManager) {
        CircleCodeValidationResult result;
        List<CircleCodeInfo.MemberInfo> memberInfoList = new LinkedList<>();

        try {
            final String circleId = response.getString("id");
            final String circleName = response.getString("name");

            // Codes for circles the user already belongs to are not stored, and the state
            // manager's entry for that circle is removed instead.
            if (joinedCircles.contains(circleId)) {
                logValidateResponse(context, "already-member", isDeepLink);
                result = new CircleCodeValidationResult(context.getString(AppResources.StringResources.youre_already_a_member_of_this_circle), circleId, true);

                stateManager.removeCircleCode(circleId);
            }
            else {
                final JSONArray membersJSON = response.getJSONArray("members");
                for (int i = 0; i < membersJSON.length(); i++) {
                    // Each member is parsed on its own, so an entry without firstName is skipped
                    // and the rest are kept. For example, two entries where the second lacks
                    // firstName give one member. A null or absent avatar leaves avatar null.
                    try {
                        CircleCodeInfo.MemberInfo member = new CircleCodeInfo.MemberInfo();
                        final JSONObject memberJSON = membersJSON.getJSONObject(i);

                        member.firstName = memberJSON.getString("firstName");
                        if (!memberJSON.isNull("avatar")) {
                            member.avatar = memberJSON.getString("avatar");
                        }

                        memberInfoList.add(member);
                    } catch (JSONException e) {
                        // malformed member entries are skipped
                    }
                }

                logValidateResponse(context, "success", isDeepLink);
                result = new CircleCodeValidationResult(true, false, isOnboarding, circleId, null);

                // The entered code, not a value from the response, is stored with the circle name
                // and the parsed members for showing results.
                stateManager.putValidated(code, circleId, circleName, memberInfoList);
            }

        } catch (JSONException e) {
            result = new CircleCodeValidationResult(context.getString(AppResources.StringResources.plus_generic_error), null, false);
            logValidateResponse(context, "unknown-error", isDeepLink);
        }
        return result;
    }

    /**
     * Fetches a circle's current code and, when the read finds none or an expired one, tries once
     * to create a new one.
     */
    public static CircleCodeGetResult getCircleCode(Context context, String circleId, CircleCodesStateManager stateManager) {
        Response<CircleCodeInfo> response;
        ApiStatusCode apiStatusCode;
        // Picks the metrics label on success, create-success or get-success.
        boolean created = false;
        try {
            Call<CircleCodeInfo> activeCircleCodeCall = new CircleCodeApiClient(context).getApi().getActiveCircleCode(circleId);
            response = activeCircleCodeCall.execute();
        } catch (IOException e) {
            e.getMessage();

            return new CircleCodeGetResult(context.getString(AppResources.StringResources.failed_communication));
        }

        // if GET fails with 404 (NOT_FOUND) or 410 (GONE), create a new circle code
        apiStatusCode = ApiStatusCode.fromHttpCode(response.code());
        // Only 404 and 410 lead to creation, and any other failure goes straight to the error
        // branch below.
        if (!response.isSuccessful() && (apiStatusCode == ApiStatusCode.NOT_FOUND || apiStatusCode == ApiStatusCode.GONE)) {
            try {
                created = true;
                Call<CircleCodeInfo> generateCircleCodeCall = new CircleCodeApiClient(context).getApi().generateCircleCode(circleId);
                response = generateCircleCodeCall.execute();
            } catch (IOException e) {
                e.getMessage();
                return new CircleCodeGetResult(context.getString(AppResources.StringResources.failed_communication));
            }
        }

        // This checks whichever response came last, so a failed creation reports the error body of
        // the creation response.
        if (response.isSuccessful()) {
            // The body can be null when the JSON was not an object, because the custom
            // deserializer returns null then, and the factory turns that into the generic error.
            CircleCodeInfo circleCodeInfo = response.body();
            MetricsApi.trackEvent(context, "mapfue-sharecode-presence", new Object[]{"presence", created ? "create-success" : "get-success"});
            return CircleCodeGetResult.getCircleCodeGetResult(context, circleCodeInfo, circleId, stateManager);
        } else {
            try {
                // The server's raw error body text becomes the error message.
                return new CircleCodeGetResult(response.errorBody().string());
            } catch (IOException e) {
                return new CircleCodeGetResult(context.getString(AppResources.StringResources.failed_communication));
            }
        }
    }
}
