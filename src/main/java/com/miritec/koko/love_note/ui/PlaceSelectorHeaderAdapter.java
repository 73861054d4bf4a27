/*
 * Shows one title row as a section of a composite RecyclerView adapter. setHeaderText stores the
 * title and asks for just that row to be rebound.
 */
package com.miritec.koko.love_note.ui;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.miritec.koko.R;
import com.miritec.kokocore.utils.adapter.CompositeAdapter;

public class PlaceSelectorHeaderAdapter extends CompositeAdapter.SectionAdapter {

    private String headerText = "";

    public PlaceSelectorHeaderAdapter() {}

    public PlaceSelectorHeaderAdapter.HeaderViewHolder inflateHeader(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // The layout's root must be a TextView, because both this cast and setTitle treat the item
        // view as one.
        TextView view = (TextView) inflater.inflate(R.layout.place_selector_header_cell, parent, false);
        return new PlaceSelectorHeaderAdapter.HeaderViewHolder(view);
    }

    public void bindHeader(PlaceSelectorHeaderAdapter.HeaderViewHolder holder, int position) {
        holder.setTitle(headerText);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateHeader(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHeader((HeaderViewHolder) holder, position);
    }

    @Override
    public int getItemCount() {
        // There is always exactly one row, so the position is ignored when binding.
        return 1;
    }


    public void setHeaderText(String text) {
        headerText = text;
        // Only row 0 exists, so notifying that single position rebinds the header with the new
        // text.
        notifyItemChanged(0);
    }

    class HeaderViewHolder extends RecyclerView.ViewHolder {

        public void setTitle(String title) {
            ((TextView) itemView).setText(title);
        }

        public HeaderViewHolder(TextView itemView) {
            super(itemView);
        }
    }
}
