/*
 * Declares the member tab's injection entry points: filling a MemberTabBuilder, creating the
 * pillar injector from a PillarModule, and exposing the map component.
 */
package com.miritec.koko.tab.member;

import com.miritec.koko.map.MapComponent2;
import com.miritec.koko.pillardi.PillarInjector;
import com.miritec.koko.pillardi.PillarModule;

public interface MemberTabSubcomponent {
    void injectMembers(MemberTabBuilder tabBuilder);

    PillarInjector createPillarComponent(PillarModule module);

    MapComponent2 mapComponent();
}
