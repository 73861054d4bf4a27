/*
 * Declares the entry point that fills a DeleteAccountBuilder's fields.
 */
package com.miritec.koko.settings.delete_account;

public interface DeleteAccountComponent {
    void inject(DeleteAccountBuilder builder);
}
