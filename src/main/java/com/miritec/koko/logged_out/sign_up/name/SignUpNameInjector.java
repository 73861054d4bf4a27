/*
 * Declares the single call that fills a SignUpNameComponent's injected fields.
 */
package com.miritec.koko.logged_out.sign_up.name;

public interface SignUpNameInjector {
    void inject(SignUpNameComponent component);
}
