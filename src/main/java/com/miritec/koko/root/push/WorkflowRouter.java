/*
 * Supplies the two starting points every push workflow here chains from: the tab bar for a named
 * circle, or the root tab bar with no circle.
 */
package com.miritec.koko.root.push;

import com.miritec.kokocore.workflow.Interactor;
import com.miritec.kokocore.workflow.Workflow;
import com.miritec.koko.tabbar.workflow.TabBarNavigator;

public interface WorkflowRouter extends Interactor {
    Workflow<Workflow.NoValue, TabBarNavigator> getTabbarWorkflow(String circleId);

    Workflow<Workflow.NoValue, TabBarNavigator> getRootWorkflow();

}
