package com.miritec.branch;

import android.text.TextUtils;

/**
 * Immutable result of a Branch link. An empty response has null ids and both flags false.
 */
public class BranchResponse {
    /**
     * The circle id of the circle tied to this link from Branch. Null in an empty response.
     */
    private final String circleId;
    /**
     * The string code of the invite. Null in an empty response.
     */
    private final String circleCode;
    /**
     * Whether Branch reported the match as guaranteed.
     */
    private final boolean matchGuaranteed;
    /**
     * Whether we launched on a link that was a Circle Code Circle Invite or not.
     */
    private final boolean circleCodeFlag;

    /**
     * Parametrized constructor that allows us set the fields for a deep linked circle
     * @param circleId the circle id
     * @param circleCode The circle code
     * @param matchGuaranteed Did we match guaranteed from the backend
     * @param circleCodeFlag is it a circle code deep link?
     */
    public BranchResponse(String circleId, String circleCode,
                          boolean matchGuaranteed, boolean circleCodeFlag) {
        this.circleId = circleId;
        this.circleCode = circleCode;
        this.matchGuaranteed = matchGuaranteed;
        this.circleCodeFlag = circleCodeFlag;
    }

    /**
     * A default constructor that represents an empty response with no circle data.
     */
    public BranchResponse() {
        this.circleId = null;
        this.circleCode = null;
        this.matchGuaranteed = false;
        this.circleCodeFlag = false;
    }

    public String getCircleId() {
        return this.circleId;
    }

    public String getCircleCode() {
        return this.circleCode;
    }

    public boolean isMatchGuaranteed() {
        return this.matchGuaranteed;
    }

    public boolean isCircleCode() {
        return this.circleCodeFlag;
    }

    @Override
    public boolean equals(Object obj) {
        // TextUtils.equals treats two nulls as equal, so any two empty responses are equal.
        if (obj == this) {
            return true;
        } else if(!(obj instanceof BranchResponse)) {
            return false;
        } else {
            BranchResponse branchResult = (BranchResponse) obj;
            return TextUtils.equals(this.circleId, branchResult.circleId)
                    && TextUtils.equals(this.circleCode, branchResult.circleCode)
                    && this.matchGuaranteed == branchResult.matchGuaranteed
                    && this.circleCodeFlag == branchResult.circleCodeFlag;
        }
    }

    @Override
    public int hashCode() {
        // Uses the same four fields as equals, so equal responses hash alike. For an empty
        // response: 17, then 527, 16337, 506447, 15699857.
        int result = 17;
        result = 31 * result + (this.circleCode != null ? this.circleCode.hashCode() : 0);
        result = 31 * result + (this.circleId != null ? this.circleId.hashCode() : 0);
        result = 31 * result + (this.matchGuaranteed ? 1 : 0);
        result = 31 * result + (this.circleCodeFlag ? 1 : 0);
        return result;
    }

    @Override
    public String toString() {
        // A null id is appended as the text null, so an empty response reads circleId='null'.
        StringBuilder sb = new StringBuilder();
        sb.append("BranchResponse{");
        sb.append("circleId='").append(this.circleId).append('\'');
        sb.append(", circleCode='").append(this.circleCode).append('\'');
        sb.append(", matchGuaranteed=").append(this.matchGuaranteed);
        sb.append(", isCircleCode=").append(this.circleCodeFlag);
        sb.append('}');
        return sb.toString();
    }
}
