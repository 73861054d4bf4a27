/*
 * Follows the member tab, its pillar and the pillar's created workflow to a map data source for
 * one member in one circle. A missing circle or member id returns null.
 */
package com.miritec.koko.root.push;

import com.miritec.kokocore.workflow.Workflow;
import com.miritec.koko.map.data.MapDataSource;
import com.miritec.model_store.places.CompoundCircleId;

final class MapWorkflow {

    static Workflow<Workflow.NoValue, MapDataSource> create(WorkflowRouter router,
            String circleId,
            String memberId) {
        if (circleId == null || memberId == null) {
            return null;
        }

        return router.getTabbarWorkflow(circleId)
                .flatMap((__, t) -> t.memberTabWorkflow())
                .flatMap((__, d) -> d.pillarWorkflow())
                .flatMap((__, d) -> d.createWorkflow())
                .flatMap((__, d) -> d.createWorkflow(new CompoundCircleId(memberId, circleId)));
    }

}
