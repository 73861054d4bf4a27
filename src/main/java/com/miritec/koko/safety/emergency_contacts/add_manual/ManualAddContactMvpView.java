/*
 * Lists the calls the view presenter makes on the form view: read the entered contact, close the
 * screen, show the circle-member dialog with a click handler, and show an error by string resource
 * id.
 */
package com.miritec.koko.safety.emergency_contacts.add_manual;

import com.miritec.koko.base_ui.dialogs.KokoDialog;
import com.miritec.kokocore.mvp.MvpView;

import io.reactivex.functions.Consumer;

import lombok.NonNull;

public interface ManualAddContactMvpView extends MvpView {
    @NonNull
    ManualAddContactPresenter.EmergencyContactInfo getEmergencyContactInfo();

    void dismiss();

    void showContactDialog(Consumer<KokoDialog> clickListener);

    void showError(int resourceId);
}
