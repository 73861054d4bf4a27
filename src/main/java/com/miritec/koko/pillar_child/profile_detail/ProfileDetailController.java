/*
 * Hosts the profile detail screen: it obtains a presenter from the dependency graph, hands it to
 * the inflated view, and releases the profile detail subcomponent when destroyed.
 */
package com.miritec.koko.pillar_child.profile_detail;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.miritec.koko.R;
import com.miritec.koko.controller.KokoBaseController;
import com.miritec.koko.di.AppComponent;
import com.miritec.kokocore.conductor.BaseActivity;

public class ProfileDetailController extends KokoBaseController {
    ProfileDetailPresenter presenter;

    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup container) {
        // Must run before setPresenter below, since the view calls presenter.attachView when
        // attached to the window and would fail on a null presenter.
        initializeOnce((BaseActivity) container.getContext());

        // The layout's root must be a ProfileDetailView or the cast throws.
        ProfileDetailView view = (ProfileDetailView) inflater.inflate(R.layout.view_profile_detail, container, false);
        view.setPresenter(presenter);
        return view;
    }

    @Override
    protected void initialize(BaseActivity activity) {
        AppComponent appComponent = (AppComponent) activity.getApplication();
        ProfileDetailInjector injector = new ProfileDetailInjector(appComponent);
        presenter = injector.getPresenter();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ((AppComponent)getActivity().getApplication()).getRootSubcomponent().releaseProfileDetailComponent();
    }
}
