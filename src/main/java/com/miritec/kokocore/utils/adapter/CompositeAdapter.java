/*
 * Presents several section adapters as one RecyclerView adapter by laying their items end to end.
 * getItemCount rebuilds two lookup tables: each section's starting global position, and the
 * section index of every global position. Binding, view-type lookup and change forwarding all read
 * these tables. Each section's notifications reach an observer that refreshes the tables and
 * re-issues the change on the composite, with positions shifted by the section's start. View types
 * carry the section index in their upper 16 bits, so a type alone routes view creation to the
 * right section.
 */
package com.miritec.kokocore.utils.adapter;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Enables joining multiple {@link SectionAdapter}s into a single adapter
 */
public class CompositeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Sections in display order; a section's place in this list is its index in adapterIndexes and
     * in the upper half of view types.
     */
    private final List<SectionAdapter<? extends RecyclerView.ViewHolder>> adapters;
    /**
     * Global position of each section's first item, rewritten on every getItemCount call; e.g.
     * sections of 2 and 3 items map to 0 and 2.
     */
    private Map<SectionAdapter, Integer> itemOffsets;
    /**
     * Section index for each global position, e.g. [0,0,1,1,1] for sections of 2 and 3 items; the
     * list only grows, so entries past the current count may be stale, and the 1000 is only an
     * initial capacity.
     */
    private ArrayList<Short> adapterIndexes;

    private CompositeAdapter(List<SectionAdapter<? extends RecyclerView.ViewHolder>> adapters) {
        this.adapters = adapters;
        this.itemOffsets = new HashMap<>();

        adapterIndexes = new ArrayList<>(1000);

        for (final SectionAdapter adapter : this.adapters) {
            adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
                @Override
                public void onChanged() {
                    notifyDataSetChanged();
                }

                @Override
                public void onItemRangeChanged(int positionStart, int itemCount) {
                    // The count runs first, so the offset is stored and reflects earlier
                    // sections' notified changes.
                    getItemCount();
                    int globalPositionStart = (itemOffsets.get(adapter) + positionStart);
                    notifyItemRangeChanged(globalPositionStart, itemCount);
                }

                @Override
                public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
                    getItemCount();
                    int globalPositionStart = (itemOffsets.get(adapter) + positionStart);
                    notifyItemRangeChanged(globalPositionStart, itemCount, payload);
                }

                @Override
                public void onItemRangeInserted(int positionStart, int itemCount) {
                    getItemCount();
                    int globalPositionStart = (itemOffsets.get(adapter) + positionStart);
                    notifyItemRangeInserted(globalPositionStart, itemCount);
                }

                @Override
                public void onItemRangeRemoved(int positionStart, int itemCount) {
                    getItemCount();
                    int globalPositionStart = (itemOffsets.get(adapter) + positionStart);
                    notifyItemRangeRemoved(globalPositionStart, itemCount);
                }

                @Override
                public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                    getItemCount();
                    int globalFromPosition = (itemOffsets.get(adapter) + fromPosition);
                    int globalToPosition = (itemOffsets.get(adapter) + toPosition);
                    for (int i = 0; i < itemCount; i++) {
                        notifyItemMoved(globalFromPosition + i, globalToPosition + i);
                    }
                }
            });
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Undoes the packing done in getItemViewType: e.g. 131077 gives local type 5 and section
        // 2.
        int localViewType = (viewType & 65535);
        int shiftedIndex = (viewType >>> 16);
        return adapters.get(shiftedIndex).onCreateViewHolder(parent, localViewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Reads tables filled by getItemCount, so a position resolves correctly only after a count
        // has run since the last section change.
        short index = adapterIndexes.get(position);
        SectionAdapter adapter = adapters.get(index);
        int localPosition = position - itemOffsets.get(adapter);
        adapter.onBindViewHolder(holder, localPosition);
    }

    @Override
    public int getItemViewType(int position) {
        SectionAdapter adapter = getAdapterForPosition(position);
        short index = adapterIndexes.get(position);
        int localPosition = position - itemOffsets.get(adapter);
        int viewType = adapter.getItemType(localPosition);
        // Packs the section index above the local type; e.g. section 2 with local type 5 gives (2
        // << 16) | 5 = 131077.
        int shiftedIndex = ((int) index << 16);
        int adjustedViewType = viewType & 65535;
        return shiftedIndex | adjustedViewType;
    }


    @Override
    public final int getItemCount() {
        int currentItemCount = 0;
        int currentAdapterIndex = 0;
        for (SectionAdapter<? extends RecyclerView.ViewHolder> adapter : adapters) {
            // An empty section gets the same offset as the next one, and no position maps to it.
            itemOffsets.put(adapter, currentItemCount);
            // Overwrites or appends one entry per item of this section, reusing slots left from
            // earlier, longer counts.
            for (int i = currentItemCount; i < adapter.getItemCount() + currentItemCount; i++) {
                if (adapterIndexes.size() == i) {
                    adapterIndexes.add((short) currentAdapterIndex);
                }
                else {
                    adapterIndexes.set(i, (short) currentAdapterIndex);
                }
            }
            // index will be bounded by max short SEE {@link getItemViewType if you increase this limit}
            currentAdapterIndex++;
            currentItemCount += adapter.getItemCount();
        }
        return currentItemCount;
    }

    private SectionAdapter getAdapterForPosition(int requestedPosition) {
        short index = adapterIndexes.get(requestedPosition);
        return adapters.get(index);
    }

    public static class Builder {
        List<SectionAdapter<? extends RecyclerView.ViewHolder>> adapters;

        public Builder() {
            this.adapters = new ArrayList<>();
        }

        public Builder addAdapter(SectionAdapter<? extends RecyclerView.ViewHolder> adapter) {
            this.adapters.add(adapter);
            return this;
        }

        /**
         * The composite keeps this same list rather than a copy, and observers are attached only
         * to sections added before this call.
         */
        public CompositeAdapter build() {
            return new CompositeAdapter(this.adapters);
        }
    }

    /**
     * An Adapter that can be added as a section to a {@link CompositeAdapter}
     */

    public static abstract class SectionAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

        public SectionAdapter() {
        }

        /**
         * Final so that sections supply their types through getItemType, whose short range fits
         * the low 16 bits the composite keeps.
         */
        @Override
        public final int getItemViewType(int position) {
            return (int) getItemType(position);
        }

        public short getItemType(int position) {
            return 0;
        }
    }
}
