/*
 * Base RecyclerView holder for history cards that keeps the Context for subclasses and lets the
 * adapter show or hide an optional divider line.
 */
package com.miritec.android.history.adapter.cards;

import com.belroria.android.friendlocator.R;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;


public class CardViewHolder extends RecyclerView.ViewHolder {
    protected Context context;

    public CardViewHolder(Context context, View itemView) {
        super(itemView);
        this.context = context;
    }

    /**
     * Layouts without the divider view are skipped silently rather than failing.
     */
    public void setDividerVisible(boolean visible) {
        View dividerView = itemView.findViewById(R.id.history_card_line_divider);
        if (dividerView != null) {
            dividerView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }
}
