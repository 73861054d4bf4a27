/*
 * Binds the six TextViews of an endpoint row to EndpointViewHolder fields by view id, and clears
 * those fields again on unbind.
 */
package com.miritec.android.core.network;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belroria.android.friendlocator.R;

public class NetworkDiagnosticFragment$EndpointViewHolder_ViewBinding implements Unbinder {
    private NetworkDiagnosticFragment.EndpointViewHolder target;

    public NetworkDiagnosticFragment$EndpointViewHolder_ViewBinding(NetworkDiagnosticFragment.EndpointViewHolder target, View source) {
        this.target = target;

        // findRequiredViewAsType throws, naming the field, if the id is missing from the row
        // layout or its view is not a TextView.
        target.endpointStatus = Utils.findRequiredViewAsType(source, R.id.endpoint_status, "field 'endpointStatus'", TextView.class);
        target.endpointName = Utils.findRequiredViewAsType(source, R.id.endpoint_name, "field 'endpointName'", TextView.class);
        target.numRequests = Utils.findRequiredViewAsType(source, R.id.num_requests, "field 'numRequests'", TextView.class);
        target.numErrors = Utils.findRequiredViewAsType(source, R.id.num_errors, "field 'numErrors'", TextView.class);
        target.avgDuration = Utils.findRequiredViewAsType(source, R.id.avg_duration, "field 'avgDuration'", TextView.class);
        target.lastTimestamp = Utils.findRequiredViewAsType(source, R.id.last_ts, "field 'lastTimestamp'", TextView.class);
    }

    @Override
    public void unbind() {
        NetworkDiagnosticFragment.EndpointViewHolder target = this.target;
        // unbind may run only once: a second call throws because target was already cleared.
        // Nulling the fields lets the row views be collected even while the holder lives on.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.endpointStatus = null;
        target.endpointName = null;
        target.numRequests = null;
        target.numErrors = null;
        target.avgDuration = null;
        target.lastTimestamp = null;
    }
}
