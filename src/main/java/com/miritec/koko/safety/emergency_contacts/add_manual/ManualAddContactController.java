/*
 * Builds the screen for entering an emergency contact by hand. On view creation it resolves the
 * application's component, gets the view presenter from a new injector, inflates the form layout
 * and gives that presenter to the view. On attach it calls a further injection hook on the root
 * subcomponent.
 */
package com.miritec.koko.safety.emergency_contacts.add_manual;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.miritec.koko.R;
import com.miritec.koko.controller.KokoBaseController;
import com.miritec.koko.di.AppComponent;
import com.miritec.kokocore.conductor.BaseActivity;

public class ManualAddContactController extends KokoBaseController {
    private ManualAddContactViewPresenter presenter;

    @Override
    protected void initialize(BaseActivity activity) {
        // The application object must implement AppComponent, or this cast throws
        // ClassCastException.
        AppComponent application = (AppComponent) activity.getApplication();
        this.presenter = new ManualAddContactInjector(application).getViewPresenter();
    }

    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup container) {
        // The container's context is cast to BaseActivity, so this controller must be hosted in
        // one.
        initializeOnce((BaseActivity) container.getContext());
        ManualAddContactView addContactView = (ManualAddContactView) inflater.inflate(R.layout.safety_manual_add_contact_view, container, false);
        // The presenter must be set here, before the view reaches the window, because the view's
        // onAttachedToWindow calls attachView on it.
        addContactView.setPresenter(this.presenter);
        return addContactView;
    }

    @Override
    protected void onAttach(View view) {
        super.onAttach(view);
        ((AppComponent) getActivity().getApplication()).getRootSubcomponent().injectManualAddContactController();
    }
}
