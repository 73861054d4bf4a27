/*
 * Starts from the root tab bar, which needs no circle id, and chains to the circle code invite
 * step.
 */
package com.miritec.koko.root.push;

import com.miritec.kokocore.workflow.Workflow;
import com.miritec.koko.circlecode.circlecodeinvite.workflow.InviteWorkflow;

final class CircleCodeInviteWorkflow {

    static Workflow<Workflow.NoValue, InviteWorkflow> create(WorkflowRouter router) {
        return router.getRootWorkflow()
                .flatMap((__, t) -> t.circleCodeInviteWorkflow());
    }

}
