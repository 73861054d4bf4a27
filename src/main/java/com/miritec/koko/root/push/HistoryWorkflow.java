/*
 * Opens a member's location history by walking the circle's member tab, its pillar and the created
 * pillar workflow, then loading the history. A null circle or member id returns null.
 */
package com.miritec.koko.root.push;

import com.miritec.kokocore.workflow.Workflow;
import com.miritec.koko.history.flow.LaunchHistoryFlow;
import com.miritec.model_store.places.CompoundCircleId;

final class HistoryWorkflow {

    static Workflow<Workflow.NoValue, LaunchHistoryFlow> create(WorkflowRouter router, String circleId, String memberId) {
        if (circleId == null || memberId == null) {
            return null;
        }
        // Built once, member first and then circle, and shared by the last two steps, so both use
        // the same member in the same circle.
        final CompoundCircleId compoundCircleId = new CompoundCircleId(memberId, circleId);

        return router.getTabbarWorkflow(circleId)
                .flatMap((__, t) -> t.memberTabWorkflow())
                .flatMap((__, d) -> d.pillarWorkflow())
                .flatMap((__, d) -> d.createWorkflow())
                .flatMap((__, d) -> d.createWorkflow(compoundCircleId))
                .flatMap((__, o) -> o.loadHistory(compoundCircleId));
    }

}
