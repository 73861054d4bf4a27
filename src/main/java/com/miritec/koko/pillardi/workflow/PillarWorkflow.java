/*
 * Extends Interactor with createWorkflow, which returns a workflow that takes no value and leads
 * to the pillar home workflow.
 */
package com.miritec.koko.pillardi.workflow;

import com.miritec.koko.pillar_home.workflow.PillarHomeWorkflow;
import com.miritec.kokocore.workflow.Interactor;
import com.miritec.kokocore.workflow.Workflow;

public interface PillarWorkflow extends Interactor {
    Workflow<Workflow.NoValue, PillarHomeWorkflow> createWorkflow();
}
