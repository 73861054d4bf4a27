/*
 * EventDetails subtype that adds a float array, serialized by Gson as eventOutput.
 */
package com.selrator.kernel.core.model;

import com.selrator.coreEngine.model2.EventDetails;
import com.google.gson.annotations.SerializedName;

public class ProcessedEvent extends EventDetails {


    @SerializedName("eventOutput")
    private float[] eventOutput;

    /**
     * @param eventOutput The event output data
     */
    public void setEventOutput(float[] eventOutput) {
        // Keeps the caller's array reference, not a copy.
        this.eventOutput = eventOutput;
    }

}
