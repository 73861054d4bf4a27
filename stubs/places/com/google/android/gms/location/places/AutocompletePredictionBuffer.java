// Stand-in for the legacy Places API's AutocompletePredictionBuffer (com.google.android.gms.location.places), a gms AbstractDataBuffer over a list.
package com.google.android.gms.location.places;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.data.AbstractDataBuffer;

import java.util.ArrayList;
import java.util.List;

public class AutocompletePredictionBuffer extends AbstractDataBuffer<AutocompletePrediction> implements Result {

    private final Status status;
    private List<AutocompletePrediction> items;

    AutocompletePredictionBuffer(Status status, List<AutocompletePrediction> items) {
        super(null);
        this.status = status;
        this.items = new ArrayList<>(items);
    }

    @Override
    public Status getStatus() {
        return status;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public AutocompletePrediction get(int position) {
        // Returns the stored prediction itself, which stays usable after release, whereas gms
        // buffers give views valid only until release.
        return items.get(position);
    }

    @Override
    public void release() {
        items = new ArrayList<>();
    }
}
