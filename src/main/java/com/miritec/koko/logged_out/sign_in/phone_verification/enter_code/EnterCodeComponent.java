/*
 * Injects an EnterCodeHolder's fields; the holder calls this on itself when it is constructed.
 */
package com.miritec.koko.logged_out.sign_in.phone_verification.enter_code;

public interface EnterCodeComponent {
    void injectMembers(EnterCodeHolder enterCodeHolder);
}
