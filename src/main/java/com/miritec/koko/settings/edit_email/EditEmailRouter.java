/*
 * Holds a reference to the screen's interactor, set by EditEmailModule when the router is created.
 */
package com.miritec.koko.settings.edit_email;

public class EditEmailRouter {
    private EditEmailInteractor interactor;

    public void setInteractor(EditEmailInteractor interactor) {
        this.interactor = interactor;
    }
}
