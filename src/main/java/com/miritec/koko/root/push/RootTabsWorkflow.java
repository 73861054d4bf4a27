/*
 * Builds the chain of startup steps run on the root tab bar, plus a shorter chain for the members
 * tabs.
 */
package com.miritec.koko.root.push;

import com.miritec.kokocore.workflow.Workflow;
import com.miritec.koko.tabbar.workflow.TabBarNavigator;

final class RootTabsWorkflow {

    static Workflow<Workflow.NoValue, TabBarNavigator> create(WorkflowRouter router) {

        // keeps the tab bar so later steps can return to it
        class TabHolder {
            TabBarNavigator selectedTab;
        }
        // A local holder is used because lambdas can only capture effectively final variables. Its
        // field carries the navigator from the dismiss step into the invite and collectItems steps
        // that run later.
        final TabHolder tabHolder = new TabHolder();

        return router.getRootWorkflow()

                .flatMap((__, t) -> t.selfWorkflow())
                .flatMap((__, t) -> t.dismissWorkflow())
                .flatMap((__, t) -> {tabHolder.selectedTab = t; return t.circleCodeInviteWorkflow();})
                .flatMap((__, t) -> t.inviteWorkflow(tabHolder.selectedTab))

                .flatMap((__, t) -> t.backWorkflow())
                .flatMap((__, t) -> t.placesHomeWorkflow())
                .flatMap((__, t) -> t.collectItems(tabHolder.selectedTab))

                .flatMap((__, t) -> t.upsellWorkflow())

                .flatMap((__, t) -> t.onboardingWorkflow());

    }

    /**
     * Leaves out the dismiss, invite and places steps and keeps only self, upsell and onboarding.
     */
    static Workflow<Workflow.NoValue, TabBarNavigator> createMembersTabs(WorkflowRouter router) {
        return router.getRootWorkflow()
                .flatMap((__, t) -> t.selfWorkflow())
                .flatMap((__, t) -> t.upsellWorkflow())
                .flatMap((__, t) -> t.onboardingWorkflow());
    }

}
