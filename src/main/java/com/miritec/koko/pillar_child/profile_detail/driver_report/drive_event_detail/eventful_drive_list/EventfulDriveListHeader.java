/*
 * Day header for the eventful drive list. It shows a title string and acts as the section header
 * that the flexible adapter groups cells under. Its key pairs the class's canonical name with the
 * title. Equality compares keys only, so two headers with the same title are treated as the same
 * header.
 */
package com.miritec.koko.pillar_child.profile_detail.driver_report.drive_event_detail.eventful_drive_list;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.miritec.koko.R2;
import com.miritec.koko.base_list.model.AbstractListItem;
import com.miritec.koko.base_list.model.ListItem;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.viewholders.FlexibleViewHolder;

import java.util.List;

public class EventfulDriveListHeader extends AbstractListItem implements eu.davidea.flexibleadapter.items.IHeader {

    private final String TAG = EventfulDriveListHeader.class.getSimpleName();
    protected final ListItem.ItemKey identifier;
    private String title;

    @Override
    public void bindViewHolder(FlexibleAdapter adapter, RecyclerView.ViewHolder holder, int position, List payloads) {
        bindHeaderViewHolder(adapter, (EventfulDriveListHeaderViewHolder) holder, position, payloads);
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(View view, FlexibleAdapter adapter) {
        return newViewHolder(view, adapter);
    }

    public EventfulDriveListHeader(String title) {
        // For example, two separate header objects built with the same day text get equal keys and
        // compare as equal.
        this.identifier = new ListItem.ItemKey(this.getClass().getCanonicalName(), title);
        this.title = title;
    }

    @Override
    public ListItem.ItemKey getKey() {
        return this.identifier;
    }

    @Override
    public boolean equals(Object object) {
        if(!(object instanceof EventfulDriveListHeader)) {
            return false;
        } else {
            EventfulDriveListHeader that = (EventfulDriveListHeader)object;
            return this.getKey().equals(that.getKey());
        }
    }

    @Override
    public int getLayoutRes() {
        return R2.layout.eventful_drive_header;
    }

    public EventfulDriveListHeaderViewHolder newViewHolder(View view, FlexibleAdapter adapter) {
        return new EventfulDriveListHeaderViewHolder(view, adapter);
    }

    public void bindHeaderViewHolder(FlexibleAdapter adapter, EventfulDriveListHeaderViewHolder viewHolder, int position, List payloads) {
        // Only the title is bound; position and payloads are ignored, so every bind rewrites the
        // full text.
        viewHolder.eventInfo.setText(title);
    }

    /**
     * Package-private holder whose eventInfo field is filled by id when ButterKnife.bind runs in
     * the constructor.
     */
    static class EventfulDriveListHeaderViewHolder extends FlexibleViewHolder {

        @BindView(R2.id.event_info_tv)
        protected TextView eventInfo;

        public EventfulDriveListHeaderViewHolder(View itemView, FlexibleAdapter adapter) {
            super(itemView, adapter);
            ButterKnife.bind(this, itemView);
        }
    }
}
