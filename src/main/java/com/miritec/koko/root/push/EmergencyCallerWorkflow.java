/*
 * Chains from the given circle's tab bar straight to its emergency caller step. A null circle id
 * returns null without building anything.
 */
package com.miritec.koko.root.push;

import com.miritec.kokocore.workflow.Workflow;

final class EmergencyCallerWorkflow {

    static Workflow<Workflow.NoValue, com.miritec.koko.safety.emergency_caller.workflow.EmergencyCallerWorkflow> create(WorkflowRouter router,
            String circleId) {
        if (circleId == null) {
            return null;
        }

        return router.getTabbarWorkflow(circleId)
                .flatMap((__, t) -> t.emergencyCallerWorkflow());
    }

}
