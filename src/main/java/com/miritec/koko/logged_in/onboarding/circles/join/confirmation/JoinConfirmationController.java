/*
 * Shows the join-confirmation layout. It builds an injector to obtain the presenter, inflates the
 * root view and hands that presenter to it. On destroy it asks the root subcomponent to release
 * the confirmation component.
 */
package com.miritec.koko.logged_in.onboarding.circles.join.confirmation;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.miritec.koko.R;
import com.miritec.koko.controller.KokoBaseController;
import com.miritec.koko.di.AppComponent;
import com.miritec.kokocore.conductor.BaseActivity;

public class JoinConfirmationController extends KokoBaseController {

    private JoinConfirmationPresenter presenter;

    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup container) {

        BaseActivity activity = (BaseActivity) container.getContext();
        // The presenter field is assigned only in initialize, and it must hold a value before
        // setPresenter below, because the view calls attachView on it when attached to a window.
        initializeOnce(activity);

        // The cast requires the layout's root to be a JoinConfirmationView. With attachToRoot
        // false, the returned view is not added to the container here.
        JoinConfirmationView rootView = (JoinConfirmationView) inflater.inflate(R.layout.onboard_join_confirm_layout, container, false);
        rootView.setPresenter(presenter);

        return rootView;

    }

    @Override
    protected void initialize(BaseActivity activity) {
        AppComponent application = (AppComponent) activity.getApplication();
        JoinConfirmationInjector injector = new JoinConfirmationInjector(application);
        presenter = injector.getPresenter();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The release happens after super.onDestroy and reaches the root subcomponent through the
        // activity's application, cast to AppComponent.
        AppComponent application = (AppComponent) getActivity().getApplication();
        application.getRootSubcomponent().releaseJoinConfirmationComponent();
    }
}
