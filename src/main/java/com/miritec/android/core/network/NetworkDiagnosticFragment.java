/*
 * Diagnostic screen listing per-endpoint request statistics held by the NetworkManager, with
 * totals at the top. onCreateView binds the layout and fetches the manager; when there is none it
 * only shows a dialog. Otherwise it fills a RecyclerView from a sorted copy of endpointStatusMap
 * and sums another copy into the header fields. The adapter copies the map once and never observes
 * it, so the refresh button builds a new adapter and recomputes the totals. Every read copies the
 * map while holding its own lock.
 */
package com.miritec.android.core.network;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.belroria.android.friendlocator.R;
import com.miritec.android.shared.base.Life360Fragment;
import com.miritec.android.shared.base.MainFragmentActivity;
import com.miritec.android.shared.utils.AndroidUtils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class NetworkDiagnosticFragment extends Life360Fragment {

    /**
     * Opens this fragment inside MainFragmentActivity with no arguments.
     */
    public static void startActivity(Context context) {
        MainFragmentActivity.start(context, NetworkDiagnosticFragment.class, null);
    }

    @BindView(R.id.recycler_view)
    RecyclerView recyclerView;

    @BindView(R.id.network_status)
    TextView networkStatus;

    @BindView(R.id.btn_refresh)
    ImageView buttonRefresh;

    @BindView(R.id.num_requests)
    TextView numRequests;

    @BindView(R.id.num_errors)
    TextView numErrors;

    @BindView(R.id.avg_duration)
    TextView avgDuration;

    @BindView(R.id.first_ts)
    TextView firstTimestamp;

    @BindView(R.id.last_ts)
    TextView lastTimestamp;

    /**
     * hh with a gives a 12-hour time with AM/PM, and z adds the zone name; the pattern uses the
     * default locale.
     */
    private DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss a z");

    private NetworkManager networkManager;

    @Override
    protected void invalidateData(Intent intent) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_network_diagnostic, container, false);
        ButterKnife.bind(this, view);

        networkManager = Life360Platform.getNetworkManager(container.getContext());

        // With no manager, no adapter or click listener is set, so the list stays empty and the
        // fields keep their layout values.
        if (networkManager == null) {
            final AlertDialog.Builder builder = new AlertDialog.Builder(container.getContext());
            builder.setTitle("Network Manager Inactive");
            builder.setMessage("You must force close the app and restart in order to activate Network Manager.");
            builder.setNegativeButton(R.string.ok_caps, null);
            builder.create().show();
        } else {
            recyclerView.setAdapter(new Adapter(networkManager.endpointStatusMap));
            RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(container.getContext());
            recyclerView.setLayoutManager(layoutManager);

            updateNetworkStatusFields();

            buttonRefresh.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A new adapter takes a new sorted snapshot; the old one would keep showing
                    // the rows it copied earlier.
                    recyclerView.setAdapter(new Adapter(networkManager.endpointStatusMap));
                    recyclerView.invalidate();
                    updateNetworkStatusFields();
                }
            });
        }

        return view;
    }

    private void updateNetworkStatusFields() {
        setColorForStatus(networkStatus, networkManager.getNetworkStatus());

        List<NetworkManager.EndpointStatus> endpointStatuses = createEndpointListFromMap(networkManager.endpointStatusMap);
        int totalRequests = 0;
        int totalErrors = 0;
        int totalDuration = 0;
        // Starting at Long.MAX_VALUE and 0 lets the first endpoint set both bounds; "first" is the
        // oldest of the endpoints' last-request times, not the oldest request overall.
        long firstTs = Long.MAX_VALUE;
        long lastTs = 0l;
        for (NetworkManager.EndpointStatus endpointStatus : endpointStatuses) {
            totalRequests += endpointStatus.numRequests;
            totalErrors += endpointStatus.numErrors;
            totalDuration += endpointStatus.avgDuration;
            if (endpointStatus.lastRequestTs < firstTs)
                firstTs = endpointStatus.lastRequestTs;
            if (endpointStatus.lastRequestTs > lastTs)
                lastTs = endpointStatus.lastRequestTs;

        }

        numRequests.setText(String.valueOf(totalRequests));
        numErrors.setText(String.valueOf(totalErrors));
        // Per-endpoint averages are summed and divided by endpoint count, giving an unweighted
        // mean. For example, 100 ms over 9 requests and 300 ms over 1 request shows 200 ms, not
        // 120 ms. An empty list shows 0 ms instead of dividing by zero.
        avgDuration.setText(String.format("%d ms", (endpointStatuses.isEmpty() ? 0 : totalDuration / endpointStatuses.size())));
        // With no endpoints the bounds still hold their starting values, so the fields are blanked
        // instead of formatted.
        firstTimestamp.setText(endpointStatuses.isEmpty() ? "" : dateFormat.format(firstTs));
        lastTimestamp.setText(endpointStatuses.isEmpty() ? "" : dateFormat.format(lastTs));
    }

    private List<NetworkManager.EndpointStatus> createEndpointListFromMap(Map<String, NetworkManager.EndpointStatus> endpointStatusMap) {
        List<NetworkManager.EndpointStatus> endpointStatuses = new ArrayList<>();

        // Holding the map's own monitor only keeps out code that synchronizes on the same map
        // object; the list holds the same EndpointStatus objects, not copies.
        synchronized (endpointStatusMap) {
            for (Map.Entry<String, NetworkManager.EndpointStatus> entry : endpointStatusMap.entrySet()) {
                endpointStatuses.add(entry.getValue());
            }
        }
        return endpointStatuses;
    }

    private void setColorForStatus(View view, NetworkManager.Status statusEnum) {
        // A status other than these three leaves the view's background unchanged.
        switch (statusEnum) {
            case GREEN:
                AndroidUtils.setViewBackgroundColor(getResources(), view, R.color.main_kiwi_500);
                break;
            case YELLOW:
                AndroidUtils.setViewBackgroundColor(getResources(), view, R.color.main_mango_500);
                break;
            case RED:
                AndroidUtils.setViewBackgroundColor(getResources(), view, R.color.main_pumpkin_500);
                break;
        }
    }

    @Override
    protected String[] getActionListenerList() {
        return new String[0];
    }

    private class Adapter extends RecyclerView.Adapter {

        private List<NetworkManager.EndpointStatus> endpoints = new ArrayList<>();

        public Adapter(Map<String, NetworkManager.EndpointStatus> endpointStatusMap) {
            this.endpoints = createEndpointListFromMap(endpointStatusMap);

            // The status with the larger ordinal sorts first, and ties put the endpoint with the
            // later lastRequestTs first.
            Collections.sort(endpoints, new Comparator<NetworkManager.EndpointStatus>() {
                @Override
                public int compare(NetworkManager.EndpointStatus lhs, NetworkManager.EndpointStatus rhs) {
                    if (lhs.status != rhs.status)
                        return rhs.status.ordinal() - lhs.status.ordinal();
                    return Long.compare(rhs.lastRequestTs, lhs.lastRequestTs);
                }
            });
        }

        @Override
        public int getItemCount() {
            return endpoints.size();
        }

        @Override
        public EndpointViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.card_endpoint_status, viewGroup, false);
            return new EndpointViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            NetworkManager.EndpointStatus endpoint = endpoints.get(position);
            EndpointViewHolder endpointViewHolder = (EndpointViewHolder) viewHolder;

            endpointViewHolder.endpointName.setText(endpoint.url);
            endpointViewHolder.numRequests.setText(String.valueOf(endpoint.numRequests));
            endpointViewHolder.numErrors.setText(String.valueOf(endpoint.numErrors));
            endpointViewHolder.avgDuration.setText(String.format("%d ms", endpoint.avgDuration));
            // DateFormat.format receives the long boxed as a Long and treats it as epoch
            // milliseconds.
            endpointViewHolder.lastTimestamp.setText(dateFormat.format(endpoint.lastRequestTs));

            setColorForStatus(endpointViewHolder.endpointStatus, endpoint.status);
        }

        @Override
        public void onAttachedToRecyclerView(RecyclerView recyclerView) {
            super.onAttachedToRecyclerView(recyclerView);
        }
    }

    /**
     * Binds its row views in the constructor, so each holder made in onCreateViewHolder has its
     * fields set before onBindViewHolder uses them.
     */
    static class EndpointViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.endpoint_status)
        TextView endpointStatus;
        @BindView(R.id.endpoint_name)
        TextView endpointName;
        @BindView(R.id.num_requests)
        TextView numRequests;
        @BindView(R.id.num_errors)
        TextView numErrors;
        @BindView(R.id.avg_duration)
        TextView avgDuration;
        @BindView(R.id.last_ts)
        TextView lastTimestamp;

        View view;

        public EndpointViewHolder(View itemView) {
            super(itemView);
            this.view = itemView;
            ButterKnife.bind(this, view);
        }
    }
}
