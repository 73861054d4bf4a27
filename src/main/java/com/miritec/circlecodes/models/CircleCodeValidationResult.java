/*
 * Describes the outcome of checking an entered or deep-linked code: whether it is valid or
 * expired, which circle it maps to, and any error text.
 */
package com.miritec.circlecodes.models;

public class CircleCodeValidationResult
{
    public final boolean isValid;
    public final boolean isExpired;
    public final boolean isOnboarding;
    public final String circleId;
    public boolean alreadyMember;
    public String error;

    /**
     * Error-only results are never valid, expired or onboarding, and this is the only constructor
     * that sets alreadyMember.
     */
    public CircleCodeValidationResult(String error, String circleId, boolean alreadyMember) {
        this(false, false, false, circleId, error);
        this.alreadyMember = alreadyMember;
    }

    public CircleCodeValidationResult(final boolean isValid,
                                      final boolean isExpired,
                                      final boolean isOnboarding,
                                      final String circleId,
                                      final String errorMessage) {
        this.isValid = isValid;
        this.isExpired = isExpired;
        this.isOnboarding = isOnboarding;
        this.circleId = circleId;

        this.alreadyMember = false;
        this.error = errorMessage;
    }
}
