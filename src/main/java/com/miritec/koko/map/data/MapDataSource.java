/*
 * Declares two map loaders, each returning a Workflow that takes no input value and yields a flow:
 * trip detail for one user within a circle, and history for a whole circle.
 */
package com.miritec.koko.map.data;

import com.miritec.koko.history.flow.LaunchHistoryFlow;
import com.miritec.koko.pillar_child.profile_detail.trip_detail.workflow.TripDetailWorkflow;
import com.miritec.kokocore.workflow.Interactor;
import com.miritec.kokocore.workflow.Workflow;
import com.miritec.model_store.places.CompoundCircleId;

/**
 *  Data source interface for obtaining flows from the map.
 */
public interface MapDataSource extends Interactor {
    /**
     * Needs both the circle id and the user id, unlike the history loader below, which is scoped
     * only by circle.
     */
    Workflow<Workflow.NoValue, TripDetailWorkflow> loadTripDetail(final CompoundCircleId circleId, final String userId);
    Workflow<Workflow.NoValue, LaunchHistoryFlow> loadHistory(final CompoundCircleId circleId);
}
