/*
 * Router for the emergency-contact-detail screen that keeps the application component, presenter
 * and interactor it is built with.
 */
package com.miritec.koko.safety.emergency_contacts.emergency_contacts_list.emergency_contact_detail;

import android.app.Application;

import com.miritec.koko.di.AppComponent;
import com.miritec.kokocore.mvp.BaseRouter;

public class EmergencyContactDetailRouter extends BaseRouter {

    private final AppComponent app;
    private final EmergencyContactDetailPresenter presenter;
    private EmergencyContactDetailInteractor interactor;

    public EmergencyContactDetailRouter(Application application, EmergencyContactDetailPresenter presenter, EmergencyContactDetailInteractor interactor) {
        // The cast requires the Application instance to implement AppComponent; any other
        // Application throws ClassCastException here, in the constructor.
        this.app = (AppComponent) application;
        this.presenter = presenter;
        this.interactor = interactor;
    }


}
