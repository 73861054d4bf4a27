/*
 * Hosts the invite-code view. During setup it builds a builder from the application's component
 * and takes its presenter. When the view is created it inflates the layout and gives the view that
 * presenter and the Done-menu flag.
 */
package com.miritec.koko.circlecode.circlecodeinvite;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.miritec.koko.R;
import com.miritec.koko.controller.KokoBaseController;
import com.miritec.koko.di.AppComponent;
import com.miritec.kokocore.conductor.BaseActivity;

public class CircleCodeInviteController extends KokoBaseController {

    private InvitePresenter presenter;
    private boolean needDoneMenu;

    public void setNeedDoneMenu(boolean needDoneMenu) {
        this.needDoneMenu = needDoneMenu;
    }

    @Override
    protected void initialize(BaseActivity baseActivity) {
        // The application object must implement AppComponent or this cast throws.
        AppComponent appComponent = (AppComponent) baseActivity.getApplication();
        CircleCodeInviteBuilder circleCodeInviteBuilder = new CircleCodeInviteBuilder(appComponent);
        presenter = circleCodeInviteBuilder.getPresenter();
    }

    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup container) {
        initializeOnce((BaseActivity) container.getContext());
        CircleCodeInviteView view = (CircleCodeInviteView) inflater.inflate(R.layout.circle_code_invite_view, container, false);
        // Both setters run before the view is returned and attached, because its attach callback
        // uses the presenter and reads the flag to build the toolbar.
        view.setPresenter(presenter);
        view.setNeedDoneMenu(needDoneMenu);

        return view;
    }

}
