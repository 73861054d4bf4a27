/*
 * Wraps a row view that needs no child references.
 */
package com.miritec.android.messaging.ui.messagethread.viewholders;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class EmptyViewHolder extends RecyclerView.ViewHolder {
    public EmptyViewHolder(View itemView) {
        super(itemView);
    }
}
