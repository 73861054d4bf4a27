package com.miritec.koko.tabbar.midboarding;

/**
 * Model for additional info contained in {@link MidboardingCard}
 */

public class MidboardingModel {
    /**
     * Kinds of midboarding card; MidboardingCard keeps one and uses it in equals and hashCode.
     */
    public enum MidboardingType {
        ADD_PEOPLE,
        ADD_PLACES,
        ADD_YOUR_PHOTO,
        GET_DRIVER_PROTECT
    }
}
