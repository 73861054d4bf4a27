/*
 * Builds a storage path once, when the class is first loaded: the app's external files directory
 * joined with a dot-prefixed name of the app label, an underscore and the version name; isEnabled
 * always returns false.
 */
package com.selrator.coreEngine.storage2;

import com.selrator.coreEngine.driving.DrivingEngineManager;
import com.selrator.coreEngine.support.EngineUtils;

import java.io.File;

public class StorageConfig {

    public static boolean isEnabled() {
        return false;
    }

    private static final String storagePath;

    static {
        File file = DrivingEngineManager.getContext().getExternalFilesDir(null);
        StringBuilder _path = new StringBuilder(file + File.separator + "." + EngineUtils.getAppLabel(DrivingEngineManager.getContext()) + "_" + EngineUtils.getVersionName());
        storagePath = _path.toString();
    }

    /**
     * Empty, but calling it loads the class and so runs the static path setup.
     */
    public static void init() {
    }
}
