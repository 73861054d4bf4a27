/*
 * Injection hook that fills the manager field of an AccountListDependencies instance.
 */
package com.miritec.koko.settings.account.account_list;

public interface AccountListInjector {
    void inject(AccountListDependencies dependencies);
}
