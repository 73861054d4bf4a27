/*
 * Declares the injection entry point that fills a ChangePasswordInjector's fields.
 */
package com.miritec.koko.settings.change_password;

public interface ChangePasswordComponent {

    void inject(ChangePasswordInjector injector);

}
