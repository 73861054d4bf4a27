/*
 * Injection entry point that fills the fields of a ProfileListInjectable.
 */
package com.miritec.koko.pillar_home.profile_list_section;

public interface ProfileListInjector {
    void inject(ProfileListInjectable profileListInjectable);
}
