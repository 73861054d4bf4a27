/*
 * Declares one inject overload per injectable type. A built component uses these to fill the
 * fields of a FalxManager, a Configurable or any of the five monitor types.
 */
package com.miritec.falx.module;

import com.miritec.falx.FalxManager;
import com.miritec.falx.config.Configurable;
import com.miritec.falx.monitor.AlarmMonitor;
import com.miritec.falx.monitor.EventMonitor;
import com.miritec.falx.monitor.GatherMonitor;
import com.miritec.falx.monitor.JobMonitor;
import com.miritec.falx.monitor.ServiceMonitor;

public interface FalxComponent {

    void inject(FalxManager falxManager);

    void inject(ServiceMonitor serviceMonitor);

    void inject(Configurable configurable);

    void inject(EventMonitor eventMonitor);

    void inject(GatherMonitor gatherMonitor);

    void inject(JobMonitor jobMonitor);

    void inject(AlarmMonitor alarmMonitor);

}
