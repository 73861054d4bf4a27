/*
 * Conductor controller base that keeps its view across detach. It runs the subclass's initialize
 * at most once per instance, on the first initializeOnce call.
 */
package com.miritec.kokocore.conductor;

import android.os.Bundle;

import com.bluelinelabs.conductor.Controller;

public abstract class BaseController extends Controller {

    private boolean initialized = false;

    protected abstract void initialize(BaseActivity baseActivity);

    protected BaseController() {
        super();
        setRetainViewMode(RetainViewMode.RETAIN_DETACH);
    }

    protected BaseController(Bundle args) {
        super(args);
        setRetainViewMode(RetainViewMode.RETAIN_DETACH);
    }

    protected void initializeOnce(BaseActivity baseActivity) {
        if (!initialized) {
            // Set before initialize is called, so a reentrant call does nothing.
            initialized = true;
            initialize(baseActivity);
        }
    }
}
