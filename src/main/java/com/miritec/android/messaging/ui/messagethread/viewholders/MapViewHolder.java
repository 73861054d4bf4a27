/*
 * Holds a lite map view and a details text view found by id; MessageViewHolder builds one from the
 * nested_details view.
 */
package com.miritec.android.messaging.ui.messagethread.viewholders;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belroria.android.friendlocator.R;
import com.miritec.android.shared.views.MapViewLite;

public class MapViewHolder extends RecyclerView.ViewHolder {

    public MapViewLite map;
    public TextView details;

    /**
     * The base holder needs a non-null view, so the layout passed in must exist.
     */
    public MapViewHolder(View itemView) {
        super(itemView);
        map = itemView.findViewById(R.id.map);
        details = itemView.findViewById(R.id.details);
    }
}
