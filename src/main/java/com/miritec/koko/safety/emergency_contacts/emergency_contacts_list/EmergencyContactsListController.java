/*
 * Conductor controller for the emergency contacts list. It builds an
 * EmergencyContactsListComponent to get the presenter, then inflates the list view and gives it
 * that presenter and an empty FlexibleAdapter. On destroy it calls the root subcomponent's setters
 * for the list and contacts-list components.
 */
package com.miritec.koko.safety.emergency_contacts.emergency_contacts_list;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.miritec.koko.R;
import com.miritec.koko.controller.KokoBaseController;
import com.miritec.koko.di.AppComponent;
import com.miritec.koko.di.ComponentCache;
import com.miritec.kokocore.conductor.BaseActivity;

import eu.davidea.flexibleadapter.FlexibleAdapter;

public class EmergencyContactsListController extends KokoBaseController {
    private EmergencyContactsListPresenter presenter;

    @Override
    protected void initialize(BaseActivity activity)
    {
       AppComponent app=  (AppComponent)activity.getApplication();

        // The presenter comes from a new component, so the injection and interactor wiring run at
        // this point.
        presenter = new EmergencyContactsListComponent(app).getPresenter();
    }

    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup container) {
        // The container's Context must be a BaseActivity, or this cast throws ClassCastException.
        initializeOnce((BaseActivity) container.getContext());
        EmergencyContactsListView view = (EmergencyContactsListView) inflater.inflate(R.layout.emergency_contacts_list_view, container, false);
        view.setPresenter(presenter);
        // The adapter starts with a null item list.
        view.setAdapter(new FlexibleAdapter<>(null));
        setListView(view);
        return view;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Runs after super.onDestroy, and getActivity must still return the Activity because the
        // cast reads its Application.
        ComponentCache rootSubcomponent = ((AppComponent) getActivity().getApplication()).getRootSubcomponent();
        rootSubcomponent.setEmergencyContactsListComponent();
        rootSubcomponent.setContactsListComponent();

    }
}
