/*
 * Declares the entry point that EditEmailInjector calls on itself to receive its router and
 * presenter.
 */
package com.miritec.koko.settings.edit_email;

public interface EditEmailComponent {
    void inject(EditEmailInjector injector);
}
