/*
 * Renders one eventful drive as a list row under a day header and reports taps on the row. The
 * adapter calls createViewHolder and bindViewHolder, which route to newViewHolder and
 * bindCellViewHolder. Binding gives the holder this cell's click subject, then fills in the event
 * count, the distance in the user's unit, and the start and end clock times. Two cells are equal
 * when their keys match, and a key joins the trip id with the header's identifier.
 */
package com.miritec.koko.pillar_child.profile_detail.driver_report.drive_event_detail.eventful_drive_list;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.miritec.android.shared.utils.TimeFormatter;
import com.miritec.koko.R2;
import com.miritec.koko.base_list.model.AbstractListItemWithModel;
import com.miritec.koko.base_list.model.ListItem;
import com.miritec.koko.base_list.model.ListItemWrapper;
import com.miritec.koko.pillar_child.profile_detail.driver_report.drive_event_detail.model.EventfulDriveViewModel;
import com.miritec.utils360.units.UnitConverter;
import com.miritec.utils360.models.UnitOfMeasure;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.viewholders.FlexibleViewHolder;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

import lombok.NonNull;

/**
 * List row for one eventful drive. Taps are published on clickSubject, which each view holder
 * bound to this cell shares.
 */
public class EventfulDriveListCell extends AbstractListItemWithModel {

    private static final String TAG = EventfulDriveListCell.class.getSimpleName();
    /**
     * equals and hashCode both depend only on this key, so two cells for the same trip under the
     * same header count as the same item.
     */
    ListItem.ItemKey identifier;
    private final EventfulDriveViewModel driveEvent;
    private PublishSubject<EventfulDriveViewModel> clickSubject;

    @Override
    public void bindViewHolder(FlexibleAdapter adapter, RecyclerView.ViewHolder holder, int position, List payloads) {
        // The cast assumes the holder came from createViewHolder for this layout; any other holder
        // type throws ClassCastException.
        bindCellViewHolder(adapter, (EventfulDriveListCellViewHolder) holder, position, payloads);
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(View view, FlexibleAdapter adapter) {
        return newViewHolder(view, adapter);
    }

    @Override
    public ItemKey getKey() {
        return identifier;
    }

    public EventfulDriveListCell(@NonNull ListItemWrapper<EventfulDriveListHeader> header,
                                 EventfulDriveViewModel driveEvent) {
        super(header.getItem());
        if (header == null) {
            throw new NullPointerException("header");
        } else {
            this.driveEvent = driveEvent;
            // Pairs the trip id with the identifier from the header's key, so the same trip id
            // under two different headers gives two different keys.
            identifier = new ListItem.ItemKey(driveEvent.getTripId(), header.getItem().getKey().getIdentifier());
            clickSubject = PublishSubject.create();
        }
    }

    /**
     * Emits the drive model each time a row bound to this cell is tapped. Values are not replayed,
     * so a subscriber added later misses earlier taps.
     */
    public Observable<EventfulDriveViewModel> getClickEvents() {
        return this.clickSubject;
    }

    @Override
    public boolean equals(Object object) {
        if (!(object instanceof EventfulDriveListCell)) {
            return false;
        } else {
            // Only keys are compared and driveEvent is ignored, so a changed drive with the same
            // trip id and header still counts as equal.
            ItemKey other = ((EventfulDriveListCell)object).getKey();
            return this.identifier.equals(other);
        }
    }

    @Override
    public int hashCode() {
        return this.identifier != null ? this.identifier.hashCode() : 0;
    }

    @Override
    public int getLayoutRes() {
        return R2.layout.eventful_drive_cell;
    }

    public EventfulDriveListCellViewHolder newViewHolder(View view, FlexibleAdapter adapter) {
        return new EventfulDriveListCellViewHolder(view, adapter, this.clickSubject);
    }

    public void bindCellViewHolder(FlexibleAdapter adapter, EventfulDriveListCellViewHolder cellViewHolder, int position, List payloads) {
        // RecyclerView reuses holders, so a holder created for one cell may later be bound to
        // another. The subject is reassigned on every bind so that taps reach the cell now on
        // screen.
        cellViewHolder.clickSubject = this.clickSubject;
        cellViewHolder.bind(driveEvent);
    }

    public static class EventfulDriveListCellViewHolder extends FlexibleViewHolder {
        @BindView(R2.id.root_layout)
        protected LinearLayout rootLayout;
        @BindView(R2.id.drive_event_count_tv)
        protected TextView driveEventCount;
        @BindView(R2.id.drive_distance_tv)
        protected TextView driveDistance;
        @BindView(R2.id.drive_time_tv)
        protected TextView driveTime;

        /**
         * One Calendar per holder, which formatTime reuses for both the start time and the end
         * time.
         */
        Calendar calendar;

        private PublishSubject<EventfulDriveViewModel> clickSubject;

        public EventfulDriveListCellViewHolder(View itemView,
                                               FlexibleAdapter adapter,
                                               PublishSubject<EventfulDriveViewModel> clickSubject) {
            super(itemView, adapter);
            ButterKnife.bind(this, itemView);
            this.clickSubject = clickSubject;
            calendar = Calendar.getInstance();
        }

        public void bind(EventfulDriveViewModel driveEvent) {
            driveEventCount.setText(Integer.toString(driveEvent.getEventCount()));

            // Distance is treated as meters: it is divided by 1000 for kilometres or by 1609.34
            // for miles, then rounded. For example, 12500 shows as 13 km (12.5 rounds up) or as 8
            // miles (7.77).
            if (UnitConverter.getUnit(driveDistance.getContext()) == UnitOfMeasure.METRIC) {
                driveDistance.setText(String.format(driveDistance.getContext().getString(R2.string.n_km_drive), Math.round((driveEvent.getDistance()/1000))));
            } else {
                driveDistance.setText(String.format(driveDistance.getContext().getString(R2.string.n_mile_drive), Math.round((driveEvent.getDistance()/1609.34))));
            }
            // Start and end times are stored in seconds, and multiplying by 1000 gives the
            // milliseconds that Date expects.
            driveTime.setText(String.format(driveDistance.getContext().getString(R2.string.from_to_time),
                    formatTime(driveDistance.getContext(), calendar, driveEvent.getStartTime()*1000),
                    formatTime(driveDistance.getContext(), calendar, driveEvent.getEndTime()*1000)));
            // Each bind sets a new listener that replaces the previous one, so a tap reports the
            // drive currently bound.
            rootLayout.setOnClickListener((view) -> {
                this.onCellClicked(driveEvent, view);
            });
        }

        private void onCellClicked(EventfulDriveViewModel driveEvent, View view) {
            String messageString = "User clicked on Eventful Drive= " + driveEvent;
            // Publishes into whichever subject was last assigned to this holder.
            this.clickSubject.onNext(driveEvent);
        }

        /**
         * Overwrites the time of the given Calendar, then returns the formatted clock time in
         * upper case.
         */
        static String formatTime(Context context, Calendar c, long time) {
            c.setTime(new Date(time));
            return TimeFormatter.formatClockTime(context, c).toString().toUpperCase();
        }
    }
}
