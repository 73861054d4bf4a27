/*
 * Single-method contract that the builder's constructor calls to have its dependencies injected
 * into it.
 */
package com.miritec.koko.logged_out.sign_up.email;

public interface SignUpEmailInjector {
    void inject(SignUpEmailBuilder target);
}
