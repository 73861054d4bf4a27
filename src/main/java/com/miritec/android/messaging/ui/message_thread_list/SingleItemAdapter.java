/*
 * Supplies a section of exactly one row, inflated from a layout resource and given no binding.
 */
package com.miritec.android.messaging.ui.message_thread_list;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Extends the raw section type, so its local view type stays 0.
 */
public class SingleItemAdapter extends CompositeAdapter.SectionAdapter {

    private int layoutResId;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    public SingleItemAdapter(int layoutResId) {
        this.layoutResId = layoutResId;
    }

    /**
     * Ignores viewType; the layout is inflated without attaching it to the parent, which
     * RecyclerView needs to add it itself.
     */
    public InflatedViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(layoutResId, parent, false);
        return new InflatedViewHolder(view);
    }

    /**
     * Left empty because the inflated layout carries no data to bind.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

    }

    @Override
    public int getItemCount() {
        return 1;
    }

    protected static class InflatedViewHolder extends RecyclerView.ViewHolder {
        public InflatedViewHolder(View itemView) {
            super(itemView);
        }
    }
}
