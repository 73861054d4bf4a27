/*
 * Hosts the emergency-contacts first-use screen. On first view creation it builds the injector
 * from the application's AppComponent, keeps the Presenter2 it provides, and hands it to the
 * inflated view. On destroy it asks the root subcomponent to release the emergency-contacts
 * subcomponent.
 */
package com.miritec.koko.safety.emergency_contacts.emergency_contacts_fue;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.miritec.koko.R;
import com.miritec.koko.di.AppComponent;
import com.miritec.koko.controller.KokoBaseController;
import com.miritec.kokocore.conductor.BaseActivity;

public class EmergencyContactsFueController extends KokoBaseController {
    private EmergencyContactsFuePresenter2 interactor;

    @Override
    protected void initialize(BaseActivity activity) {
        // The Application object must implement AppComponent, or this cast throws
        // ClassCastException.
        AppComponent appComponent = (AppComponent) activity.getApplication();
        EmergencyContactsFueInjector injector = new EmergencyContactsFueInjector(appComponent);
        interactor = injector.getInteractor();
    }

    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup container) {
        // The container's context must be a BaseActivity; interactor has to be set by this point
        // because the next lines give it to the view.
        initializeOnce((BaseActivity) container.getContext());
        EmergencyContactsFueView view = (EmergencyContactsFueView) inflater.inflate(R.layout.emergency_contacts_layout, container, false);
        view.setPresenter(interactor);
        return view;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // getActivity() must still return the activity here, since its application is the way to
        // reach the root subcomponent.
        AppComponent appComponent = (AppComponent) getActivity().getApplication();
        appComponent.getRootSubcomponent().releaseEmergencyContactsFueSubcomponent();
    }
}
