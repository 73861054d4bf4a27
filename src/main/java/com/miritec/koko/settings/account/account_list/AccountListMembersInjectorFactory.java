/*
 * Dagger members injector for AccountListDependencies. It sets the manager field from its provider
 * and rejects a null target with a NullPointerException.
 */
package com.miritec.koko.settings.account.account_list;

import dagger.MembersInjector;
import javax.inject.Provider;

public final class AccountListMembersInjectorFactory implements MembersInjector<AccountListDependencies> {
  private final Provider<AccountListManager> managerProvider;

  public AccountListMembersInjectorFactory(Provider<AccountListManager> managerProvider) {
    assert managerProvider != null;
    this.managerProvider = managerProvider;
  }

  @Override
  public void injectMembers(AccountListDependencies instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Takes one value from the provider for each instance injected.
    instance.manager = managerProvider.get();
  }

  public static MembersInjector<AccountListDependencies> create(Provider<AccountListManager> managerProvider) {
      return new AccountListMembersInjectorFactory(managerProvider); 
  }
}
