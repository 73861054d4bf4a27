/*
 * Walks from the root tab bar through the safety tab and its dashboard to the driver report
 * workflow. Each flatMap receives the previous step's result.
 */
package com.miritec.koko.root.push;

import com.miritec.kokocore.workflow.Workflow;

final class DriverReportWorkflow {

    static Workflow<Workflow.NoValue, com.miritec.koko.pillar_child.profile_detail.driver_report.workflow.DriverReportWorkflow> create(WorkflowRouter router) {
        return router.getRootWorkflow()
                .flatMap((__, t) -> t.safetyTabWorkflow())
                .flatMap((__, t) -> t.safetyDashboardWorkflow())
                .flatMap((__, d) -> d.getWorkflow());
    }
}
