/*
 * Holds the text view showing who has seen a message, found by id.
 */
package com.miritec.android.messaging.ui.messagethread.viewholders;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belroria.android.friendlocator.R;

public class SeenByViewHolder extends RecyclerView.ViewHolder {
    public TextView seenBy;

    public SeenByViewHolder(View itemView) {
        super(itemView);
        seenBy = itemView.findViewById(R.id.seen_by);
    }
}
