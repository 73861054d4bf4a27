package com.miritec.kokocore.workflow;

/**
 * Event types for an {@linkplain Interactor}
 */
public enum InteractorEvent {
    /**
     * Workflow.items compares events only against ACTIVE, so INACTIVE is never matched there.
     */
    ACTIVE,
    INACTIVE
}
