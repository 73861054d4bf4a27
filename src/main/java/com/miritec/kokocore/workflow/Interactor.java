package com.miritec.kokocore.workflow;

import io.reactivex.Observable;

/**
 * An Interactor emits events, giving a signal to listeners that it is either
 * in an active or inactive state
 */
public interface Interactor {
    /**
     * Workflow.items calls this once for each present item it handles.
     */
    Observable<InteractorEvent> events();
}
