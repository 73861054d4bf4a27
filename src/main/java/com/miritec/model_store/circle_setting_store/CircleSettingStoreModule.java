/*
 * Builds the local circle-setting store on a HandlerThread that injection places in the
 * handlerThread field.
 */
package com.miritec.model_store.circle_setting_store;

import android.os.HandlerThread;

import com.miritec.model_store.base.di.CircleStoreHolder;

public class CircleSettingStoreModule
{

    HandlerThread handlerThread;

    public CircleSettingStoreModule()
    {
        // Construction asks the shared holder to inject this module, so handlerThread should be
        // set before createLocalStore uses it.
        CircleStoreHolder.getInstance().injectCircleSettingStore(this);
    }

    public CircleSettingLocalStore createLocalStore()
    {
        return new CircleSettingLocalStore(handlerThread);
    }

}
