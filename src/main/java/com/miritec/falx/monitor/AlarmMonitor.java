package com.miritec.falx.monitor;

import com.miritec.falx.data.DataService;
import com.miritec.falx.data.Repository;

/**
 * Injection target of FalxComponent: it receives the clock and the repository.
 */
public class AlarmMonitor {
    DataService dataService;
    Repository repository;
}
