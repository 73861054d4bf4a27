/*
 * List item presenter for the drive detection list; it passes the app component and its interactor
 * to ListItemPresenter unchanged.
 */
package com.miritec.koko.settings.drive_detection.drive_detection_list;

import com.miritec.koko.base_list.model.BaseListInteractor;
import com.miritec.koko.base_list.model.ListItemPresenter;
import com.miritec.koko.di.AppComponent;

public class DriveDetectionListController extends ListItemPresenter {

    public DriveDetectionListController(AppComponent app, BaseListInteractor interactor) {
        super(app, interactor);
    }
}
