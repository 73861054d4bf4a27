/*
 * Dagger-style component contract for the delete-members screen: it fills a DCMInjector's fields
 * and creates the member-list subcomponent from a DCMListModule.
 */
package com.miritec.koko.settings.circle_modifier.delete_circle_members;

import com.miritec.koko.settings.circle_modifier.delete_circle_members.delete_member_list.DCMListModule;
import com.miritec.koko.settings.circle_modifier.delete_circle_members.delete_member_list.MemberListInjectorComponent;

public interface DCMComponent {
    void inject(DCMInjector injector);

    MemberListInjectorComponent memberListComponent(DCMListModule module);

}
