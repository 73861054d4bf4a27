/*
 * Opens the tab bar for circleId and then the circle tab for tabCircleId, which may be a different
 * circle. A null for either id returns null.
 */
package com.miritec.koko.root.push;

import com.miritec.kokocore.workflow.Workflow;
import com.miritec.koko.tab.places2.PlacesTabWorkflow;

final class CircleTabWorkflow {

    static Workflow<Workflow.NoValue, PlacesTabWorkflow> create(WorkflowRouter router, String circleId, String tabCircleId) {
        if (circleId == null || tabCircleId == null) {
            return null;
        }

        return router.getTabbarWorkflow(circleId)
                .flatMap((__, t) -> t.circleTabWorkflow(tabCircleId));
    }

}
