/*
 * Holds the container for presence indicators, found by id in the given row view.
 */
package com.miritec.android.messaging.ui.messagethread.viewholders;

import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.belroria.android.friendlocator.R;

public class PresenceViewHolder extends RecyclerView.ViewHolder {
    public LinearLayout presenceContainer;

    public PresenceViewHolder(View itemView) {
        super(itemView);
        presenceContainer = itemView.findViewById(R.id.presence_container);
    }
}
