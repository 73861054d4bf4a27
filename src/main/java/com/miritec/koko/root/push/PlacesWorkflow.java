/*
 * Goes from the circle's tab bar through the places tab and its home workflow to the add-place
 * step. A null circle id returns null.
 */
package com.miritec.koko.root.push;

import com.miritec.kokocore.workflow.Workflow;
import com.miritec.koko.places.add.workflow.AddPlaceWorkflow;

final class PlacesWorkflow {

    static Workflow<Workflow.NoValue, AddPlaceWorkflow> create(WorkflowRouter router, String circleId) {
        if (circleId == null) {
            return null;
        }

        return router.getTabbarWorkflow(circleId)
                .flatMap((__, t) -> t.placesTabWorkflow())
                .flatMap((__, tabs) -> tabs.workflow())
                .flatMap((__, home) -> home.addPlacesWorkflow());
    }

}
