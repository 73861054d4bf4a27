/*
 * Declares the trip detail workflow as an Interactor without adding any members.
 */
package com.miritec.koko.pillar_child.profile_detail.trip_detail.workflow;

import com.miritec.kokocore.workflow.Interactor;

public interface TripDetailWorkflow extends Interactor {
}
