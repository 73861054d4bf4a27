/*
 * The account screen's own list view model type, with no behaviour beyond BaseListPresenter2.
 */
package com.miritec.koko.settings.account;

import com.miritec.koko.base_list.BaseListPresenter2;

public class AccountViewModel extends BaseListPresenter2 {

    public AccountViewModel() {
        super();
    }
}
