package com.miritec.koko.utilities;

/**
 * Interface to use for selection related callback events
 */
public interface SelectionListener
{
    /**
     * Called when user has made a selection
     *
     * @param result - String representing result of the selection
     */
    void onSelect(final String result);

    /**
     * Called when the selection is dismissed
     */
    void onDismiss();

    /**
     * Check to see if the selection is valid
     *
     * @return true if valid, false if invalid
     */
    boolean isValid(String requestingSection);
}
