/*
 * Router that passes the app component and the alerts-section presenter to the ListItemPresenter
 * base class.
 */
package com.miritec.koko.places.edit.alerts_section;

import com.miritec.koko.base_list.model.ListItemPresenter;
import com.miritec.koko.di.AppComponent;

public class AlertsSectionRouter extends ListItemPresenter<AlertsSectionPresenter> {

    public AlertsSectionRouter(AppComponent application, AlertsSectionPresenter presenter) {
        super(application, presenter);
    }
}
