/*
 * Controller for the account settings screen. Before building its view, it makes sure it is
 * initialised: it creates an AccountHolder from the app's component and keeps the holder's view
 * model. It then inflates the base list view, makes the view model its presenter, sets an empty
 * adapter and the toolbar title, and hides the keyboard.
 */
package com.miritec.koko.settings.account;

import com.miritec.koko.R;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.miritec.koko.R2;
import com.miritec.koko.base_list.BaseListView;
import com.miritec.koko.base_ui.ViewUtils;
import com.miritec.koko.controller.KokoBaseController;
import com.miritec.koko.di.AppComponent;
import com.miritec.kokocore.conductor.BaseActivity;

import eu.davidea.flexibleadapter.FlexibleAdapter;

public class AccountView extends KokoBaseController {

    private AccountViewModel viewModel;

    public AccountView() {
        super();
    }

    @Override
    protected void initialize(BaseActivity context) {
        // Assumes the Application object implements AppComponent. The cast fails otherwise.
        AppComponent appComponent = (AppComponent) context.getApplication();
        AccountHolder holder = new AccountHolder(appComponent);
        this.viewModel = holder.getViewModel();
    }

    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup container) {
        // Must come before the view model is used below, because viewModel is only assigned in
        // initialize.
        initializeOnce((BaseActivity) container.getContext());
        BaseListView view = (BaseListView) inflater.inflate(R.layout.base_list_view, container, false);
        view.setPresenter(viewModel);
        // The adapter starts with no items. Rows arrive later through the view model.
        view.setAdapter(new FlexibleAdapter<>(null));
        setListView(view);
        view.setupToolbar(R.string.my_account);
        // Closes any keyboard left open by the screen this one replaces, using the container's
        // window token.
        ViewUtils.hideKeyboard(container.getContext(), container.getWindowToken());
        return view;
    }
}
