/*
 * Interactor contract exposing a workflow that takes no input value and yields a PillarWorkflow.
 */
package com.miritec.koko.tab.member.workflow;

import com.miritec.koko.pillardi.workflow.PillarWorkflow;
import com.miritec.kokocore.workflow.Interactor;
import com.miritec.kokocore.workflow.Workflow;

public interface MemberWorkflow extends Interactor {
    Workflow<Workflow.NoValue, PillarWorkflow> pillarWorkflow();
}
