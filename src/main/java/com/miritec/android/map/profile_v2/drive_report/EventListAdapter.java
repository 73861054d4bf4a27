/*
 * Feeds the drive event list to a RecyclerView with three row kinds: an overview of the total, a
 * date divider and a drive row. Each item's Type value serves as the view type, mapped back by
 * Type.fromValue to choose a layout and holder, and binding dispatches on the same Type. Drive
 * rows forward taps to the click listener given at construction; the list itself arrives through
 * setEvents and is kept by reference.
 */
package com.miritec.android.map.profile_v2.drive_report;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.belroria.android.friendlocator.R;
import com.miritec.android.shared.utils.ConnectivityUtils;

import java.util.List;
import java.util.Locale;

class EventListAdapter
        extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
    private Activity activity;
    private DriveEventClickListener clickListener;

    /**
     * Null until setEvents is first given a list; count and view types act as empty until then.
     */
    private List<DriveEventViewModel> events;

    public EventListAdapter(Activity activity, DriveEventClickListener clickListener)
    {
        super();

        this.activity = activity;
        this.clickListener = clickListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        // A view type outside the three cases leaves this null.
        RecyclerView.ViewHolder viewHolder = null;
        LayoutInflater layoutInflater = LayoutInflater.from(activity);
        switch (DriveEventViewModel.Type.fromValue(viewType))
        {
            case DATE_DIVIDER:
                viewHolder = new DividerViewHolder(layoutInflater
                        .inflate(R.layout.drive_event_list_item_divider, parent, false));
                break;
            case DRIVE:
                viewHolder = new DriveViewHolder(layoutInflater
                        .inflate(R.layout.drive_event_list_item_drive, parent, false));
                break;
            case OVERVIEW:
                viewHolder = new OverviewViewHolder(layoutInflater
                        .inflate(R.layout.drive_event_list_item_overview, parent, false));
                break;
        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position)
    {
        // The cast matches the holder because the view type for this position came from the same
        // item's Type.
        DriveEventViewModel data = events.get(position);
        switch (data.getType())
        {
            case DATE_DIVIDER:
                ((DividerViewHolder)viewHolder).bind(data);
                break;
            case DRIVE:
                ((DriveViewHolder)viewHolder).bind(activity, data, clickListener);
                break;
            case OVERVIEW:
                ((OverviewViewHolder)viewHolder).bind(activity, data);
                break;
        }
    }

    @Override
    public int getItemCount()
    {
        return (events != null) ? events.size() : 0;
    }

    @Override
    public int getItemViewType(int position)
    {
        // With no list the count is 0, so RecyclerView never asks for a type; 0 is only a
        // fallback.
        return (events != null) ? events.get(position).getType().getValue() : 0;
    }

    /**
     * A null list is ignored, keeping the rows already shown. The list is held, not copied, so
     * later edits by its owner appear at the next redraw; notifyDataSetChanged rebinds every row.
     */
    public void setEvents(List<DriveEventViewModel> newEvents)
    {
        if (newEvents == null) return;

        this.events = newEvents;
        notifyDataSetChanged();
    }

    /**
     * The only holder not declared static, so each instance keeps a reference to the adapter.
     */
    class OverviewViewHolder
            extends RecyclerView.ViewHolder
    {
        @BindView(R.id.event_type_tv)
        TextView eventTypeText;
        @BindView(R.id.event_count_tv)
        TextView eventCountText;

        public OverviewViewHolder(View itemView)
        {
            super(itemView);

            // ButterKnife fills the @BindView fields through the matching binding class.
            ButterKnife.bind(this, this.itemView);
        }

        public void bind(Context context, DriveEventViewModel data)
        {
            // Colors here must stay in step with DriveViewHolder so a type looks the same in both
            // kinds of row.
            switch(data.getEventType())
            {
                case HARD_BRAKING:
                    eventCountText.setTextColor(ConnectivityUtils.getColor(context, R.color.main_watermelon_500));
                    eventTypeText.setText(R.string.hard_braking);
                    break;
                case SPEEDING:
                    eventCountText.setTextColor(ConnectivityUtils.getColor(context, R.color.main_mango_500));
                    eventTypeText.setText(R.string.high_speed);
                    break;
                case RAPID_ACCELERATION:
                    eventCountText.setTextColor(ConnectivityUtils.getColor(context, R.color.main_kiwi_500));
                    eventTypeText.setText(R.string.rapid_accel);
                    break;
                case DISTRACTED:
                    eventCountText.setTextColor(ConnectivityUtils.getColor(context, R.color.main_kale_500));
                    eventTypeText.setText(R.string.phone_usage);
                    break;
            }

            // Locale.US keeps the digits ASCII whatever the device locale.
            eventCountText.setText(String.format(Locale.US, "%d", data.getOrder()));
        }
    }

    static class DriveViewHolder
            extends RecyclerView.ViewHolder
    {
        private final View itemRoot;
        @BindView(R.id.drive_tv)
        TextView driveEventText;
        @BindView(R.id.time_line_tv)
        TextView timelineText;
        @BindView(R.id.event_count_tv)
        TextView eventCountText;

        public DriveViewHolder(View itemView)
        {
            super(itemView);

            ButterKnife.bind(this, itemView);

            this.itemRoot = itemView;
        }

        /**
         * The click listener is set anew on every bind, so a recycled holder reports the item it
         * currently shows.
         */
        public void bind(Context context, final DriveEventViewModel data,
                         final DriveEventClickListener listener)
        {
            driveEventText.setText(data.getDistance());
            timelineText.setText(data.getTimeRange());
            eventCountText.setText(String.format(Locale.US, "%d", data.getOrder()));
            switch(data.getEventType())
            {
                case HARD_BRAKING:
                    eventCountText.setTextColor(ConnectivityUtils.getColor(context, R.color.main_watermelon_500));
                    break;
                case SPEEDING:
                    eventCountText.setTextColor(ConnectivityUtils.getColor(context, R.color.main_mango_500));
                    break;
                case RAPID_ACCELERATION:
                    eventCountText.setTextColor(ConnectivityUtils.getColor(context, R.color.main_kiwi_500));
                    break;
                case DISTRACTED:
                    eventCountText.setTextColor(ConnectivityUtils.getColor(context, R.color.main_kale_500));
                    break;
            }

            itemRoot.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    listener.onEventClick(data);
                }
            });
        }
    }

    static class DividerViewHolder
            extends RecyclerView.ViewHolder
    {
        /**
         * Set by the divider binding class and nulled again by its unbind.
         */
        @BindView(R.id.date_tv)
        TextView dateText;

        public DividerViewHolder(View itemView)
        {
            super(itemView);

            ButterKnife.bind(this, itemView);
        }

        public void bind(DriveEventViewModel data)
        {
            dateText.setText(data.getDateLabel());
        }
    }
}
