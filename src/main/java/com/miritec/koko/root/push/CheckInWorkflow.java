/*
 * Chains from the given circle's tab bar to its places check-in step, and returns null when the
 * circle id is null.
 */
package com.miritec.koko.root.push;

import com.miritec.kokocore.workflow.Workflow;

final class CheckInWorkflow {

    static Workflow<Workflow.NoValue, com.miritec.koko.places.checkin.workflow.CheckInWorkflow> create(WorkflowRouter router, String circleId) {
        if (circleId == null) {
            return null;
        }

        return router.getTabbarWorkflow(circleId)
                .flatMap((__, t) -> t.placesCheckinWorkflow());
    }

}
