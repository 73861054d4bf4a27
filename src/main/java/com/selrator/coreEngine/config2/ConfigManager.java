package com.selrator.coreEngine.config2;

import com.selrator.coreEngine.driving.DrivingEngineManager;

public class ConfigManager {
    private static volatile ConfigManager instance;

    public int flags = 7;
    private DrivingEngineManager.EngineCallback drivingSettings;

    private ConfigManager(){

    }

    public static ConfigManager getInstance() {
        // Double-checked locking: the volatile field ensures that a thread seeing a non-null
        // instance also sees it fully constructed, and the lock makes sure only one instance is
        // created.
        if(instance == null){
            synchronized (ConfigManager.class){
                if (instance == null) {
                    instance =  new ConfigManager();
                }
            }
        }
        return instance;
    }

    /**
     * Replaces the bitmask of configuration flags checked by {@link #hasFlag(int)}.
     *
     * @param flag the new flag bitmask
     */
    public void setFlags(int flag) {
        this.flags = flag;
    }

    public DrivingEngineManager.EngineCallback getDrivingSettings() {
        return drivingSettings;
    }

    /**
     * @param flag the configuration flag bits to check
     * @return true if every bit of the given flag is set
     */
    public boolean hasFlag(int flag) {
        // Every bit of the argument must be set. With the default flags of 7, hasFlag(3) is true
        // and hasFlag(8) is false.
        return (flags & flag) == flag;
    }
}
