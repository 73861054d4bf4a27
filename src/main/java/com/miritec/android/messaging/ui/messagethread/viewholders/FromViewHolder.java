/*
 * Holds the sender text view; unlike the other holders, it is a plain class.
 */
package com.miritec.android.messaging.ui.messagethread.viewholders;

import android.view.View;
import android.widget.TextView;

import com.belroria.android.friendlocator.R;

public class FromViewHolder{
    public TextView from;

    public FromViewHolder(View itemView) {
        from = itemView.findViewById(R.id.from);
    }
}
