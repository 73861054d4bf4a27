/*
 * Contract of the subcomponent obtained from the root subcomponent. inject fills an
 * AdminStatusBuilder, and createListComponent builds the list's injectable from an
 * AdminStatusListModule.
 */
package com.miritec.koko.settings.circle_modifier.admin_status;

import com.miritec.koko.settings.circle_modifier.admin_status.admin_status_list.AdminStatusInjectable;
import com.miritec.koko.settings.circle_modifier.admin_status.admin_status_list.AdminStatusListModule;

public interface AdminStatusComponent {

    void inject(AdminStatusBuilder module);

    AdminStatusInjectable createListComponent(AdminStatusListModule builder);
}
