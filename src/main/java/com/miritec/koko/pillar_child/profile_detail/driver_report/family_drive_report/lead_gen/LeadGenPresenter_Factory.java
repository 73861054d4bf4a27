/*
 * Supplies the presenter the module has already built rather than making one, so every get returns
 * the module's current presenter. Before the module's createRouter has run there is none, and get
 * throws a NullPointerException with the message below.
 */
package com.miritec.koko.pillar_child.profile_detail.driver_report.family_drive_report.lead_gen;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class LeadGenPresenter_Factory implements Factory<LeadGenPresenter> {
    private final LeadGenModule module;

    @Override
    public LeadGenPresenter get() {
        return createPresenter();
    }

    public LeadGenPresenter_Factory(LeadGenModule module) {
        assert module != null;
        this.module = module;
    }

    public LeadGenPresenter createPresenter() {
        return Preconditions.checkNotNull(
                module.getPresenter(),
                "Cannot return null from a non-@Nullable @Provides method");
    }

    public static Factory<LeadGenPresenter> create(LeadGenModule module) {
        return new LeadGenPresenter_Factory(module);
    }
}
