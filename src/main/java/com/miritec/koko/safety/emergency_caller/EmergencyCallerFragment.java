/*
 * Controller that hosts the emergency caller screen. initialize takes the presenter from an
 * EmergencyCallerModule and builds that module from the application's AppComponent when none was
 * passed in. onCreateView inflates the view and hands it that presenter. On destroy, the
 * controller asks the root subcomponent to release the emergency caller injector.
 */
package com.miritec.koko.safety.emergency_caller;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.miritec.koko.R;
import com.miritec.koko.controller.KokoBaseController;
import com.miritec.koko.di.AppComponent;
import com.miritec.kokocore.conductor.BaseActivity;

public class EmergencyCallerFragment extends KokoBaseController {

    private EmergencyCallerPresenter presenter;
    private EmergencyCallerModule module;
    private String invokeSource;

    public EmergencyCallerFragment() {
    }

    public EmergencyCallerFragment(EmergencyCallerModule module,String invokeSource) {
        this.module = module;
        this.invokeSource = invokeSource;
    }

    @Override
    protected void initialize(BaseActivity context) {
        AppComponent component = (AppComponent) context.getApplication();
        // A module passed to the constructor is reused as is. After the no-argument constructor,
        // both module and invokeSource are null, so the module is built with a null invoke source.
        if (module == null) {
           module = new EmergencyCallerModule(component,invokeSource);
        }
        presenter = module.getView();

    }

    @Override
    protected View onCreateView(LayoutInflater layoutInflater, ViewGroup container) {
        initializeOnce((BaseActivity) container.getContext());
        EmergencyCallerView view = (EmergencyCallerView) layoutInflater
                .inflate(R.layout.safety_emergency_caller_view, container, false);
        view.setPresenter(presenter);
        return view;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppComponent app = (AppComponent) getActivity().getApplication();
        app.getRootSubcomponent().releaseEmergencyCallerInjector();
    }
}
