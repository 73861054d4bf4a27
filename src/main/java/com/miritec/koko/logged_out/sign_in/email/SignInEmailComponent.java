/*
 * Injection entry point that fills a builder's router, presenter and interactor fields.
 */
package com.miritec.koko.logged_out.sign_in.email;

public interface SignInEmailComponent {
    void inject(SignInEmailBuilder builder);
}
