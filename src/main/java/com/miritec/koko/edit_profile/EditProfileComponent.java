/*
 * Holder returned by EditProfileModule2.buildComponent, which attaches the interactor through
 * setInteractor after construction.
 */
package com.miritec.koko.edit_profile;

import android.app.Application;

public class EditProfileComponent {
    private EditProfileInteractor interactor;
    public void setInteractor(EditProfileInteractor interactor){
        this.interactor = interactor;
    }

    public EditProfileComponent(Application app, EditProfilePresenter presenter){
    }
}
