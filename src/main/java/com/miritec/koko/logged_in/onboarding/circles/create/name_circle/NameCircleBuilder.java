/*
 * Controller for the naming screen. When its view is created, it obtains a presenter through a
 * NameCircleScope, inflates the layout and hands the presenter to the view. When it is destroyed,
 * it releases the naming component.
 */
package com.miritec.koko.logged_in.onboarding.circles.create.name_circle;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.miritec.koko.R;
import com.miritec.koko.controller.KokoBaseController;
import com.miritec.koko.di.AppComponent;
import com.miritec.kokocore.conductor.BaseActivity;

public class NameCircleBuilder extends KokoBaseController {
    private NameCirclePresenter presenter;

    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup container) {
        // Runs before inflation, so the presenter field is set by the time the view receives it
        // below.
        initializeOnce((BaseActivity) container.getContext());
        NameCircleView view = (NameCircleView) inflater.inflate(R.layout.name_circle_layout, container, false);
        view.setPresenter(presenter);
        return view;
    }

    @Override
    protected void initialize(BaseActivity activity) {
        AppComponent appComponent = (AppComponent) activity.getApplication();
        presenter = new NameCircleScope(appComponent).getPresenter();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ((AppComponent) getActivity().getApplication()).getRootSubcomponent().releaseNameCircleComponent();
    }
}
