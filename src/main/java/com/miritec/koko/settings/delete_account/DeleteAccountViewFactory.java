/*
 * Controller that inflates the delete-account layout and gives the view the presenter obtained
 * from a DeleteAccountBuilder during initialization.
 */
package com.miritec.koko.settings.delete_account;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.miritec.koko.R;
import com.miritec.koko.base_ui.ViewUtils;
import com.miritec.koko.controller.KokoBaseController;
import com.miritec.koko.di.AppComponent;
import com.miritec.kokocore.conductor.BaseActivity;

public class DeleteAccountViewFactory extends KokoBaseController {

    DeleteAccountPresenter presenter;

    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup container) {
        // The container's context must be a BaseActivity; any other context type throws
        // ClassCastException.
        BaseActivity activity = (BaseActivity) container.getContext();
        // Has to run before setPresenter, since initialize is what assigns presenter.
        initializeOnce(activity);
        DeleteAccountView view = (DeleteAccountView) inflater.inflate(R.layout.view_delete_account, container, false);
        view.setPresenter(presenter);
        // Shows the keyboard for the newly inflated view.
        ViewUtils.showKeyboard(view);
        return view;
    }

    @Override
    protected void initialize(BaseActivity activity) {
        // The application must implement AppComponent for this cast to succeed.
        AppComponent appComponent = (AppComponent) activity.getApplication();
        DeleteAccountBuilder builder = new DeleteAccountBuilder(appComponent);
        this.presenter = builder.getPresenter();
    }
}
