/*
 * Creates the default storage and the MonitorStoreImpl built on top of it. Neither method caches,
 * so every call returns a new object.
 */
package com.miritec.falx.module;

import android.content.Context;

import com.miritec.falx.monitor_store.DefaultMonitorStorage;
import com.miritec.falx.monitor_store.MonitorStore;
import com.miritec.falx.monitor_store.MonitorStorage;
import com.miritec.falx.monitor_store.MonitorStoreImpl;

public class MonitorStoreModule {

    MonitorStorage provideStore() {
        return new DefaultMonitorStorage();
    }

    MonitorStore provideMonitorStore(Context context, MonitorStorage store) {
        return new MonitorStoreImpl(store, context);
    }
}
