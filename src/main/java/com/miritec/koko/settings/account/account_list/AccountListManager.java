/*
 * List item presenter that holds the queue of account list data sources and exposes it through
 * getCells to the settings presenter.
 */
package com.miritec.koko.settings.account.account_list;

import com.miritec.koko.base_list.model.ListItemPresenter;
import com.miritec.koko.di.AppComponent;

import java.util.Queue;

public class AccountListManager extends ListItemPresenter<AccountListDataSource> {

    private Queue<AccountListDataSource> cells;

    public Queue<AccountListDataSource> getCells() {
        return cells;
    }

    public AccountListManager(AppComponent app, Queue<AccountListDataSource> cells) {
        // The queue is stored as given, so getCells returns the same instance the module built.
        super(app, null);
        this.cells = cells;
    }
}
