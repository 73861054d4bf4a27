/*
 * Adds nothing to BaseListPresenter2; it declares only an empty constructor.
 */
package com.miritec.koko.settings.home;

import com.miritec.koko.base_list.BaseListPresenter2;

public class HomeInteractor extends BaseListPresenter2 {

    public HomeInteractor() {
        // Default constructor
    }
}
