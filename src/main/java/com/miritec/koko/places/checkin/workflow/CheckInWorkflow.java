/*
 * Marker interface for the check-in workflow; it adds nothing to Interactor.
 */
package com.miritec.koko.places.checkin.workflow;

import com.miritec.kokocore.workflow.Interactor;

public interface CheckInWorkflow extends Interactor
{
}
