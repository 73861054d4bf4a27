package com.miritec.koko.root.push;

import com.miritec.kokocore.workflow.Workflow;
import com.miritec.koko.places.checkin.workflow.CheckInWorkflow2;

final class CheckInWorkflow {

    /**
     * A null circleId gives null; otherwise check-in is opened from that circle's tab bar.
     */
    static Workflow<Workflow.NoValue, CheckInWorkflow2> create(WorkflowRouter router, String circleId) {
        if (circleId == null) {
            return null;
        }

        return router.getTabbarWorkflow(circleId)
                .flatMap((__, t) -> t.placesCheckinWorkflow());
    }

}
