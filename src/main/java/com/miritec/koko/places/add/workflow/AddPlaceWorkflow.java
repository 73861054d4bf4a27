package com.miritec.koko.places.add.workflow;

import com.miritec.kokocore.workflow.Interactor;

/**
 * Place adding workflow
 */
public interface AddPlaceWorkflow extends Interactor {
}
