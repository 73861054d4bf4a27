/*
 * Circle-creation workflow contract adding no members beyond Interactor.
 */
package com.miritec.koko.circlecreate.workflow;

import com.miritec.kokocore.workflow.Interactor;

public interface CircleCreateWorkflow extends Interactor {

}
