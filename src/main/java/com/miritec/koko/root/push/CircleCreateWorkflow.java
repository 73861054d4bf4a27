/*
 * Chains from the root tab bar to the circle creation step, with no input beyond the router.
 */
package com.miritec.koko.root.push;

import com.miritec.kokocore.workflow.Workflow;

final class CircleCreateWorkflow {

    static Workflow<Workflow.NoValue, com.miritec.koko.circlecreate.workflow.CircleCreateWorkflow> create(WorkflowRouter router) {
        return router.getRootWorkflow()
                .flatMap((__, t) -> t.circleCreateWorkflow());
    }

}
