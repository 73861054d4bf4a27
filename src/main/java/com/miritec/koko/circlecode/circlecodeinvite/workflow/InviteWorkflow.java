/*
 * Declares an interactor that builds, from a TabBarNavigator, a workflow typed over
 * Workflow.NoValue and TabBarNavigator.
 */
package com.miritec.koko.circlecode.circlecodeinvite.workflow;

import com.miritec.koko.tabbar.workflow.TabBarNavigator;
import com.miritec.kokocore.workflow.Interactor;
import com.miritec.kokocore.workflow.Workflow;

public interface InviteWorkflow extends Interactor {
    Workflow<Workflow.NoValue,TabBarNavigator> inviteWorkflow(TabBarNavigator navigator);
}
