/*
 * Controller for the intro step. On view creation it runs a setup that builds an IntroInjector and
 * takes its presenter, then inflates the intro layout and gives that presenter to the view. On
 * destroy it clears the root subcomponent.
 */
package com.miritec.koko.logged_in.onboarding.circles.intro;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.miritec.koko.R;
import com.miritec.koko.controller.KokoBaseController;
import com.miritec.koko.di.AppComponent;
import com.miritec.kokocore.conductor.BaseActivity;

public class IntroFragment extends KokoBaseController
{

    private IntroPresenter presenter;

    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup container)
    {
        // Must come before setPresenter, because the presenter field is assigned only in
        // initialize. The container's context must be a BaseActivity or the cast fails.
        initializeOnce((BaseActivity)container.getContext());
        IntroView view = (IntroView)inflater.inflate(R.layout.onboard_circle_intro_layout, container, false);
        view.setPresenter(presenter);
        return view;
    }

    @Override
    protected void initialize(BaseActivity activity)
    {
        // The application has to implement AppComponent for this cast to succeed.
        AppComponent application = (AppComponent)activity.getApplication();
        IntroInjector injector = new IntroInjector(application);
        presenter = injector.getPresenter();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        AppComponent appComponent = (AppComponent)getActivity().getApplication();
        appComponent.getRootSubcomponent().clearSubcomponent();
    }
}
