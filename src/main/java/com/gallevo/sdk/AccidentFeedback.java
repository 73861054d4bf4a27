/*
 * Collects a user's feedback about one accident through a builder and renders it as JSON with
 * Gson. The Builder constructor fills the two required values, the optional setters fill the rest
 * in any order, and build hands back the populated object for toJsonString.
 */
package com.gallevo.sdk;

import com.google.gson.Gson;

/**
 * A class to create an accident feedback.
 */
public class AccidentFeedback {
    /**
     * The Boolean and enum fields stay null until a setter runs, and by default Gson leaves null
     * fields out of its output.
     */
    private Boolean accidentConfirmed;
    private String accidentId;
    private Boolean personalInjury;
    private Boolean towingNeeded;
    private ImpactDirection impactDirection;
    private AccidentLoss accidentLoss;
    private Boolean airbagDeployed;

    private AccidentFeedback() {}

    public static class Builder {

        /**
         * build returns this same instance rather than a copy, so setters called after build still
         * change the returned feedback.
         */
        private AccidentFeedback feedback = new AccidentFeedback();

        /**
         * Constructs the builder object for accident feedback.
         * @param accidentId - Gallevo accident id associated with the accident feedback.
         * @param accidentConfirmed - Was the user able to confirm the accident.
         */
        public Builder(String accidentId, boolean accidentConfirmed) {
           feedback.accidentId = accidentId;
           feedback.accidentConfirmed = accidentConfirmed;
        }

        public Builder setPersonalInjury(boolean personalInjury) {
            feedback.personalInjury = personalInjury;
            return this;
        }

        public Builder setTowingNeeded(boolean towingNeeded) {
           feedback.towingNeeded = towingNeeded;
            return this;
        }

        public Builder setImpactDirection(ImpactDirection impactDirection) {
            feedback.impactDirection = impactDirection;
            return this;
        }

        public Builder setAccidentLoss(AccidentLoss accidentLoss) {
            feedback.accidentLoss = accidentLoss;
            return this;
        }

        public Builder setAirbagDeployed(boolean airbagDeployed) {
           feedback.airbagDeployed = airbagDeployed;
           return this;
        }

        public AccidentFeedback build() {
            return feedback;
        }
    }

    public enum ImpactDirection {
       FRONT, REAR, SIDE
    }

    public enum AccidentLoss {
        MINOR_DAMAGE, MAJOR_DAMAGE, TOTAL_LOSS
    }

    /**
     * Serializes fields by name and enums by constant name. For example, new Builder("a1",
     * true).setImpactDirection(REAR).build() gives accidentConfirmed true, accidentId "a1" and
     * impactDirection "REAR", with no other keys.
     */
    public String toJsonString() {
        return new Gson().toJson(this);
    }
}
