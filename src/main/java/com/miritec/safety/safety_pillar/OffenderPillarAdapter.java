/*
 * Shows offender rows in a RecyclerView, with the same three row kinds as the crime list, chosen
 * by each OffenderViewModel's cell type. setOffenders replaces the whole list every time and
 * redraws every row. Offender rows and load-more rows both pass the OffenderViewModel at their
 * position to the one OffenderClickListener. The listener therefore tells the two kinds of click
 * apart by the model it receives. The listener is read when a row is bound.
 */
package com.miritec.safety.safety_pillar;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.miritec.safety.R;
import com.miritec.safety.items.OffenderViewModel;

import java.util.ArrayList;
import java.util.List;

public class OffenderPillarAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * The adapter owns this list; setOffenders copies the given items into it rather than keeping
     * the caller's list.
     */
    private List<OffenderViewModel> offenders;
    private OffenderClickListener clickListener;

    public OffenderPillarAdapter() {
        offenders = new ArrayList<>();
    }

    public void setClickListener(OffenderClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        // The default label comes first, but a switch does not match in order. Cell type 0 still
        // gives a load-more row, 2 gives a loading row, and any other value gives an offender row.
        switch (viewType) {
            default:
                view = inflater.inflate(R.layout.safety_pillar_list_item, parent, false);
                return new OffenderViewHolder(view);

            // load more row
            case 0:
                view = inflater.inflate(R.layout.safety_pillar_load_more_item, parent, false);
                return new OffenderLoadMoreViewHolder(view);

            // loading row
            case 2:
                view = inflater.inflate(R.layout.safety_pillar_loading_item, parent, false);
                return new OffenderLoadingViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Loading rows need no binding and match neither branch.
        if (holder instanceof OffenderViewHolder) {
            final OffenderViewHolder offender = (OffenderViewHolder) holder;
            offender.bind(offender, offenders.get(position));

        } else if (holder instanceof OffenderPillarAdapter.OffenderLoadMoreViewHolder) {
            final OffenderPillarAdapter.OffenderLoadMoreViewHolder loadMoreHolder = (OffenderPillarAdapter.OffenderLoadMoreViewHolder) holder;
            // Unlike the crime list, the load-more row gets the model at its own position, and
            // that model is what the listener receives on click.
            loadMoreHolder.bind(loadMoreHolder, offenders.get(position));
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The row kind is the model's cell type, which must match the cases in onCreateViewHolder.
        OffenderViewModel offenderViewModel = offenders.get(position);
        return offenderViewModel.getCellType();
    }

    @Override
    public int getItemCount() {
        return offenders.size();
    }

    public void setOffenders(List<OffenderViewModel> newOffenders) {
        // No diff is computed: the list is cleared and refilled, and every row is rebound. An
        // empty newOffenders list leaves the adapter with no rows.
        offenders.clear();
        offenders.addAll(newOffenders);
        notifyDataSetChanged();
    }

    public class OffenderViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.image)
        ImageView image;
        @BindView(R.id.title)
        TextView title;
        @BindView(R.id.subtitle)
        TextView subtitle;

        public OffenderViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        public void bind(OffenderViewHolder offender, OffenderViewModel offenderViewModel) {
            // A resource id of zero hides the image but keeps its space.
            if (offenderViewModel.getLargeImageId() != 0) {
                image.setImageResource(offenderViewModel.getLargeImageId());
                image.setVisibility(View.VISIBLE);
            } else {
                image.setVisibility(View.INVISIBLE);
            }

            // A null address clears the title, so a recycled holder does not keep the text it
            // last showed. The same holds for the name and the subtitle.
            if (offenderViewModel.getAddress() != null) {
                title.setText(offenderViewModel.getAddress());
            } else {
                title.setText("");
            }

            if (offenderViewModel.getName() != null) {
                subtitle.setText(offenderViewModel.getName());
            } else {
                subtitle.setText("");
            }

            // The handler is set to null when there is no listener, so a recycled holder does not
            // keep a handler from an earlier row.
            if (clickListener != null) {
                itemView.setOnClickListener(view -> onItemClick(offenderViewModel, view));
            } else {
                itemView.setOnClickListener(null);
            }
        }

        private void onItemClick(OffenderViewModel offender, View view) {
            clickListener.onOffenderClick(offender);
        }
    }


    public class OffenderLoadMoreViewHolder extends RecyclerView.ViewHolder {

        public OffenderLoadMoreViewHolder(View itemView) {
            super(itemView);
        }

        public void bind(OffenderPillarAdapter.OffenderLoadMoreViewHolder loadMoreHolder, OffenderViewModel offenderViewModel) {
            if (clickListener != null) {
                // The click hands over the model bound to this row, not a fixed marker.
                itemView.setOnClickListener(view -> onItemClick(offenderViewModel, view));
            } else {
                itemView.setOnClickListener(null);
            }
        }

        private void onItemClick(OffenderViewModel offender, View view) {
            clickListener.onOffenderClick(offender);
        }
    }


    public class OffenderLoadingViewHolder extends RecyclerView.ViewHolder {

        public OffenderLoadingViewHolder(View itemView) {
            super(itemView);
        }
    }

    public interface OffenderClickListener {
        void onOffenderClick(OffenderViewModel offender);
    }
}
