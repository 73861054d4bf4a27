/*
 * Carries one activity lifecycle callback as a value: the state names the callback, and each
 * constructor sets only the payload that callback supplies, leaving the other fields at their
 * defaults of null, zero or false. Every constructor first chains to the state-only one, so the
 * state is always assigned before any payload. No setters exist, so an event's fields cannot
 * change after construction through this class. toString prints every field, so fields a callback
 * does not use show as null, 0 or false.
 */
package com.miritec.koko.rx;

import android.content.Intent;
import android.os.Bundle;

import java.util.Arrays;

/**
 * Lifecycle events for the activity
 */
public class ActivityEvent {

    private ActivityState activityState;
    /**
     * The explicit null matches the field default; only the two constructors that take a Bundle
     * change it.
     */
    private Bundle bundle = null;
    private int requestCode;
    private int resultCode;
    private Intent data;
    /**
     * Set only by the (state, finishing) constructor and false in every other event.
     */
    private boolean finishing;
    private String[] permissions;
    private int[] grantResults;

    /**
     * Possible Activity states
     */
    public enum ActivityState {
        ON_CREATE,
        ON_START,
        ON_RESUME,
        ON_PAUSE,
        ON_STOP,
        ON_DESTROY,
        ON_SAVED_INSTANCE_STATE,
        ON_LOW_MEMORY,
        ON_ACTIVITY_RESULT,
        ON_BACK_PRESSED,
        ON_REQUEST_PERMISSION_RESULT,
        ON_NEW_INTENT
    }

    public ActivityState getActivityState() {
        return activityState;
    }

    public Bundle getBundle() {
        return bundle;
    }

    public int getRequestCode() {
        return requestCode;
    }

    public int getResultCode() {
        return resultCode;
    }

    public Intent getData() {
        return data;
    }

    public boolean isFinishing() { return finishing; }

    public String[] getPermissions() { return permissions; }

    public int[] getGrantResults() { return grantResults; }

    public ActivityEvent(ActivityState activityState) {
        this.activityState = activityState;
    }

    public ActivityEvent(ActivityState activityState, boolean finishing) {
        this(activityState);
        this.finishing = finishing;
    }


    public ActivityEvent(ActivityState activityState, Bundle bundle) {
        this(activityState);
        this.bundle = bundle;
    }

    public ActivityEvent(ActivityState activityState, Intent data) {
        this(activityState);
        this.data = data;
    }

    public ActivityEvent(ActivityState activityState, Bundle bundle, Intent data) {
        this(activityState);
        this.bundle = bundle;
        this.data = data;
    }

    /**
     * resultCode is assigned only here, so it reads 0 in events built by any other constructor.
     */
    public ActivityEvent(ActivityState activityState, int requestCode, int resultCode, Intent data) {
        this(activityState);
        this.requestCode = requestCode;
        this.resultCode = resultCode;
        this.data = data;
    }
    
    /**
     * requestCode is shared with the activity-result constructor, and both arrays are stored by
     * reference as passed.
     */
    public ActivityEvent(ActivityState activityState, int requestCode, String[] permissions, int[] grantResults) {
        this(activityState);
        this.requestCode = requestCode;
        this.permissions = permissions;
        this.grantResults = grantResults;
    }

    @Override
    public String toString() {
        // Arrays.deepToString and Arrays.toString print array contents and return "null" for a
        // null array, which is the case for permissions and grantResults in every event not built
        // by the permission constructor.
        return "ActivityEvent(activityState=" + this.getActivityState() + ", bundle=" + this.getBundle() + ", requestCode=" + this.getRequestCode() + ", resultCode=" + this.getResultCode() + ", data=" + this.getData() + ", isFinishing=" + this.isFinishing() + ", permissions=" + Arrays.deepToString(this.getPermissions()) + ", grantResults=" + Arrays.toString(this.getGrantResults()) + ")";
    }
}
