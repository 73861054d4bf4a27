/*
 * Component contract for the circle option list: it fills an OptionListInjector with its
 * interactor and opens child components, each built from its module, for editing the circle name,
 * admin status and deleting circle members.
 */
package com.miritec.koko.settings.circle_modifier.option_list;

import com.miritec.koko.settings.circle_modifier.admin_status.AdminStatusComponent;
import com.miritec.koko.settings.circle_modifier.admin_status.AdminStatusModule;
import com.miritec.koko.settings.circle_modifier.delete_circle_members.DCMComponent;
import com.miritec.koko.settings.circle_modifier.delete_circle_members.DCMModule;
import com.miritec.koko.settings.circle_modifier.option_list.edit_circle_name.EditCircleNameComponent;
import com.miritec.koko.settings.circle_modifier.option_list.edit_circle_name.EditCircleNameModule;

public interface OptionListComponent {
    /**
     * Sets the injector's viewModel field.
     */
    void inject(OptionListInjector injector);

    EditCircleNameComponent createEditCircleNameComponent(EditCircleNameModule module);

    AdminStatusComponent createAdminStatusComponent(AdminStatusModule module);

    DCMComponent createDeleteCircleMembersComponent(DCMModule module);
}
