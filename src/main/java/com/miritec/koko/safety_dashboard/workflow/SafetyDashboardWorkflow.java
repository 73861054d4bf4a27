/*
 * An Interactor that also exposes a Workflow typed by Workflow.NoValue and DriverReportWorkflow.
 */
package com.miritec.koko.safety_dashboard.workflow;

import com.miritec.koko.pillar_child.profile_detail.driver_report.workflow.DriverReportWorkflow;
import com.miritec.kokocore.workflow.Interactor;
import com.miritec.kokocore.workflow.Workflow;

public interface SafetyDashboardWorkflow extends Interactor {

    Workflow<Workflow.NoValue, DriverReportWorkflow> getWorkflow();

}
