package com.miritec.android.messaging.photo;

import com.miritec.android.shared.utils.PathUtils;

// Resolves the thread path under the threads root, named "<id> (<id>)"
public class ThreadNames {
    public static String buildThreadName(String circleId) {
        return PathUtils.resolve(PathUtils.resolve(PathUtils.ROOT, "com.miritec.threads"), String.format("%s (%s)", circleId, circleId)).toString();
    }
}
