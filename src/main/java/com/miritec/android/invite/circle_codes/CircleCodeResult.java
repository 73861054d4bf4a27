/*
 * Resolves a circle code against the server and turns the reply into a CircleCodeResult, which
 * callers inspect for joined, expired, already-member or error states. joinByCode makes a blocking
 * lookup call and branches on the HTTP outcome. On success it hands the parsed body to joinCircle,
 * which either recognises a circle the user already has or stores the validated code and its
 * members in the circle code repository. Each branch that reaches a definite server outcome logs
 * one metrics event through trackResponse, tagged with whether the code came from a deep link.
 */
package com.miritec.android.invite.circle_codes;

import android.content.Context;

import com.belroria.android.friendlocator.R;
import com.miritec.android.circle.CirclesManager;
import com.miritec.android.core.network.Life360Platform;
import com.miritec.android.shared.utils.ApiStatusCode;
import com.miritec.android.shared.utils.Metrics;
import com.miritec.circlecodes.models.CircleCodeInfo;

import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Response;

public class CircleCodeResult {

    /**
     * True only for a successful lookup of a circle the user is not yet in.
     */
    public final boolean joined;
    /**
     * Set only when the server answers the lookup with a GONE status.
     */
    public final boolean expired;
    public final boolean autoRedirect;
    public final String circleId;
    /**
     * Null on success, the server's error body text for expired codes, and a local user-facing
     * string otherwise.
     */
    public String message;
    public boolean isAlreadyMember;
    // Whether the code came from a deep link rather than being typed in.
    public boolean isDeepLinked;

    public CircleCodeResult(boolean joined, boolean expired, boolean autoRedirect, String circleId,
            String message) {
        this.joined = joined;
        this.expired = expired;
        this.autoRedirect = autoRedirect;
        this.circleId = circleId;
        this.isAlreadyMember = false;
        this.message = message;
    }

    /**
     * Used for failures and the already-member case, so joined, expired and autoRedirect are all
     * false; circleId is null except for already-member.
     */
    public CircleCodeResult(String message, String circleId, boolean isAlreadyMember) {
        this(false, false, false, circleId, message);
        this.isAlreadyMember = isAlreadyMember;
    }

    /**
     * Looks up the circle for the given circle code.
     *
     * @param code the circle code to look up.
     * @return the result of the lookup, or null if no response was received.
     */
    public static CircleCodeResult joinByCode(Context context, String code, boolean isDeepLinked,
        boolean autoRedirect) {
        Response<ResponseBody> response;
        try {
            // Retrofit's execute() runs the request synchronously on the calling thread, so this
            // method has to be called off the Android main thread.
            response = Life360Platform.getInterface(context)
                    .lookupCircleIdForCode(code)
                    .execute();
        } catch (IOException e) {
            // Transport failures produce a failed-communication message without logging a metric.
            return new CircleCodeResult(context.getString(R.string.failed_communication), null,
                    false);
        }
        if (response == null) {
            trackResponse("unknown-error", isDeepLinked);
            return null;
        }
        try {
            CircleCodeResult result;
            if (response.isSuccessful()) {
                // The success body must hold id, name and members; joinCircle decides what happens
                // when any of them is missing.
                result = joinCircle(context, code, new JSONObject(response.body().string()),
                        isDeepLinked, autoRedirect);
            } else if (ApiStatusCode.fromHttpCode(response.code()) == ApiStatusCode.GONE) {
                // GONE is treated as an expired code: circleId is the empty string and the message
                // is the raw error body rather than a local string.
                trackResponse("expired-code", isDeepLinked);
                result = new CircleCodeResult(false, true, autoRedirect, "", response.errorBody().string());
            } else {
                // Any other non-success status, for example 404 or 500, is reported as a code that
                // was not found.
                trackResponse("invalid-code", isDeepLinked);
                result = new CircleCodeResult(context.getString(R.string.circle_code_not_found),
                        null, false);
            }
            // Results built in the catch blocks skip this step, so they keep isDeepLinked false.
            if (result != null) {
                result.isDeepLinked = isDeepLinked;
            }
            return result;
        } catch (JSONException | IOException e) {
            // Reached when the success body is not valid JSON or when either body cannot be read.
            return new CircleCodeResult(context.getString(R.string.failed_communication), null,
                    false);
        }
    }

    /**
     * Logs one response event as key/value pairs, with source set to "deep-linked" or
     * "enter-code".
     */
    private static void trackResponse(String response, boolean isDeepLinked) {
        Metrics.logEvent("circlecodes-haveacode-response",
                new Object[]{"response", response,
                "endpoint", "validate",
                "source", isDeepLinked ? "deep-linked" : "enter-code"});
    }

    /**
     * Checks the local circle list first, so an existing membership returns before any member
     * parsing. Otherwise it caches the validated code with a member preview. A missing id, name or
     * members array throws into the outer catch, which gives a generic error and an unknown-error
     * metric.
     */
    private static CircleCodeResult joinCircle(Context context, String code, JSONObject response,
            boolean isDeepLinked, boolean autoRedirect) {
        CircleCodeResult result;
        final List<CircleCodeInfo.MemberInfo> memberList = new LinkedList<>();
        try {
            final String circleId = response.getString("id");
            final String circleName = response.getString("name");
            if (CirclesManager.getInstance(context).getCircle(circleId) != null) {
                trackResponse("already-member", isDeepLinked);
                // The stored code for a circle the user already belongs to is removed from the
                // repository.
                CircleCodeManager.getInstance(context).getRepository().removeCircleCode(circleId);
                return new CircleCodeResult(
                        context.getString(R.string.youre_already_a_member_of_this_circle), circleId,
                        true);
            } else {
                JSONArray membersJson = response.getJSONArray("members");

                // A member without firstName is skipped and does not fail the lookup. For members
                // [{"firstName":"Ana"},{"avatar":"a.png"}] the list ends with one entry.
                for (int i = 0; i < membersJson.length(); i++) {
                    try {
                        CircleCodeInfo.MemberInfo member = new CircleCodeInfo.MemberInfo();
                        JSONObject info = membersJson.getJSONObject(i);
                        member.firstName = info.getString("firstName");
                        // avatar is optional and stays unset when it is absent or JSON null.
                        if (!info.isNull("avatar")) {
                            member.avatar = info.getString("avatar");
                        }
                        memberList.add(member);
                    } catch (JSONException e) {
                        // Members that can't be parsed, e.g. without a first name, are skipped
                    }
                }

                trackResponse("success", isDeepLinked);
                result = new CircleCodeResult(true, false, autoRedirect, circleId, null);
                // The code, circle name and member preview are stored only on this path, after the
                // success metric has been logged.
                CircleCodeManager.getInstance(context)
                        .getRepository()
                        .putValidated(code, circleId, circleName, memberList);
            }
        } catch (JSONException e) {
            result = new CircleCodeResult(context.getString(R.string.plus_generic_error), null,
                    false);
            trackResponse("unknown-error", isDeepLinked);
        }
        return result;
    }
}
