/*
 * Holds one circle code with its circle id, message, expiry in seconds and state, plus optional
 * extras: a match flag, circle name and member list. Every shorter constructor chains to the
 * five-argument one, which fills in an empty message and EXPIRATION_NOT_SET. toJson writes the
 * object out with a new Gson instance, so the enum names below are what appear in the output.
 */
package com.miritec.android.core.models.gson;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class CircleCodeInfo implements Serializable {
    /**
     * With expiry at -1, isExpired reports true for any now of 0 or more, because -1 is below now
     * / 1000 (for now = 0: -1 < 0).
     */
    public static final int EXPIRATION_NOT_SET = -1;

    /**
     * Gson reads and writes each state under the lowercase name given in its annotation, not under
     * the Java constant name.
     */
    public enum CircleCodeState {
        @SerializedName("validated_state")
        VALIDATED_STATE,
        @SerializedName("requested_state")
        REQUESTED_STATE,
        @SerializedName("branch_result_state")
        BRANCH_RESULT_STATE
    }

    public final String code;
    public final String circleId;
    public final String message;
    public final long expiry;
    public CircleCodeState state;

    public boolean matchGuaranteed;
    public List<MemberInfo> membersInfoList;
    public String circleName;

    public CircleCodeInfo(String code, String circleId, String message, long expiry, CircleCodeState state) {
        this.code = code;
        this.circleId = circleId;
        this.expiry = expiry;
        this.message = message;
        this.state = state;
    }

    public CircleCodeInfo(String code, String circleId, CircleCodeState state) {
        this(code, circleId, "", EXPIRATION_NOT_SET, state);
    }

    public CircleCodeInfo(String code, String circleId, boolean matchGuaranteed, CircleCodeState state) {
        this(code, circleId, "", EXPIRATION_NOT_SET, state);
        this.matchGuaranteed = matchGuaranteed;
    }

    public CircleCodeInfo(String code, String circleId, CircleCodeState state, String circleName, List<MemberInfo> info) {
        this(code, circleId, "", EXPIRATION_NOT_SET, state);
        this.circleName = circleName;
        this.membersInfoList = info;
    }

    public String toJson() {
        return new Gson().toJson(this);
    }

    // expiry is in seconds, the given time in milliseconds
    public boolean isExpired(long now) {
        // Integer division drops the milliseconds: with expiry 1700, now = 1700999 gives 1700 and
        // is not expired, while now = 1701000 gives 1701 and is expired.
        return expiry < (now / 1000);
    }

    public static class MemberInfo implements Serializable {
        public String firstName;
        public String avatar;
    }
}
