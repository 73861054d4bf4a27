/*
 * Holds the emergency caller's router, presenter and interactor. The constructor fills them by
 * asking the root subcomponent for an injector bound to the invoke source and injecting into
 * itself. createScreen wraps a new EmergencyCallerFragment for the given module, with the
 * interactor's invoke source, in a ControllerScreen.
 */
package com.miritec.koko.safety.emergency_caller;

import com.miritec.koko.di.AppComponent;
import com.miritec.kokocore.conductor.ControllerScreen;
import com.miritec.kokocore.mvp.ViewState;

public class EmergencyCallerModule {
    EmergencyCallerRouter presenter;
    EmergencyCallerPresenter view;
    EmergencyCallerInteractor interactor;

    public EmergencyCallerModule(AppComponent appComponent,String invokeSource) {
        EmergencyCallerInjector injector = appComponent.getRootSubcomponent().createEmergencyCallerInjector(invokeSource);
        injector.inject(this);
    }

    public EmergencyCallerRouter getPresenter() {
        return presenter;
    }

    public EmergencyCallerPresenter getView() {
        return view;
    }

    public EmergencyCallerInteractor getInteractor() {
        return interactor;
    }

    public ViewState createScreen(EmergencyCallerModule module) {
        return new ControllerScreen(new EmergencyCallerFragment(module, interactor.getInvokeSource()));
    }

}
