package com.miritec.koko.settings.circle_modifier.delete_circle_members.delete_member_list;

import com.miritec.koko.di.AppComponent;

/**
 * Injects the member list controller from a fresh member list component of the delete circle
 * members scope.
 */
public class MemberListInjector {

    DCMListController controller;

    public DCMListController getController() {
        return controller;
    }

    public MemberListInjector(AppComponent appComponent) {
        // The constructor injects itself, so controller is set once construction returns.
        appComponent.getRootSubcomponent().getDcmComponent()
                .memberListComponent(new DCMListModule())
                .inject(this);
    }
}
