/*
 * Hosts the emergency contact detail screen for the contact id in its bundle: initialize builds an
 * EmergencyContactDetailBuilder from the application component to get the presenter, and
 * onCreateView inflates the layout and gives that presenter to the view.
 */
package com.miritec.koko.safety.emergency_contacts.emergency_contacts_list.emergency_contact_detail;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.miritec.koko.R2;
import com.miritec.koko.controller.KokoBaseController;
import com.miritec.koko.di.AppComponent;
import com.miritec.kokocore.conductor.BaseActivity;

public class EmergencyContactDetailController extends KokoBaseController {

    private EmergencyContactDetailPresenter presenter;

    private String contactId;

    public EmergencyContactDetailController(Bundle bundle) {
        super(bundle);
        // Reads the key EmergencyContactDetailBuilder writes; without it the id is null.
        contactId = bundle.getString("emergency_contact_id");
    }

    @Override
    protected void initialize(BaseActivity baseActivity) {
        // The application must implement AppComponent, or this cast fails.
        AppComponent component = (AppComponent)baseActivity.getApplication();
        EmergencyContactDetailBuilder builder = new EmergencyContactDetailBuilder(component, contactId);
        presenter = builder.getPresenter();
    }

    @Override
    protected View onCreateView(LayoutInflater layoutInflater, ViewGroup container) {
        initializeOnce((BaseActivity)container.getContext());

        EmergencyContactDetailView view = (EmergencyContactDetailView) layoutInflater.inflate(R2.layout.emergency_contact_detail_layout,
                container, false);
        // Set before the view is returned, so onAttachedToWindow finds it when it calls
        // attachView.
        view.setPresenter(presenter);
        return view;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ((AppComponent) getActivity().getApplication())
                .getRootSubcomponent()
                .injectEmergencyContactDetail();
    }
}
