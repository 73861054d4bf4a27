/*
 * Holds the outcome of a write to one entity: a state plus the entity after and before it, with an
 * error message kept only for ERROR results.
 */
package com.miritec.model_store.base.results;

import com.miritec.model_store.base.entity.Entity;

public class Result<DataType extends Entity> {
    private final State state;
    private final DataType newEntity;
    private final DataType oldEntity;

    private String errorMessage;

    public State getState() {
        return state;
    }

    public DataType getNewEntity() {
        return newEntity;
    }

    public DataType getOldEntity() {
        return oldEntity;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public Result(State status, DataType newEntity, DataType oldEntity) {
        this.state = status;
        this.newEntity = newEntity;
        this.oldEntity = oldEntity;
    }

    /**
     * The message is stored only when status is ERROR; for any other state it is dropped and
     * getErrorMessage returns null.
     */
    public Result(State status, DataType newEntity, DataType oldEntity, String message) {
        this.state = status;
        this.newEntity = newEntity;
        this.oldEntity = oldEntity;
        if(status == State.ERROR) {
            this.errorMessage = message;
        }
    }

    /**
     * The state checks call equals on state, so a Result built with a null state throws
     * NullPointerException here.
     */
    public boolean isSuccess() {
        return state.equals(State.SUCCESS);
    }

    public boolean isPending() {
        return state.equals(State.PENDING);
    }

    public boolean isError() {
        return state.equals(State.ERROR);
    }

    public enum State {
        SUCCESS, PENDING, ERROR;
    }
}
