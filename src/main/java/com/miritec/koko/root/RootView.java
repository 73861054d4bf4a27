/*
 * A Conductor change-handling frame layout that stores a Router, so code holding it as a
 * ConductorRouterHolder can set and read that router. getConductorRouter returns null until
 * setConductorRouter has been called.
 */
package com.miritec.koko.root;

import android.content.Context;
import android.util.AttributeSet;

import com.bluelinelabs.conductor.ChangeHandlerFrameLayout;
import com.bluelinelabs.conductor.Router;
import com.miritec.kokocore.conductor.ConductorRouterHolder;

public class RootView extends ChangeHandlerFrameLayout implements ConductorRouterHolder {
    private Router conductorRouter;
    public RootView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    @Override
    public Router getConductorRouter() {
        return conductorRouter;
    }

    @Override
    public void setConductorRouter(Router conductorRouter) {
        this.conductorRouter = conductorRouter;
    }
}
