package com.miritec.circlecodes.models;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * Serializable and Gson-serializable through toJson, so every field, including state and members,
 * becomes part of the stored form.
 */
public class CircleCodeInfo implements Serializable
{
    /**
     * Seconds value. isExpired reports true for it at any non-negative time, because -1 is below
     * every non-negative quotient of currentTimeMilliseconds / 1000.
     */
    public static final int EXPIRATION_NOT_SET = -1;

    // server response params
    public final String code;
    public final String circleId;

    /**
     * Number of seconds since epoch
     */
    public final long expiry;
    public final String message;

    public CircleCodeState state;

    // circle name and members, kept for displaying results
    public String circleName;
    public List<MemberInfo> membersInfoList;

    public boolean matchGuaranteed;

    /**
     * The SerializedName strings are what Gson writes and reads for state, so renaming the
     * constants does not change stored JSON.
     */
    public enum CircleCodeState {
        @SerializedName("validated_state") VALIDATED_STATE,
        @SerializedName("requested_state") REQUESTED_STATE,
        @SerializedName("branch_result_state") BRANCH_RESULT_STATE;
    }

    /**
     * Server response constructor
     */
    public CircleCodeInfo(String code, String circleId, String message, long expiry, CircleCodeState source) {
        this.code = code;
        this.circleId = circleId;
        this.expiry = expiry;
        this.message = message;
        state = source;
    }

    /**
     * Local constructor for simple objects without expiration and message
     */
    public CircleCodeInfo(String code, String circleId, CircleCodeState source) {
        this(code, circleId, "", EXPIRATION_NOT_SET, source);
    }

    /**
     * Local constructor for simple objects without expiration and message,
     * with the matchGuaranteed flag
     */
    public CircleCodeInfo(String code, String circleId, boolean matchGuaranteed, CircleCodeState source) {
        // matchGuaranteed stays false in every other constructor.
        this(code, circleId, "", EXPIRATION_NOT_SET, source);
        this.matchGuaranteed = matchGuaranteed;
    }

    /**
     * Local constructor for simple objects without expiration and message,
     * keeping the members info and circle name for displaying results
     */
    public CircleCodeInfo(String code, String circleId, CircleCodeState source, String circleName, List<MemberInfo> membersInfoList) {
        this(code, circleId, "", EXPIRATION_NOT_SET, source);
        this.circleName = circleName;
        this.membersInfoList = membersInfoList;
    }

    public String toJson() {
        Gson gson = new Gson();
        return gson.toJson(this);
    }

    /**
     * Millis are truncated to whole seconds before comparing. With expiry 1000, a time of
     * 1_000_999 gives 1000, which is not expired; 1_001_000 gives 1001, which is expired. Equal
     * seconds count as not expired.
     */
    public boolean isExpired(long currentTimeMilliseconds) {
        return expiry < (currentTimeMilliseconds / 1000);
    }

    public static class MemberInfo implements Serializable {
        public String firstName;
        public String avatar;
    }
}
