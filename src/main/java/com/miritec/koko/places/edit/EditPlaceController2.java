/*
 * Passes edit-place queries and commands between the screen and its presenter. hasUnsavedChanges,
 * areAlertsEnabled and save go to the listener, cast to EditPlacePresenter. Dialog requests go to
 * the view, cast to PlaceEditView. The listener must be set first, which
 * PlaceEditModule.createModel does. View calls are dropped silently while no view is attached.
 */
package com.miritec.koko.places.edit;

import com.miritec.koko.base_list.BaseListPresenter2;
import com.miritec.koko.base_ui.dialogs.KokoDialog;

import io.reactivex.functions.Consumer;

public class EditPlaceController2 extends BaseListPresenter2 {

    boolean hasUnsavedChanges() {
        return ((EditPlacePresenter) getListener()).hasUnsavedChanges();
    }

    boolean areAlertsEnabled() {
        return ((EditPlacePresenter) getListener()).areAlertsEnabled();
    }

    void save() {
        ((EditPlacePresenter) getListener()).save();
    }

    /**
     * dayCount is passed unchanged to the view's confirm dialog along with both button callbacks.
     */
    void showPremiumDialog(Consumer<KokoDialog> primaryButtonListener, Consumer<KokoDialog> listener, int dayCount) {
        if (getView() != null) {
            ((PlaceEditView) getView()).showConfirmDialog(primaryButtonListener,
                    listener, dayCount);
        }
    }

    public void showLoading() {
        if (getView() != null) {
            ((PlaceEditView) getView()).finishScreen();
        }
    }

    public void hideLoading() {
        if (getView() != null) {
            ((PlaceEditView) getView()).showError();
        }
    }

    public void showDialog(Consumer<KokoDialog> kokoDialogg) {
        if (getView() != null) {
            ((PlaceEditView) getView()).showKokoDialog(kokoDialogg);
        }
    }
}
