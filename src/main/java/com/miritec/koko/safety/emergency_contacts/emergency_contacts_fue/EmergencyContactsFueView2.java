/*
 * Lists what the first-use emergency contacts screen must provide: dialogs that run
 * caller-supplied KokoDialog callbacks, an error dialog built from a string resource id, a way to
 * show another screen, and the add-button click stream.
 */
package com.miritec.koko.safety.emergency_contacts.emergency_contacts_fue;

import com.miritec.koko.base_ui.dialogs.KokoDialog;
import com.miritec.kokocore.mvp.MvpView;
import com.miritec.kokocore.mvp.ViewState;

import io.reactivex.functions.Consumer;
import io.reactivex.Observable;

public interface EmergencyContactsFueView2 extends MvpView {
       void showContactAddedDialog(Consumer<KokoDialog> primaryClick,Consumer<KokoDialog> secondaryClick,Consumer<KokoDialog> cancelClick,String contactName);

       void showErrorDialog(int messageResId);


    void showAddCircleMemberDialog(Consumer<KokoDialog> primaryClick);


    void showAddContactOptions(Consumer<KokoDialog> primaryClick, Consumer<KokoDialog> secondaryClick);


    void showContact(ViewState screen);

    /**
     * EmergencyContactsFuePresenter2 reads this stream only while a view is attached, and falls
     * back to an empty stream otherwise.
     */
    Observable<Object> getAddButtonObservable();
}
