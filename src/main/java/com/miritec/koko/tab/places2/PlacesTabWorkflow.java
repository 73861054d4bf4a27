/*
 * Interactor contract for the places tab, whose workflow leads into the places home flow.
 */
package com.miritec.koko.tab.places2;

import com.miritec.koko.places.home.routing.PlacesHomeWorkflow;
import com.miritec.kokocore.workflow.Interactor;
import com.miritec.kokocore.workflow.Workflow;

public interface PlacesTabWorkflow extends Interactor {

    Workflow<Workflow.NoValue, PlacesHomeWorkflow> workflow();
}
