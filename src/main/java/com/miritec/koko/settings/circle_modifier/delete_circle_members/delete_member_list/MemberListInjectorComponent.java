/*
 * Declares the one method that injects dependencies into a given MemberListInjector.
 */
package com.miritec.koko.settings.circle_modifier.delete_circle_members.delete_member_list;

public interface MemberListInjectorComponent {
    void inject(MemberListInjector memberListInjector);
}
