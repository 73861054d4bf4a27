/*
 * Chains from the root tab bar to the premium step for the given tier. The result is again a tab
 * bar navigator rather than a screen workflow.
 */
package com.miritec.koko.root.push;

import com.miritec.kokocore.workflow.Workflow;
import com.miritec.koko.tabbar.workflow.TabBarNavigator;
import com.miritec.model_store.base.localstore.CircleFeatures;

final class PremiumTierWorkflow {

    static Workflow<Workflow.NoValue, TabBarNavigator> create(WorkflowRouter router, CircleFeatures.PremiumTier tier) {
        return router.getRootWorkflow()
                .flatMap((__, t) -> t.premiumWorkflow(tier));
    }

}
