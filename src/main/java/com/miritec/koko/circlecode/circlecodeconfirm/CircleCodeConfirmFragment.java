/*
 * Controller for the circle code confirmation screen: before inflating, it obtains a presenter
 * through an interactor built from the application object, then inflates the confirmation layout
 * and hands that presenter to the view.
 */
package com.miritec.koko.circlecode.circlecodeconfirm;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.miritec.kokocore.conductor.BaseActivity;
import com.miritec.koko.controller.KokoBaseController;
import com.miritec.koko.di.AppComponent;
import com.miritec.koko.R;

public class CircleCodeConfirmFragment extends KokoBaseController {
    private CircleCodeConfirmPresenter presenter;

    @Override
    protected void initialize(BaseActivity activity) {
        AppComponent application = (AppComponent) activity.getApplication();
        this.presenter = new CircleCodeConfirmInteractor(application).getPresenter();
    }

    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup group) {
        // Runs before inflation so the presenter exists when the view receives it; the container's
        // context must be a BaseActivity or the cast throws ClassCastException.
        this.initializeOnce((BaseActivity)group.getContext());
        CircleCodeConfirmView view = (CircleCodeConfirmView)inflater.inflate(R.layout.circle_code_confirm_view, group, false);
        view.setPresenter(this.presenter);
        return view;
    }
}
