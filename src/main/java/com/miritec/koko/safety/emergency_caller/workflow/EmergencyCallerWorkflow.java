/*
 * Marks the emergency caller interactor type without adding any members to Interactor.
 */
package com.miritec.koko.safety.emergency_caller.workflow;

import com.miritec.kokocore.workflow.Interactor;

public interface EmergencyCallerWorkflow extends Interactor {
}
