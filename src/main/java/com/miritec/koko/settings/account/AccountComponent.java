/*
 * Dagger entry points for the account settings area. Each create method builds a child component,
 * or an injector, from the module passed in, for profile editing, the account list, the password,
 * email and phone screens and account deletion. injectMembers fills the fields of an
 * AccountHolder.
 */
package com.miritec.koko.settings.account;

import com.miritec.koko.edit_profile.EditProfileInjector;
import com.miritec.koko.edit_profile.EditProfileModule2;
import com.miritec.koko.settings.account.account_list.AccountListInjector;
import com.miritec.koko.settings.account.account_list.AccountListModule;
import com.miritec.koko.settings.change_password.ChangePasswordComponent;
import com.miritec.koko.settings.change_password.ChangePasswordModule;
import com.miritec.koko.settings.delete_account.DeleteAccountComponent;
import com.miritec.koko.settings.delete_account.DeleteAccountModule;
import com.miritec.koko.settings.edit_email.EditEmailComponent;
import com.miritec.koko.settings.edit_email.EditEmailModule;
import com.miritec.koko.settings.edit_phone.EditPhoneComponent;
import com.miritec.koko.settings.edit_phone.EditPhoneDaggerModule;

public interface AccountComponent {
    EditProfileInjector createEditProfileInjector(EditProfileModule2 module);

    AccountListInjector createAccountListInjector(AccountListModule module);

    ChangePasswordComponent createChangePasswordComponent(ChangePasswordModule module);

    EditEmailComponent createEditEmailComponent(EditEmailModule editEmailModule);

    EditPhoneComponent createEditPhoneComponent(EditPhoneDaggerModule editPhoneModule);

    DeleteAccountComponent createDeleteAccountComponent(DeleteAccountModule module);

    /**
     * AccountHolder calls this from its constructor. AccountHolder_MembersInjector shows it
     * setting the holder's presenter and viewModel.
     */
    void injectMembers(AccountHolder accountHolder);
}
