/*
 * Holds a message's text view and timestamp view, resolving each id through a different generated
 * resource class.
 */
package com.miritec.android.messaging.ui.messagethread.viewholders;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.R;

public class MessageTextViewHolder extends RecyclerView.ViewHolder {
    public TextView text;
    public TextView datetime;

    public MessageTextViewHolder(View itemView) {
        super(itemView);
        text = itemView.findViewById(R.id.text);
        datetime = itemView.findViewById(com.belroria.android.friendlocator.R.id.datetime);
    }
}
