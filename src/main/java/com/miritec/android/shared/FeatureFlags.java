/*
 * Holds one immutable snapshot of sixteen boolean feature switches for a circle. observeFlags
 * turns each circle id from the given stream into a fresh snapshot by calling loadFlags, which
 * queries Features once per key. Most switches are scoped to the emitted circle id, but four are
 * checked across any circle, and three are stored as the negation or a combination of keys.
 * Snapshots are compared by value through equals and hashCode, so two snapshots built from the
 * same switch values are equal regardless of which circle produced them.
 */
package com.miritec.android.shared;

import android.content.Context;

import com.miritec.android.core.models.gson.Features;

import io.reactivex.Observable;

import java.util.Objects;

public class FeatureFlags {
    /**
     * True when the premiumDpLite key is off for the circle, because loadFlags stores the negation
     * of that key.
     */
    private final boolean dpLiteDisabled;
    private final boolean roadsideAssistance;
    private final boolean emergencyContacts;
    /**
     * Combination of two keys; see isCrimeEnabled for the case table.
     */
    private final boolean crimeEnabled;
    private final boolean crimeOffenderReports;
    private final boolean driverBehavior;
    private final boolean premiumCarousel;
    private final boolean oneMonthHistory;
    private final boolean premiumUpsellsForCircle;
    private final boolean premiumCarouselForCircle;
    private final boolean premiumUpsells;
    private final boolean allHooksDpMonthly;
    private final boolean leadGen;
    private final boolean driveReportRedesign;
    private final boolean midboardingForCircle;
    /**
     * Negation of the any-circle key that disables the prompt, so it defaults to true when that
     * key is off.
     */
    private final boolean rateTheAppEnabled;


    /**
     * Each emitted circle id triggers a full reload, so a new id always yields a new object even
     * when the values are unchanged.
     */
    public static Observable<FeatureFlags> observeFlags(Context context, Observable<String> userCircleId) {
        return userCircleId.map(circleId -> loadFlags(context, circleId) );
    }

    /**
     * Declared as throwing Exception so it can be used directly inside the map lambda.
     */
    private static FeatureFlags loadFlags(Context context, String circleId) throws Exception {
        // Arguments are positional and all boolean, so their order must exactly match the
        // constructor's parameter order; the compiler cannot catch a swap. Four of the sixteen
        // arguments use isEnabledForAnyCircle and ignore circleId.
        FeatureFlags featureFlags = new FeatureFlags(
                !Features.isEnabled(context, "premiumDpLite", circleId),
                Features.isEnabled(context, "skuRoadsideAssistance", circleId),
                Features.isEnabled(context, "kokoEmergencyContacts", circleId),
                Features.isEnabled(context, "skuCrime", circleId) || !Features.isEnabled(context, "premiumCrimeSex", circleId),
                Features.isEnabled(context, "kokoCrimeOffenderReports", circleId),
                Features.isEnabled(context, "skuDriverBehavior", circleId),
                Features.isEnabled(context, "kokoPremiumCarousel", circleId),
                Features.isEnabled(context, "skuOneMonthHistory", circleId),
                Features.isEnabledForAnyCircle(context, "kokoPremiumUpsells"),
                Features.isEnabledForAnyCircle(context, "kokoPremiumCarousel"),
                Features.isEnabled(context, "kokoPremiumUpsells", circleId),
                Features.isEnabled(context, "kokoAllHooksDPMonthly2019Q1", circleId),
                Features.isEnabled(context, "leadGenQ119", circleId),
                Features.isEnabled(context, "driveReportRedesign", circleId),
                Features.isEnabledForAnyCircle(context, "kokoMidboardingQ219"),
                !Features.isEnabledForAnyCircle(context, "disable-rate-the-app")
        );
        // A new object on every call; no snapshot is cached or shared between emissions.
        return featureFlags;
    }

    /**
     * Adding a switch means changing this constructor, loadFlags, equals and hashCode together, or
     * equality will miss the new value.
     */
    public FeatureFlags(boolean dpLiteDisabled,
                        boolean roadsideAssistance,
                        boolean emergencyContacts,
                        boolean crimeEnabled,
                        boolean crimeOffenderReports,
                        boolean driverBehavior,
                        boolean premiumCarousel,
                        boolean oneMonthHistory,
                        boolean premiumUpsellsForCircle,
                        boolean premiumCarouselForCircle,
                        boolean premiumUpsells,
                        boolean allHooksDpMonthly,
                        boolean leadGen,
                        boolean driveReportRedesign,
                        boolean midboardingForCircle,
                        boolean rateTheAppEnabled) {
        this.dpLiteDisabled = dpLiteDisabled;
        this.roadsideAssistance = roadsideAssistance;
        this.emergencyContacts = emergencyContacts;
        this.crimeEnabled = crimeEnabled;
        this.crimeOffenderReports = crimeOffenderReports;
        this.driverBehavior = driverBehavior;
        this.premiumCarousel = premiumCarousel;
        this.oneMonthHistory = oneMonthHistory;
        this.premiumUpsellsForCircle = premiumUpsellsForCircle;
        this.premiumCarouselForCircle = premiumCarouselForCircle;
        this.premiumUpsells = premiumUpsells;
        this.allHooksDpMonthly = allHooksDpMonthly;
        this.leadGen = leadGen;
        this.driveReportRedesign = driveReportRedesign;
        this.midboardingForCircle = midboardingForCircle;
        this.rateTheAppEnabled = rateTheAppEnabled;
    }

