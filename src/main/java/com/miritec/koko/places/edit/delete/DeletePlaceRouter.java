/*
 * Provides the delete-place screen's router by passing the parent component and the presenter to
 * its list-item presenter superclass.
 */
package com.miritec.koko.places.edit.delete;

import com.miritec.koko.base_list.model.ListItemPresenter;
import com.miritec.koko.di.AppComponent;

public class DeletePlaceRouter extends ListItemPresenter<DeletePlacePresenter> {

    public DeletePlaceRouter(AppComponent parent, DeletePlacePresenter interactor) {
        super(parent, interactor);
    }
}
