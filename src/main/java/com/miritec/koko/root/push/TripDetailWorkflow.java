/*
 * Opens the detail of one trip for a member of a circle. It walks the member tab, its pillar and
 * the created profile workflow, then loads that trip.
 */
package com.miritec.koko.root.push;

import com.miritec.android.shared.utils.L360Log;
import com.miritec.kokocore.workflow.Workflow;
import com.miritec.model_store.places.CompoundCircleId;

final class TripDetailWorkflow {

    static Workflow<Workflow.NoValue, com.miritec.koko.pillar_child.profile_detail.trip_detail.workflow.TripDetailWorkflow> create(WorkflowRouter router,
            String circleId,
            String memberId,
            String tripId) {

        // All three ids are required. If any is null, the log lists all three values so it shows
        // which ones were missing, and null is returned.
        if (circleId == null || memberId == null || tripId == null) {
            L360Log.logError("TripDetailsWorkflow", "failed to open trip details circleId=" + circleId +
                    ", memberId=" + memberId + ", tripId=" + tripId);
            return null;
        }

        // Built outside the lambdas so the same compound id serves both the profile step and the
        // trip load.
        final CompoundCircleId compoundCircleId = new CompoundCircleId(memberId, circleId);

        return router.getTabbarWorkflow(circleId)
                .flatMap((__, t) -> t.memberTabWorkflow())
                .flatMap((__, d) -> d.pillarWorkflow())
                .flatMap((__, d) -> d.createWorkflow())
                .flatMap((__, d) -> d.createWorkflow(compoundCircleId))
                .flatMap((__, o) -> o.loadTripDetail(compoundCircleId, tripId));
    }

}
