/*
 * Marker interface that adds no members to Interactor.
 */
package com.miritec.koko.safety.emergency_contacts.workflow;

import com.miritec.kokocore.workflow.Interactor;

public interface EmergencyContactsWorkflow extends Interactor {

}
