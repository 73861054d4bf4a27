/*
 * List cell that shows the drive detection description from its own layout and reads no data from
 * the model when bound. Its identity is an ItemKey built from the class name and the wrapper's
 * title, and equals compares only those keys.
 */
package com.miritec.koko.settings.drive_detection.drive_detection_list;

import com.miritec.koko.R;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.miritec.koko.R2;
import com.miritec.koko.base_list.model.AbstractListItemWithModel;
import com.miritec.koko.base_list.model.ListItem;
import com.miritec.koko.base_list.model.ListItemWrapper;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.viewholders.FlexibleViewHolder;

import java.util.List;

public class DriveDetectionDescriptionCell extends AbstractListItemWithModel {

    private final ListItem.ItemKey itemModel;

    public DriveDetectionDescriptionCell(ListItemWrapper<DriveDetectionListHeader> wrapper) {
        super(wrapper.getItem());
        // Including the class name keeps this key distinct from DriveDetectionListCell's, even
        // though DriveDetectionListPresenter builds both from the same wrapper title.
        itemModel = new ListItem.ItemKey(getClass().getCanonicalName(), wrapper.getTitle());
        setSelectable(true);
    }

    @Override
    public ListItem.ItemKey getKey() {
        return itemModel;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof DriveDetectionDescriptionCell) {
            DriveDetectionDescriptionCell item = (DriveDetectionDescriptionCell) obj;
            return getKey().equals(item.getKey());
        }
        return false;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.drive_detection_desc_view_cell;
    }

    @Override
    public DriveDetectionDescriptionViewHolder createViewHolder(View view,
                                                                FlexibleAdapter adapter) {
        return new DriveDetectionDescriptionViewHolder(view, adapter);
    }

    /**
     * Binding is empty: all content comes from the inflated layout.
     */
    @Override
    public void bindViewHolder(FlexibleAdapter adapter,
                                           RecyclerView.ViewHolder holder, int position, List payloads) {

    }

    /**
     * Holder with no bound views; it only passes the view and adapter to FlexibleViewHolder.
     */
    public class DriveDetectionDescriptionViewHolder extends FlexibleViewHolder {

        public DriveDetectionDescriptionViewHolder(View view, FlexibleAdapter adapter) {
            super(view, adapter);
        }
    }
}