    /**
     * Value equality over all sixteen switches, read through the getters.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof FeatureFlags)) return false;
        FeatureFlags that = (FeatureFlags) o;
        return isDpLiteDisabled() == that.isDpLiteDisabled()
                && isRoadsideAssistance() == that.isRoadsideAssistance()
                && isEmergencyContacts() == that.isEmergencyContacts()
                && isCrimeEnabled() == that.isCrimeEnabled()
                && isCrimeOffenderReports() == that.isCrimeOffenderReports()
                && isDriverBehavior() == that.isDriverBehavior()
                && isPremiumCarousel() == that.isPremiumCarousel()
                && isOneMonthHistory() == that.isOneMonthHistory()
                && isPremiumUpsellsForCircle() == that.isPremiumUpsellsForCircle()
                && isPremiumCarouselForCircle() == that.isPremiumCarouselForCircle()
                && isPremiumUpsells() == that.isPremiumUpsells()
                && isAllHooksDpMonthly() == that.isAllHooksDpMonthly()
                && isLeadGen() == that.isLeadGen()
                && isDriveReportRedesign() == that.isDriveReportRedesign()
                && isMidboardingForCircle() == that.isMidboardingForCircle()
                && isRateTheAppEnabled() == that.isRateTheAppEnabled();
    }

    /**
     * Uses the same sixteen values as equals, so equal snapshots hash equally.
     */
    @Override
    public int hashCode() {
        return Objects.hash(isDpLiteDisabled(),
                isRoadsideAssistance(),
                isEmergencyContacts(),
                isCrimeEnabled(),
                isCrimeOffenderReports(),
                isDriverBehavior(),
                isPremiumCarousel(),
                isOneMonthHistory(),
                isPremiumUpsellsForCircle(),
                isPremiumCarouselForCircle(),
                isPremiumUpsells(),
                isAllHooksDpMonthly(),
                isLeadGen(),
                isDriveReportRedesign(),
                isMidboardingForCircle(),
                isRateTheAppEnabled());
    }

    /**
     * Scoped to the circle passed to loadFlags, unlike isPremiumUpsellsForCircle, which is true if
     * the same key is on for any circle.
     */
    public boolean isPremiumUpsells() {
        return premiumUpsells;
    }

    public boolean isDriverBehavior() {
        return driverBehavior;
    }

    public boolean isRoadsideAssistance() {
        return roadsideAssistance;
    }

    /**
     * True if skuCrime is on, or if premiumCrimeSex is off. Example: skuCrime off with
     * premiumCrimeSex off gives true; skuCrime off with premiumCrimeSex on gives false.
     */
    public boolean isCrimeEnabled() {
        return crimeEnabled;
    }

    public boolean isCrimeOffenderReports() {
        return crimeOffenderReports;
    }

    /**
     * Inverted meaning: true means the premiumDpLite key was off.
     */
    public boolean isDpLiteDisabled() {
        return dpLiteDisabled;
    }

    public boolean isEmergencyContacts() {
        return emergencyContacts;
    }

    /**
     * Despite the name, this comes from an any-circle check of kokoPremiumCarousel, not from the
     * circle given to loadFlags.
     */
    public boolean isPremiumCarouselForCircle() {
        return premiumCarouselForCircle;
    }

    /**
     * Any-circle check of kokoPremiumUpsells; compare isPremiumUpsells for the single-circle
     * value.
     */
    public boolean isPremiumUpsellsForCircle() {
        return premiumUpsellsForCircle;
    }

    public boolean isPremiumCarousel() {
        return premiumCarousel;
    }

    public boolean isOneMonthHistory() {
        return oneMonthHistory;
    }

    public boolean isAllHooksDpMonthly() {
        return allHooksDpMonthly;
    }

    public boolean isLeadGen() {
        return leadGen;
    }

    public boolean isDriveReportRedesign() {
        return driveReportRedesign;
    }

    /**
     * Any-circle check, not tied to the circle id given to loadFlags.
     */
    public boolean isMidboardingForCircle() {
        return midboardingForCircle;
    }

    /**
     * Any-circle check, negated: false once the disabling key is on for any circle.
     */
    public boolean isRateTheAppEnabled() {
        return rateTheAppEnabled;
    }
}
