/*
 * Joins several section adapters into one RecyclerView list, placing their items end to end in the
 * order they were added to the builder. Each call to getItemCount rebuilds two tables: the
 * starting offset of each section, and the owning section index for every combined position.
 * Binding and view-type lookups use these tables to turn a combined position into a section and a
 * local position. View types carry the section index in their upper 16 bits, so onCreateViewHolder
 * can send creation back to the right section. Observers on each section forward its changes,
 * shifted by that section's offset.
 */
package com.miritec.android.messaging.ui.message_thread_list;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Adapter that supports multiple types of adapters while keeping track of the view type
 * so that the correct adapter is bound to the view holder.
 */
public class CompositeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final List<SectionAdapter<? extends RecyclerView.ViewHolder>> adapters;
    /**
     * Start position of each section in the combined list, keyed by section instance; if the same
     * instance is added twice, both share one entry, which ends up holding the later offset.
     */
    private Map<SectionAdapter, Integer> itemOffsets;
    /**
     * Section index for each combined position; getItemCount grows and overwrites it but never
     * shortens it, so entries past the current total can remain from an earlier, longer list.
     */
    private ArrayList<Short> adapterIndices;

    private CompositeAdapter(List<SectionAdapter<? extends RecyclerView.ViewHolder>> adapters) {
        this.adapters = adapters;
        itemOffsets = new HashMap<>();
        adapterIndices = new ArrayList<>(1000);

        for (final SectionAdapter adapter : this.adapters) {
            // Each observer turns section-local positions into combined positions, so the
            // RecyclerView is told about changes at the matching rows.
            adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
                @Override
                public void onChanged() {
                    notifyDataSetChanged();
                }

                @Override
                public void onItemRangeChanged(int positionStart, int itemCount) {
                    // getItemCount is called here so the offsets exist and reflect earlier
                    // sections' notified changes.
                    getItemCount();
                    int offsetStart = itemOffsets.get(adapter) + positionStart;
                    notifyItemRangeChanged(offsetStart, itemCount);
                }

                @Override
                public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
                    getItemCount();
                    int offsetStart = itemOffsets.get(adapter) + positionStart;
                    notifyItemRangeChanged(offsetStart, itemCount, payload);
                }

                @Override
                public void onItemRangeInserted(int positionStart, int itemCount) {
                    getItemCount();
                    int offsetStart = itemOffsets.get(adapter) + positionStart;
                    notifyItemRangeInserted(offsetStart, itemCount);
                }

                @Override
                public void onItemRangeRemoved(int positionStart, int itemCount) {
                    getItemCount();
                    int offsetStart = itemOffsets.get(adapter) + positionStart;
                    notifyItemRangeRemoved(offsetStart, itemCount);
                }

                @Override
                public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                    getItemCount();
                    int from = itemOffsets.get(adapter) + fromPosition;
                    int to = itemOffsets.get(adapter) + toPosition;

                    // Items are moved one at a time: with offset 4, moving two items from 0 to 2
                    // sends 4 to 6 and then 5 to 7.
                    for (int k = 0; k < itemCount; k++) {
                        notifyItemMoved(from + k, to + k);
                    }
                }
            });
        }

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Unpacks the value built by getItemViewType: type 131075 selects section 2 and passes
        // local type 3.
        return adapters.get(viewType >>> 16).onCreateViewHolder(parent, viewType & 0xFFFF);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        short adapterIndex = adapterIndices.get(position);
        SectionAdapter adapter = adapters.get(adapterIndex);
        // Relies on getItemCount having filled the tables: with section sizes 1, 3 and 2, position
        // 5 belongs to section 2 at offset 4, so it binds local position 1.
        int adapterPosition = position - itemOffsets.get(adapter);
        adapter.onBindViewHolder(holder, adapterPosition);
    }

    @SuppressWarnings("unchecked")
    @Override
    public int getItemViewType(int position) {
        // Section index 2 with local type 3 gives (2 << 16) | 3 = 131075; the 0xFFFF mask keeps a
        // negative short local type from touching the upper bits.
        SectionAdapter adapter = adapterAt(position);
        short adapterIndex = adapterIndices.get(position);
        // Upper 16 bits select the section adapter, lower 16 bits hold its own view type
        return adapterIndex << 16 | (adapter.getLocalViewType(position - itemOffsets.get(adapter)) & 0xFFFF);
    }

    @Override
    public final int getItemCount() {
        // With section sizes 1, 3 and 2 this stores offsets 0, 1 and 4, writes indices 0,1,1,1,2,2
        // and returns 6.
        short adapterIndex = 0;
        int start = 0;
        for (SectionAdapter adapter : adapters) {
            itemOffsets.put(adapter, start);
            for (int i = start; i < adapter.getItemCount() + start; ++i) {
                if (adapterIndices.size() == i) {
                    // The index list hasn't reached this position yet, so append
                    adapterIndices.add(adapterIndex);
                }
                else {
                    adapterIndices.set(i, adapterIndex);
                }
            }
            adapterIndex++;
            start += adapter.getItemCount();
        }
        return start;
    }

    private SectionAdapter adapterAt(int position) {
        short adapterIndex = adapterIndices.get(position);
        return adapters.get(adapterIndex);
    }

    /**
     * Sections get their index from the order of addAdapter calls; the built adapter keeps this
     * same list, and observers are registered only on sections present when build runs.
     */
    public static class Builder {

        List<SectionAdapter<? extends RecyclerView.ViewHolder>> adapters = new ArrayList<>();

        public Builder addAdapter(SectionAdapter<? extends RecyclerView.ViewHolder> adapter) {
            adapters.add(adapter);
            return this;
        }

        public CompositeAdapter build() {
            return new CompositeAdapter(adapters);
        }
    }

    /**
     * Base for sections; its view type is final and forwards to getLocalViewType, which the
     * composite calls with a local position and packs into 16 bits.
     */
    public static abstract class SectionAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

        @Override
        public final int getItemViewType(int position) {
            return getLocalViewType(position);
        }

        /**
         * Returns 0 unless overridden, so a section with a single row type can leave it alone.
         */
        public short getLocalViewType(int position) {
            return 0;
        }
    }
}
