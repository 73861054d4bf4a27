/*
 * A type that can receive an AdminStatusListInjector and take its dependencies from it.
 */
package com.miritec.koko.settings.circle_modifier.admin_status.admin_status_list;

public interface AdminStatusInjectable {
    void inject(AdminStatusListInjector adminStatusListInjector);
}
