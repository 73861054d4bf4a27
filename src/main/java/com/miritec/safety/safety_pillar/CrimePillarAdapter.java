/*
 * Shows crime rows in a RecyclerView, where each CrimeViewModel's cell type picks a crime row, a
 * load-more row or a loading row. setCrimes replaces the list. It redraws everything when the list
 * was empty and otherwise dispatches only the changes DiffUtil finds. Crime rows and the load-more
 * row both report clicks to the one CrimeClickListener, the load-more row with
 * CrimeViewModel.EMPTY. The listener is read when a row is bound, so rows bound earlier keep their
 * old handler until they are rebound.
 */
package com.miritec.safety.safety_pillar;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.miritec.safety.R;
import com.miritec.safety.items.CrimeViewModel;

import java.util.ArrayList;
import java.util.List;

public class CrimePillarAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * The adapter owns this list and setCrimes changes it in place; the caller's list is copied
     * into it, not kept.
     */
    private List<CrimeViewModel> crimes;
    private CrimeClickListener clickListener;

    public CrimePillarAdapter() {
        crimes = new ArrayList<>();
    }

    public void setClickListener(CrimeClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        // Cell type 0 gives a load-more row and 2 gives a loading row. Any other value, 1
        // included, gives a crime row.
        switch (viewType) {
            // load more row
            case 0:
                view = inflater.inflate(R.layout.safety_pillar_load_more_item, parent, false);
                return new CrimeLoadMoreViewHolder(view);

            // loading row
            case 2:
                view = inflater.inflate(R.layout.safety_pillar_loading_item, parent, false);
                return new CrimeLoadingViewHolder(view);

            default:
                view = inflater.inflate(R.layout.safety_pillar_list_item, parent, false);
                return new CrimeViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof CrimeViewHolder) {
            final CrimeViewHolder offender = (CrimeViewHolder) holder;
            offender.bind(offender, crimes.get(position));

        } else if (holder instanceof CrimeLoadMoreViewHolder) {
            final CrimePillarAdapter.CrimeLoadMoreViewHolder loadMoreHolder = (CrimePillarAdapter.CrimeLoadMoreViewHolder) holder;
            loadMoreHolder.bind(loadMoreHolder);
        }
    }

    @Override
    public int getItemCount() {
        return crimes.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The view type is the item's cell type unchanged, so getCellType values must match the
        // cases in onCreateViewHolder.
        CrimeViewModel crimeViewModel = crimes.get(position);
        return crimeViewModel.getCellType();
    }

    public void setCrimes(List<CrimeViewModel> newCrimes) {
        // On the first fill there is nothing to diff against, so the whole list is announced at
        // once.
        if (crimes.isEmpty()) {
            crimes.addAll(newCrimes);
            notifyDataSetChanged();

        } else {
            // The diff must run before clear(), because the callback is given this same list
            // object and would otherwise compare the new items with themselves.
            DiffUtil.DiffResult diff = DiffUtil.calculateDiff(new SafetyPillarDiffCallback(crimes, newCrimes));
            crimes.clear();
            crimes.addAll(newCrimes);
            // Updates are dispatched only after the list holds the new items, so positions the
            // RecyclerView asks for next resolve against the new contents.
            diff.dispatchUpdatesTo(this);
        }
    }

    public class CrimeViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.image)
        ImageView image;
        @BindView(R.id.title)
        TextView title;
        @BindView(R.id.subtitle)
        TextView subtitle;

        public CrimeViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        public void bind(CrimeViewHolder offender, CrimeViewModel crime) {
            // A resource id of zero means no image. INVISIBLE keeps the image's space, so rows
            // stay aligned.
            if (crime.getLargeImageId() != 0) {
                image.setImageResource(crime.getLargeImageId());
                image.setVisibility(View.VISIBLE);
            } else {
                image.setVisibility(View.INVISIBLE);
            }

            title.setText(crime.getTitle());

            // The subtitle shows getTimeText, but whether it is shown depends on getTimeStamp
            // being non-null.
            if (crime.getTimeStamp() != null) {
                subtitle.setText(crime.getTimeText());
                subtitle.setVisibility(View.VISIBLE);
            } else {
                subtitle.setVisibility(View.INVISIBLE);
            }

            // The handler is set to null when there is no listener, so a recycled row does not
            // keep a handler from an earlier bind.
            if (clickListener != null) {
                itemView.setOnClickListener(view -> onItemClick(crime, view));
            } else {
                itemView.setOnClickListener(null);
            }
        }

        private void onItemClick(CrimeViewModel crime, View view) {
            clickListener.onCrimeClick(crime);
        }
    }


    public class CrimeLoadMoreViewHolder extends RecyclerView.ViewHolder {

        public CrimeLoadMoreViewHolder(View itemView) {
            super(itemView);
        }

        public void bind(CrimePillarAdapter.CrimeLoadMoreViewHolder loadMoreHolder) {
            if (clickListener != null) {
                itemView.setOnClickListener(view -> onLoadMoreClick(view));
            } else {
                itemView.setOnClickListener(null);
            }
        }

        private void onLoadMoreClick(View view) {
            // A click on the load-more row is reported as CrimeViewModel.EMPTY rather than as a
            // real crime.
            clickListener.onCrimeClick(CrimeViewModel.EMPTY);
        }
    }


    public class CrimeLoadingViewHolder extends RecyclerView.ViewHolder {

        public CrimeLoadingViewHolder(View itemView) {
            super(itemView);
        }
    }

    public interface CrimeClickListener {
        void onCrimeClick(CrimeViewModel crime);
    }
}
