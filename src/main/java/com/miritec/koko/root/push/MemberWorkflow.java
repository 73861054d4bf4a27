/*
 * Chains from the given circle's tab bar to its member tab, and returns null for a null circle id.
 */
package com.miritec.koko.root.push;

import com.miritec.kokocore.workflow.Workflow;

final class MemberWorkflow {

    static Workflow<Workflow.NoValue, com.miritec.koko.tab.member.workflow.MemberWorkflow> create(WorkflowRouter router, String circleId) {
        if (circleId == null) {
            return null;
        }

        return router.getTabbarWorkflow(circleId)
                .flatMap((__, t) -> t.memberTabWorkflow());
    }

}
