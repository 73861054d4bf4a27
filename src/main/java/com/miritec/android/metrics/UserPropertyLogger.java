/*
 * Sets an Amplitude user property, named by the first argument, to the second argument as a string
 * value through an Identify call.
 */
package com.miritec.android.metrics;

import com.amplitude.api.Amplitude;
import com.amplitude.api.Identify;

class UserPropertyLogger
{
    static void logUserProperty (String name, String args)
    {
        Identify identity = new Identify().set(name, args);
        Amplitude.getInstance().identify(identity);
    }
}
