package com.miritec.android.shared.utils;

import java.io.File;

/**
 * Builds slash-separated paths from a root and child names.
 */
public final class PathUtils {

    public static final File ROOT = new File("/");

    private PathUtils() {
    }

    public static File resolve(File parent, String child) {
        return new File(parent, child);
    }
}
