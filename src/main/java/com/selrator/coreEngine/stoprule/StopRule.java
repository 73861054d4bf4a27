/*
 * Base for drive-detection stop rules: each rule holds a context, names its action and decides
 * from one data item whether detection should stop.
 */
package com.selrator.coreEngine.stoprule;

import android.content.Context;

public abstract class StopRule<T> {
    protected Context context;
    public StopRule(Context context){
        this.context = context;
    }
    public abstract String getName();
    public abstract boolean shouldStopDrive(T data);
}
