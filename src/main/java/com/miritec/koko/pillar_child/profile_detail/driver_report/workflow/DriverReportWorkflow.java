/*
 * Interactor type for the driver report workflow, with no members of its own.
 */
package com.miritec.koko.pillar_child.profile_detail.driver_report.workflow;

import com.miritec.kokocore.workflow.Interactor;

public interface DriverReportWorkflow extends Interactor {

}
