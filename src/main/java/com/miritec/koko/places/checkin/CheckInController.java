/*
 * Hosts the check-in screen. On first view creation it builds the check-in dependency graph
 * through a CheckInInjector and keeps its router. It then inflates a CheckInView and gives it that
 * router as presenter, along with an empty list adapter. When destroyed, it releases both the
 * check-in and the suggestion subcomponents from the root subcomponent.
 */
package com.miritec.koko.places.checkin;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.miritec.koko.R;
import com.miritec.koko.controller.KokoBaseController;
import com.miritec.koko.di.AppComponent;
import com.miritec.kokocore.conductor.BaseActivity;

import eu.davidea.flexibleadapter.FlexibleAdapter;

public class CheckInController extends KokoBaseController {

    private CheckInRouter router;

    @Override
    protected void initialize(BaseActivity activity) {
        AppComponent appComponent = ((AppComponent) activity.getApplication());
        CheckInInjector injector = new CheckInInjector(appComponent);
        router = injector.getRouter();
    }


    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup container) {
        // The router must exist before the view receives it below, and the container's context is
        // cast to BaseActivity, so this view must be hosted in one.
        initializeOnce((BaseActivity) container.getContext());

        CheckInView view = (CheckInView) inflater.inflate(R.layout.checkin_view, container, false);
        view.setPresenter(router);
        // The adapter starts with a null item list.
        view.setAdapter(new FlexibleAdapter<>(null));
        setListView(view);
        return view;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppComponent appComponent = ((AppComponent) getActivity().getApplication());
        // Both components are released here: the check-in one created through CheckInInjector, and
        // the suggestion one created through the CheckInSuggestionInjector that CheckInInteractor
        // builds.
        appComponent.getRootSubcomponent().releaseCheckInComponent();
        appComponent.getRootSubcomponent().releaseCheckInSuggestionComponent();
    }
}
