package com.miritec.koko.places.home.routing;

import com.miritec.kokocore.workflow.Interactor;
import com.miritec.kokocore.workflow.Workflow;

import com.miritec.koko.places.add.workflow.AddPlaceWorkflow;
import com.miritec.koko.tabbar.workflow.TabBarNavigator;

/**
 * Interactor that hands out the places home workflows: one built around a given tab bar navigator,
 * and one for adding a place.
 */
public interface PlacesHomeWorkflow extends Interactor  {

    /**
     * @param tabBar the tab bar navigator
     * @return workflow for the tab bar navigator
     */
    Workflow<Workflow.NoValue, TabBarNavigator> collectItems(
            TabBarNavigator tabBar);

    /**
     * @return workflow for adding a place
     */
    Workflow<Workflow.NoValue, AddPlaceWorkflow> addPlacesWorkflow();

}
