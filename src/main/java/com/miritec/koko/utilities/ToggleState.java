package com.miritec.koko.utilities;

/**
 * Interface for Toggle States (It groups Enabled and Paused into one state known as Active)
 */
public interface ToggleState
{
    /**
     * Change the enabled state for the toggle
     *
     * @param isEnabled Whether or not the toggle is enabled
     */
    void setEnabled(boolean isEnabled);

    /**
     * Retrieve enabled state
     *
     * @return Returns TRUE if enabled, FALSE if disabled
     */
    boolean isEnabled();

    /**
     * Change the paused state for the toggle
     *
     * @param isPaused Whether or not the toggle is paused
     */
    void setPaused(boolean isPaused);

    /**
     * Retrieve paused state
     *
     * @return Returns TRUE if paused, FALSE if not paused
     */
    boolean isPaused();

    /**
     * Retrieve the active state of toggle (active state reflects a combination of enabled and paused)
     *
     * @return Returns TRUE if active, FALSE if inactive
     */
    boolean isActive();
}
