/*
 * Screen-level list presenter that adds nothing to BaseListPresenter2; all behaviour is inherited.
 */
package com.miritec.koko.settings.drive_detection;

import com.miritec.koko.base_list.BaseListPresenter2;

public class DriveDetectionController extends BaseListPresenter2 {
}
