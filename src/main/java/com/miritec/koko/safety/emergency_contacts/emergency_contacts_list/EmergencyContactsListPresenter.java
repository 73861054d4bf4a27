/*
 * Maps the list screen onto EmergencyContactsPresenter's view contract. Each request is forwarded
 * to the attached view, cast to EmergencyContactsListView (or to BaseListView2 for the Activity
 * lookup), and ignored when no view is attached.
 */
package com.miritec.koko.safety.emergency_contacts.emergency_contacts_list;

import android.app.Activity;

import com.miritec.koko.base_list.BaseListPresenter2;
import com.miritec.koko.base_list.BaseListView2;
import com.miritec.koko.base_ui.ViewUtils;
import com.miritec.koko.base_ui.dialogs.KokoDialog;
import com.miritec.koko.safety.emergency_contacts.add_contact.EmergencyContactsPresenter;
import com.miritec.kokocore.mvp.ViewState;

import io.reactivex.functions.Consumer;

public class EmergencyContactsListPresenter extends BaseListPresenter2 implements EmergencyContactsPresenter.EmergencyContactsView {



    @Override
    public Activity getActivity() {
        if (getView() != null) {
            // Reaches the Android view's Context through BaseListView2; returns null when no view
            // is attached.
            return ViewUtils.getActivity(((BaseListView2)getView()).getView().getContext());
        }
        return null;
    }

    @Override
    public void showContactAddedDialog(Consumer<KokoDialog> primaryClick, Consumer<KokoDialog> secondaryClick, Consumer<KokoDialog> cancelClick, String contactName) {
        // The list's dialog takes no cancel callback.
        if (getView() != null) {
            ((EmergencyContactsListView) getView()).showContactAddedDialog(primaryClick, secondaryClick, contactName);
        }
    }

    @Override
    public void showErrorMessage(int messageResId) {
        // Errors go to the view's onScrollStateChanged, which shows a non-cancelable alert with
        // this message resource and an OK button.
        if(getView() != null)
        {
            ((EmergencyContactsListView) getView()).onScrollStateChanged(messageResId);
        }
    }

    @Override

    public void showAddContactChoiceDialog(Consumer<KokoDialog> primaryClick, Consumer<KokoDialog> secondaryClick) {
        // These casts require the attached view to be an EmergencyContactsListView; any other view
        // type throws ClassCastException.
        if(getView() != null)
        {
            ((EmergencyContactsListView) getView()).showAddContactOptions(primaryClick, secondaryClick );

        }
    }

    @Override
    public void showAddCircleMemberDialog(Consumer<KokoDialog> primaryClick) {
        if(getView()!=null) {
            ((EmergencyContactsListView) getView()).showAddCircleMemberDialog(primaryClick);
        }
    }



    public void showContact(ViewState screen)
    {
        // The list view swaps in the given screen through Conductor.
        if(getView() != null)
        {
            ((EmergencyContactsListView) getView()).showContact(screen);
        }
    }


}
