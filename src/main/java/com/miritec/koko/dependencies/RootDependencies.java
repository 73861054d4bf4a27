package com.miritec.koko.dependencies;

import com.miritec.koko.di.AppComponent;
import com.miritec.koko.di.ComponentCache;

/**
 * What the root router hands on to the subtrees it attaches: the application's component cache.
 */
public class RootDependencies {

    private final AppComponent application;

    public RootDependencies(AppComponent application) {
        this.application = application;
    }

    /**
     * The cache is read from the application on every call, since the application replaces it
     * when the user changes.
     */
    public ComponentCache getComponent() {
        return application.getRootSubcomponent();
    }
}
