package com.miritec.koko.pillar_child.profile_detail.driver_report.family_drive_report.lead_gen;

/**
 * Injects the dependencies of a {@link LeadGenPillarHolder}
 */
public interface LeadGenPillarHolderInjector {
    /**
     * Sets every injected field of the given holder.
     */
    void inject(LeadGenPillarHolder holder);
}
