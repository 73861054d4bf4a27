/*
 * Asks the root subcomponent's AccountListInjector to fill in the manager field during
 * construction, so getManager is ready as soon as the constructor returns.
 */
package com.miritec.koko.settings.account.account_list;

import com.miritec.koko.di.AppComponent;

public class AccountListDependencies {

    /**
     * Package-private so the generated members injector can assign it.
     */
    AccountListManager manager;

    public AccountListDependencies(AppComponent parentComponent) {
        AccountListInjector injector = parentComponent.getRootSubcomponent().getAccountListInjector();
        injector.inject(this);
    }

    public AccountListManager getManager() {
        return manager;
    }
}
