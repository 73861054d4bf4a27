/*
 * Builds the three sections of the account settings list and the manager that holds them. Each
 * section is a data source wrapping its own AccountListHeader. All three sections use the same IO
 * and main schedulers and take the Application as their context. Sections come out of the queue in
 * the order profile, account details, account management.
 */
package com.miritec.koko.settings.account.account_list;

import android.app.Application;

import com.miritec.koko.base_list.model.ListItemWrapper;
import com.miritec.koko.di.AppComponent;
import com.miritec.koko.settings.home.setting_list.SettingListHeader;

import io.reactivex.Scheduler;

import java.util.Queue;
import java.util.concurrent.ArrayBlockingQueue;

public class AccountListModule {
    public Queue<AccountListDataSource> createCells(Scheduler ioThread,
                                                    Scheduler mainThread,
                                                    Application application) {

        AccountListHeader profileSectionHeader = new AccountListHeader(SettingListHeader.HeaderType.PROFILE);
        ListItemWrapper<AccountListHeader> listProfileHeader = new ListItemWrapper<>(profileSectionHeader);
        AccountListDataSource accountProfileDataSource = new AccountListDataSource(ioThread, mainThread, listProfileHeader, application);

        AccountListHeader detailSectionHeader = new AccountListHeader(SettingListHeader.HeaderType.ACCOUNT_DETAILS);
        ListItemWrapper<AccountListHeader> listDetailHeader = new ListItemWrapper<>(detailSectionHeader);
        AccountListDataSource accountDetailDataSource = new AccountListDataSource(ioThread, mainThread, listDetailHeader, application);

        AccountListHeader accountSectionHeader = new AccountListHeader(SettingListHeader.HeaderType.ACCOUNT_MANAGEMENT);
        ListItemWrapper<AccountListHeader> listAccountHeader = new ListItemWrapper<>(accountSectionHeader);
        AccountListDataSource accountDataSource = new AccountListDataSource(ioThread, mainThread, listAccountHeader, application);

        // An ArrayBlockingQueue with capacity 3 fits exactly the three sections; a fourth add
        // would throw IllegalStateException.
        Queue<AccountListDataSource> list = new ArrayBlockingQueue<>(3);

        list.add(accountProfileDataSource);
        list.add(accountDetailDataSource);
        list.add(accountDataSource);
        return list;
    }

    public AccountListManager createManager(Application application,
                                            Queue<AccountListDataSource> list) {
        // Casts the Application to AppComponent, which throws ClassCastException if the
        // Application does not implement it.
        return new AccountListManager((AppComponent) application, list);
    }
}
