/*
 * Declares two injection entry points: one fills a PillarComponent's fields, and the other creates
 * a PillarHomeComponent from a PillarHomeModule.
 */
package com.miritec.koko.pillardi;

import com.miritec.koko.pillar_home.PillarHomeComponent;
import com.miritec.koko.pillar_home.PillarHomeModule;

public interface PillarInjector {

    void inject(PillarComponent component);

    PillarHomeComponent createCircleCodeInviteComponent(PillarHomeModule module);

}
