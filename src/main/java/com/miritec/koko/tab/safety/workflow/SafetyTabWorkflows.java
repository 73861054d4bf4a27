/*
 * Declares the interactor contract for the safety tab: implementations supply two workflows, one
 * for emergency contacts and one for the safety dashboard, each typed with Workflow.NoValue first.
 */
package com.miritec.koko.tab.safety.workflow;

import com.miritec.koko.safety.emergency_contacts.workflow.EmergencyContactsWorkflow;
import com.miritec.koko.safety_dashboard.workflow.SafetyDashboardWorkflow;
import com.miritec.kokocore.workflow.Interactor;
import com.miritec.kokocore.workflow.Workflow;

public interface SafetyTabWorkflows extends Interactor {
    Workflow<Workflow.NoValue, EmergencyContactsWorkflow> emergencyContactsWorkflow();

    Workflow<Workflow.NoValue, SafetyDashboardWorkflow> safetyDashboardWorkflow();
}
