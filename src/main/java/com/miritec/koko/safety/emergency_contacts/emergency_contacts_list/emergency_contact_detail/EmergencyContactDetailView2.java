/*
 * Contract the emergency-contact-detail presenter drives. The presenter pushes contact data, admin
 * state, member status, messages and dialog callbacks into the view, and it reads back the delete
 * and resend button click streams.
 */
package com.miritec.koko.safety.emergency_contacts.emergency_contacts_list.emergency_contact_detail;

import com.miritec.koko.base_ui.dialogs.KokoDialog;
import com.miritec.koko.safety.emergency_contacts.model.EmergencyContactData;
import com.miritec.kokocore.mvp.MvpView;

import io.reactivex.Observable;

public interface EmergencyContactDetailView2 extends MvpView{
    void showMessage(int resId);
    void setEmergencyContactData(EmergencyContactData emergencyContactData);
    void setDialogActions(io.reactivex.functions.Consumer<KokoDialog> onPrimaryButtonClicked, io.reactivex.functions.Consumer<KokoDialog> onSecondaryButtonClicked);
    void showMemberStatus(boolean isDriving, String address);
    void refreshView();
    Observable<Object> getDeleteButtonObservable();
    Observable<Object> getResendButtonObservable();
    void setIsAdmin(boolean isAdmin);


}
