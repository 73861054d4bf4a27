/*
 * Implemented by a view that stores and returns a Conductor router.
 */
package com.miritec.kokocore.conductor;

import com.bluelinelabs.conductor.Router;

public interface ConductorRouterHolder {
    void setConductorRouter(Router router);

    Router getConductorRouter();
}
