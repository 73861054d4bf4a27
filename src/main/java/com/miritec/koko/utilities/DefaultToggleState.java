package com.miritec.koko.utilities;

/**
 * Class that represents a basic toggle
 */
public class DefaultToggleState implements ToggleState
{
    /**
     * Enabled state of toggle
     */
    private boolean enabled;

    /**
     * Paused state of toggle
     */
    private boolean paused;

    @Override
    public void setEnabled(boolean isEnabled)
    {
        enabled = isEnabled;
    }

    @Override
    public void setPaused(boolean isPaused)
    {
        paused = isPaused;
    }

    @Override
    public boolean isEnabled()
    {
        return enabled;
    }

    @Override
    public boolean isPaused()
    {
        return paused;
    }

    /**
     * Paused overrides enabled. Both fields start false, so a new toggle is inactive.
     */
    @Override
    public boolean isActive()
    {
        return !paused && enabled;
    }
}
