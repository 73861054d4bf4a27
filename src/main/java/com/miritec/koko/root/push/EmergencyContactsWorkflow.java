/*
 * Reaches a circle's emergency contacts by going from that circle's tab bar through its safety
 * tab.
 */
package com.miritec.koko.root.push;

import com.miritec.android.shared.utils.L360Log;
import com.miritec.kokocore.workflow.Workflow;

final class EmergencyContactsWorkflow {

    static Workflow<Workflow.NoValue, com.miritec.koko.safety.emergency_contacts.workflow.EmergencyContactsWorkflow> create(WorkflowRouter router,
            String circleId) {
        // Logs before returning null so the failed push leaves a trace. Because of this check, the
        // message always ends with circleId=null.
        if (circleId == null) {
            L360Log.logError("EmergencyContactsWorkflow", "failed to emergency contacts circleId=" + circleId);
            return null;
        }

        return router.getTabbarWorkflow(circleId)
                .flatMap((__, t) -> t.safetyTabWorkflow())
                .flatMap((__, tabs) -> tabs.emergencyContactsWorkflow());
    }

}
