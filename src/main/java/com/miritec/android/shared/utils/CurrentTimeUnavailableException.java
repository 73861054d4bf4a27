package com.miritec.android.shared.utils;

/**
 * Thrown when the current time is unavailable.
 */
public class CurrentTimeUnavailableException extends Exception
{

    public CurrentTimeUnavailableException()
    {
        super();
    }

    /**
     * Keeps the underlying failure that made the time unavailable.
     */
    public CurrentTimeUnavailableException( Throwable cause )
    {
        super( cause );
    }
    
}
