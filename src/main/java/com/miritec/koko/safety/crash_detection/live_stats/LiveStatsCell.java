/*
 * Describes one row of the live crash-stats list: a cell of a given type holding a start count and
 * an end count, shown through an inner view holder. The adapter creates holders through
 * createViewHolder and binds them through the generic bindViewHolder, which narrows to the typed
 * overload. That overload calls the holder's bind, which picks the message text and background
 * color by cell type and animates the title from the first value to the second.
 */
package com.miritec.koko.safety.crash_detection.live_stats;

import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.miritec.koko.R;
import com.miritec.koko.base_list.model.AbstractListItemWithModel;
import com.miritec.koko.base_list.model.ListItem;
import com.miritec.koko.base_list.model.ListItemWrapper;
import com.miritec.koko.safety.crash_detection.CrashDetectionHeader;
import com.miritec.koko.utilities.PhoneUtils;

import eu.davidea.flexibleadapter.FlexibleAdapter;

import java.util.List;

public class LiveStatsCell extends AbstractListItemWithModel
{
    private final ListItem.ItemKey key;
    private final CellType cellType;
    private final Long firstValue;
    private final Long secondValue;

    public enum CellType
    {
        TRIPS_PROTECTED,
        CRASHES_DETECTED
    }

    public LiveStatsCell(final ListItemWrapper<CrashDetectionHeader> header, String key, final CellType cellType, Long firstValue, Long secondValue)
    {
        super(header.getItem());
        // The key pairs the caller's string with the header's identifier, so cells under different
        // headers stay distinct even when they share a key string.
        this.key = new ListItem.ItemKey(key, header.getItem().getKey().getIdentifier());
        this.cellType = cellType;
        this.firstValue = firstValue;
        this.secondValue = secondValue;
    }

    @Override
    public ListItem.ItemKey getKey()
    {
        return key;
    }

    @Override
    public boolean equals(final Object o)
    {
        if (o instanceof LiveStatsCell)
        {
            final LiveStatsCell t = (LiveStatsCell) o;
            return key.equals(t.getKey());
        }

        return false;
    }

    @Override
    public int getLayoutRes()
    {
        return R.layout.crash_detection_live_stats_cell;
    }

    public LiveStatsCellHolder newHolder(final View view, final FlexibleAdapter adapter)
    {
        return new LiveStatsCellHolder(view, adapter);
    }

    public void bindViewHolder(final FlexibleAdapter adapter, final LiveStatsCellHolder holder, final int position, final List payloads)
    {
        holder.bind(cellType, firstValue, secondValue);
    }

    /**
     * An inner, non-static class, so each holder keeps a reference to the LiveStatsCell that
     * created it.
     */
    public class LiveStatsCellHolder extends eu.davidea.viewholders.FlexibleViewHolder
    {
        @BindView(R.id.container)
        ConstraintLayout container;
        @BindView(R.id.cd_stats_title)
        TextView title;
        @BindView(R.id.cd_stats_text)
        TextView msg;

        public LiveStatsCellHolder(final View view, final FlexibleAdapter adapter)
        {
            super(view, adapter);
            ButterKnife.bind(this, view);
        }

        /**
         * Both counts must be non-null because intValue is called on them, and values outside int
         * range are cut to their low 32 bits.
         */
        public void bind(final CellType cellType, Long firstValue, Long secondValue)
        {
            // A null cell type throws NullPointerException here.
            switch (cellType)
            {
                case TRIPS_PROTECTED:
                    msg.setText(R.string.trips_protected_last);
                    container.setBackgroundColor(ContextCompat.getColor(container.getContext(), R.color.jade100_alpha12));
                    break;
                case CRASHES_DETECTED:
                    msg.setText(R.string.crashes_detected_last);
                    container.setBackgroundColor(ContextCompat.getColor(container.getContext(), R.color.grape_500_alpha12));
                    break;
            }
            // Counts the title up from the first value to the second
            PhoneUtils.animateCount(title, firstValue.intValue(), secondValue.intValue(), 500, 0L, "%,d");
        }
    }

    @Override
    public void bindViewHolder(final FlexibleAdapter adapter,
        final RecyclerView.ViewHolder holder,
        final int position,
        final List payloads)
    {
        // The cast holds for holders made by createViewHolder, which come from newHolder; a holder
        // of any other class would throw ClassCastException.
        bindViewHolder(adapter, (LiveStatsCellHolder) holder, position, payloads);
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(
        final View view, final FlexibleAdapter adapter)
    {
        return newHolder(view, adapter);
    }
}
