/*
 * Supplies view presenters from the module's createViewPresenter, which builds a new one on each
 * call. Separate get calls therefore return separate instances, and none is linked to a presenter
 * until it is passed to createRouter.
 */
package com.miritec.koko.pillar_child.profile_detail.driver_report.family_drive_report.lead_gen;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class LeadGenViewPresenter_Factory implements Factory<LeadGenViewPresenter> {
    private final LeadGenModule module;

    @Override
    public LeadGenViewPresenter get() {
        return createViewPresenter();
    }

    public LeadGenViewPresenter_Factory(LeadGenModule module) {
        assert module != null;
        this.module = module;
    }

    public LeadGenViewPresenter createViewPresenter() {
        return Preconditions.checkNotNull(
                module.createViewPresenter(),
                "Cannot return null from a non-@Nullable @Provides method");
    }

    public static Factory<LeadGenViewPresenter> create(LeadGenModule module) {
        return new LeadGenViewPresenter_Factory(module);
    }
}
