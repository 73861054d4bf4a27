/*
 * Marks the launch-history flow as a workflow Interactor with no methods of its own.
 */
package com.miritec.koko.history.flow;

import com.miritec.kokocore.workflow.Interactor;

public interface LaunchHistoryFlow extends Interactor {
}
