/*
 * Controller for the crash detection screen. It builds the injector to get the presenter, inflates
 * the list view, and registers the crash detection related components in the app's component
 * cache.
 */
package com.miritec.koko.safety.crash_detection;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.miritec.koko.R2;
import com.miritec.koko.controller.KokoBaseController;
import com.miritec.koko.di.AppComponent;
import com.miritec.koko.di.ComponentCache;
import com.miritec.kokocore.conductor.BaseActivity;

import eu.davidea.flexibleadapter.FlexibleAdapter;

public class CrashDetectionScreen extends KokoBaseController {
    private CrashDetectionPresenter presenter;

    @Override
    protected void initialize(BaseActivity baseActivity) {
        // The application object must implement AppComponent, or this cast throws.
        AppComponent component = (AppComponent) baseActivity.getApplication();
        CrashDetectionInjector injector = new CrashDetectionInjector(component);
        presenter = injector.getPresenter();
    }

    @Override
    protected View onCreateView(LayoutInflater layoutInflater, ViewGroup parent) {
        // The parent's context must be the BaseActivity. This runs before setPresenter below,
        // which uses the presenter field that initialize assigns.
        initializeOnce((BaseActivity) parent.getContext());
        CrashDetectionListView view = (CrashDetectionListView)
                layoutInflater.inflate(R2.layout.crash_detection_list_view, parent, false);
        view.setPresenter(presenter);
        view.setAdapter(new FlexibleAdapter<>(null));
        setListView(view);
        return view;
    }

    @Override
    protected void setupComponents() {
        super.setupComponents();
        // Six components are set on the root cache after the base setup, including the crash
        // detection component that CrashDetectionInjector reads.
        ComponentCache cache = ((AppComponent) getActivity().getApplication()).getRootSubcomponent();
        cache.setCrashDetectionComponent();
        cache.setStartTrialComponent();
        cache.setUserStoryComponent();
        cache.setCrashDetectionAComponent();
        cache.setLiveStatsComponent();
        cache.setUsersStatusListComponent();
    }
}
