/*
 * Builds the creator-relation screen for Conductor. When the view is created, it builds a
 * CreatorRelationComponent from the application, takes its presenter and hands it to the inflated
 * view. On destroy it releases the root subcomponent's creator-relation injector.
 */
package com.miritec.koko.logged_in.onboarding.circles.join.creator_relation;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.miritec.koko.R;
import com.miritec.koko.controller.KokoBaseController;
import com.miritec.koko.di.AppComponent;
import com.miritec.kokocore.conductor.BaseActivity;

public class CreatorRelationController extends KokoBaseController {

    private CreatorRelationPresenter presenter;

    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup container) {
        // The container's context must be a BaseActivity, or this cast throws ClassCastException.
        initializeOnce((BaseActivity) container.getContext());
        CreatorRelationView view = (CreatorRelationView) inflater.inflate(R.layout.onboard_creator_relation_layout, container, false);
        // The presenter must be set before the view is attached to a window, because the view's
        // onAttachedToWindow calls presenter.attachView without a null check.
        view.setPresenter(presenter);
        return view;
    }

    @Override
    protected void initialize(BaseActivity activity) {
        // The Application object itself must implement AppComponent; a plain Application fails
        // this cast.
        AppComponent appComponent = (AppComponent) activity.getApplication();
        CreatorRelationComponent component = new CreatorRelationComponent(appComponent);
        // A new component, and so a new injection, is made each time initialize runs.
        presenter = component.getPresenter();
    }

    @Override
    protected void onDestroy() {
        // The base cleanup runs first, and then the injector that the component constructor
        // obtained is released.
        super.onDestroy();
        ((AppComponent) getActivity().getApplication())
                .getRootSubcomponent()
                .releaseCreatorRelationInjector();
    }
}
