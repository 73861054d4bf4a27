/*
 * Holds the Context supplied at construction so ContextFactory can hand it to the component.
 */
package com.miritec.falx.module;

import android.content.Context;

public class AppModule {

    Context context;

    public AppModule(Context context) {
        this.context = context;
    }

    Context getContext() {
        return context;
    }
}
