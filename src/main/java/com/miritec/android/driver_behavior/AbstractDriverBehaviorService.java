/*
 * Abstract Android service that requires subclasses to supply a DriveServiceHelper and a name;
 * nothing here assigns the protected fields.
 */
package com.miritec.android.driver_behavior;

import android.app.Service;

import com.miritec.android.driver_behavior.drive_service.DriveServiceHelper;

public abstract class AbstractDriverBehaviorService extends Service {
    protected String name;
    protected DriveServiceHelper detector;

    protected abstract DriveServiceHelper getDetector();

    protected abstract String getName();
}
