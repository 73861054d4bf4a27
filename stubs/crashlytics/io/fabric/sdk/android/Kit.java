// Stand-in for Fabric's Kit (io.fabric.sdk.android), the base type of the kits handed to Fabric.with.
package io.fabric.sdk.android;

import android.content.Context;

public abstract class Kit {

    private Context context;

    /** Called by Fabric.with once the kit is registered. */
    void attach(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        onAttached();
    }

    protected void onAttached() {
    }

    public Context getContext() {
        return context;
    }

    public abstract String getIdentifier();
}
