/*
 * Shows a list of places as one section of a composite RecyclerView adapter. setItems copies in
 * the models, each row shows a place name, and tapping a row reports its position to the listener
 * given at construction.
 */
package com.miritec.koko.love_note.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.miritec.koko.R;
import com.miritec.kokocore.utils.adapter.CompositeAdapter;

import java.util.ArrayList;
import java.util.List;

public class LoveNoteAdapter extends CompositeAdapter.SectionAdapter {

    /**
     * Owned by the adapter; setItems copies into this list rather than keeping the caller's list.
     */
    private List<PlaceCellUiModel> items = new ArrayList<>();
    private PlaceClickListener listener;

    public LoveNoteAdapter(PlaceClickListener listener) {
        this.listener = listener;
    }

    public LoveNoteViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.places_cell_with_bottom_border, parent, false);
        return new LoveNoteViewHolder(view);
    }

    public void bindPlaceHolder(LoveNoteViewHolder holder, int position) {
        holder.bind(items.get(position));
        // The position is captured when the row is bound. setItems rebinds every row through
        // notifyDataSetChanged, so each captured position stays in step with items. For items A,
        // B, C, tapping B reports 1.
        holder.itemView.setOnClickListener(view -> onPlaceClicked(position, view));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindPlaceHolder((LoveNoteViewHolder) holder, position);
    }

    private void onPlaceClicked(int position, View view) {
        listener.onPlaceSelected(position);
    }


    @Override
    public int getItemCount() {
        return items.size();
    }

    public void setItems(List<PlaceCellUiModel> newItems) {
        items.clear();
        // A null newItems throws here, after the old items have already been cleared.
        items.addAll(newItems);
        notifyDataSetChanged();
    }

    public interface PlaceClickListener {
        void onPlaceSelected(int position);
    }

    class LoveNoteViewHolder extends RecyclerView.ViewHolder {

        ImageView icon;
        TextView nameView;

        public LoveNoteViewHolder(View itemView) {
            super(itemView);
            icon = (ImageView) itemView.findViewById(R.id.alert_icon);
            nameView = (TextView) itemView.findViewById(R.id.place_name);
        }

        public void bind(PlaceCellUiModel model) {
            // The layout's alert icon is always hidden in this list.
            icon.setVisibility(View.GONE);
            nameView.setText(model.getName());
        }
    }
}
