/*
 * Interactor that, for a compound circle id, builds a workflow taking no input and yielding a
 * MapDataSource.
 */
package com.miritec.koko.pillar_home.workflow;

import com.miritec.koko.map.data.MapDataSource;
import com.miritec.kokocore.workflow.Interactor;
import com.miritec.kokocore.workflow.Workflow;
import com.miritec.model_store.places.CompoundCircleId;

public interface PillarHomeWorkflow extends Interactor {

    Workflow<Workflow.NoValue, MapDataSource> createWorkflow(CompoundCircleId compoundCircleId);
}
