/*
 * Wires the fragment's eight header and list views to its fields by id when ButterKnife.bind runs
 * in onCreateView, and clears those fields on unbind.
 */
package com.miritec.android.core.network;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belroria.android.friendlocator.R;

public class NetworkDiagnosticFragment_ViewBinding implements Unbinder {
    private NetworkDiagnosticFragment target;

    public NetworkDiagnosticFragment_ViewBinding(NetworkDiagnosticFragment target, View source) {
        this.target = target;

        // Each lookup throws if the id is missing from the inflated layout or the view has a
        // different type, so layout ids and field types must stay in step with these calls.
        target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'recyclerView'", RecyclerView.class);
        target.networkStatus = Utils.findRequiredViewAsType(source, R.id.network_status, "field 'networkStatus'", TextView.class);
        // buttonRefresh is the only ImageView here; changing its type in the layout or the
        // fragment means changing the class passed here as well.
        target.buttonRefresh = Utils.findRequiredViewAsType(source, R.id.btn_refresh, "field 'buttonRefresh'", ImageView.class);
        target.numRequests = Utils.findRequiredViewAsType(source, R.id.num_requests, "field 'numRequests'", TextView.class);
        target.numErrors = Utils.findRequiredViewAsType(source, R.id.num_errors, "field 'numErrors'", TextView.class);
        target.avgDuration = Utils.findRequiredViewAsType(source, R.id.avg_duration, "field 'avgDuration'", TextView.class);
        target.firstTimestamp = Utils.findRequiredViewAsType(source, R.id.first_ts, "field 'firstTimestamp'", TextView.class);
        target.lastTimestamp = Utils.findRequiredViewAsType(source, R.id.last_ts, "field 'lastTimestamp'", TextView.class);
    }

    @Override
    public void unbind() {
        NetworkDiagnosticFragment target = this.target;
        // A second unbind throws; nulling the fields drops the fragment's references to its view
        // hierarchy so the views can be collected after they are destroyed.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.recyclerView = null;
        target.networkStatus = null;
        target.buttonRefresh = null;
        target.numRequests = null;
        target.numErrors = null;
        target.avgDuration = null;
        target.firstTimestamp = null;
        target.lastTimestamp = null;
    }
}
