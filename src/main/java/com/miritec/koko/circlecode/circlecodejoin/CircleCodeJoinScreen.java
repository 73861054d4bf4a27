/*
 * Controller that builds the join screen's view, taking its CircleCodeJoinPresenter2 from a
 * freshly injected CircleCodeJoinModule and handing it to the inflated CircleCodeJoinView.
 */
package com.miritec.koko.circlecode.circlecodejoin;

import com.miritec.koko.R;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.miritec.koko.R2;
import com.miritec.koko.controller.KokoBaseController;
import com.miritec.koko.di.AppComponent;
import com.miritec.kokocore.conductor.BaseActivity;

public class CircleCodeJoinScreen extends KokoBaseController {
    private CircleCodeJoinPresenter2 presenter;

    @Override protected View onCreateView(LayoutInflater inflater, ViewGroup container) {
        // The container's context is cast to BaseActivity, so this screen must be hosted in one.
        BaseActivity activity = (BaseActivity)container.getContext();
        initializeOnce(activity);
        CircleCodeJoinView view = (CircleCodeJoinView)inflater.inflate(R.layout.circle_code_join_view,
                                                                       container, false);
        // The view calls attachView on its presenter when attached to the window, so the presenter
        // is set here, before the view is returned and attached.
        view.setPresenter(presenter);
        return view;
    }

    @Override protected void initialize(BaseActivity activity) {
        // The Application is cast to AppComponent, which the module needs to reach the join
        // component.
        AppComponent injector = (AppComponent)activity.getApplication();
        CircleCodeJoinModule module = new CircleCodeJoinModule(injector);
        presenter = module.getPresenter();
    }


}
