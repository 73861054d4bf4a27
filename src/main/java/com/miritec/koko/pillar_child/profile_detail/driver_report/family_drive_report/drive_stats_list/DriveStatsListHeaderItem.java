/*
 * Makes a list item for a drive stats weekly header that draws only the empty_cell layout and
 * binds nothing, so it adds identity to the list rather than content. It passes the wrapped header
 * to the base class, and its key pairs this class's simple name with that header's own identifier.
 * Two items are equal when their keys match.
 */
package com.miritec.koko.pillar_child.profile_detail.driver_report.family_drive_report.drive_stats_list;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.miritec.koko.R;
import com.miritec.koko.base_list.model.AbstractListItemWithModel;
import com.miritec.koko.base_list.model.ListItem;
import com.miritec.koko.base_list.model.ListItemWrapper;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.viewholders.FlexibleViewHolder;

import java.util.List;

import lombok.NonNull;

public class DriveStatsListHeaderItem extends AbstractListItemWithModel {

    private ListItem.ItemKey identifier;

    public DriveStatsListHeaderItem(@NonNull ListItemWrapper<DriveStatsListWeeklyHeader> header) {
        super(header.getItem());
        identifier = new ListItem.ItemKey(getClass().getSimpleName(), header.getItem().getKey().getIdentifier());
    }

    @Override
    public ListItem.ItemKey getKey() {
        return identifier;
    }

    @Override
    public boolean equals(Object object) {
        // The exact class comparison, unlike instanceof, makes a subclass instance unequal even
        // when its key matches.
        if (object != null && object.getClass() == DriveStatsListHeaderItem.class) {
            DriveStatsListHeaderItem myDriverReportHeader = (DriveStatsListHeaderItem) object;
            return identifier.equals(myDriverReportHeader.getKey());
        } else {
            return false;
        }
    }

    @Override
    public int getLayoutRes() {
        return R.layout.empty_cell;
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(View view, FlexibleAdapter adapter) {
        return newViewHolder(view, adapter);
    }

    public DriveStatsListHeaderItem.DriveStatsListHeaderViewHolder newViewHolder(View view, FlexibleAdapter adapter) {
        return new DriveStatsListHeaderViewHolder(view, adapter);
    }

    @Override
    public void bindViewHolder(FlexibleAdapter adapter, RecyclerView.ViewHolder holder, int i, List list) {}

    public class DriveStatsListHeaderViewHolder extends FlexibleViewHolder {

        public DriveStatsListHeaderViewHolder(View view, FlexibleAdapter adapter) {
            super(view, adapter);
        }
    }
}
