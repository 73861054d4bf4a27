/*
 * Controller for the join-by-code screen: on view creation it uses a CodeBuilder to inject the
 * screen's objects and keeps the presenter, inflates CodeView and gives it that presenter, and on
 * destroy releases the code component.
 */
package com.miritec.koko.logged_in.onboarding.circles.code;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.miritec.koko.R2;
import com.miritec.koko.controller.KokoBaseController;
import com.miritec.koko.di.AppComponent;
import com.miritec.kokocore.conductor.BaseActivity;

public class CodeScreen extends KokoBaseController {
    private CodePresenter presenter;

    @Override
    protected View onCreateView(LayoutInflater inflater,
                                ViewGroup container) {
        // The container's context is cast to BaseActivity, so hosting this screen in any other
        // context throws ClassCastException.
        initializeOnce((BaseActivity) container.getContext());

        CodeView view = (CodeView) inflater.inflate(
                R2.layout.onboard_circle_code_layout, container, false);

        // Must precede attachment, because CodeView.onAttachedToWindow calls presenter.attachView.
        view.setPresenter(presenter);

        return view;
    }

    @Override
    protected void initialize(BaseActivity activity) {
        AppComponent parentComponent = (AppComponent) activity.getApplication();
        presenter = new CodeBuilder(parentComponent).getPresenter();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        AppComponent parentComponent = (AppComponent) getActivity().getApplication();
        parentComponent.getRootSubcomponent().releaseCodeComponent();
    }
}
