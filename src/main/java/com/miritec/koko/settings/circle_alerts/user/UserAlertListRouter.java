package com.miritec.koko.settings.circle_alerts.user;

import com.miritec.koko.base_list.model.BaseListInteractor;
import com.miritec.koko.base_list.model.ListItemPresenter;
import com.miritec.koko.di.AppComponent;

/**
 * Adds nothing of its own. The list behavior comes from the interactor passed in.
 */
public class UserAlertListRouter extends ListItemPresenter {

    public UserAlertListRouter(AppComponent appComponent,
                               BaseListInteractor interactor) {
        super(appComponent, interactor);
    }
}
