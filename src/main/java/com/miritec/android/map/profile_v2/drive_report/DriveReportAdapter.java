/*
 * Shows a weekly driving report as a fixed list of six cards: weekly drive stats, weekly event
 * counts, then one bar chart each for phone use, speeding, hard braking and rapid acceleration.
 * bindViewModel subscribes to the view model's streams. Each emission is stored in an adapter
 * field or in graphsByType, and only the matching position is refreshed with notifyItemChanged.
 * DriveReportCellType maps positions to view types and back, so position and view type are the
 * same number for every card. The two counter cards animate from the values they last showed, kept
 * in previousStats and previousEvents.
 */
package com.miritec.android.map.profile_v2.drive_report;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.belroria.android.friendlocator.R;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.utils.ViewPortHandler;
import com.miritec.android.map.profile_v2.DriveEventType;
import com.miritec.android.shared.utils.ConnectivityUtils;
import com.miritec.utils360.error_handling.Preconditions;
import com.miritec.utils360.units.UnitConverter;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Predicate;

import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class DriveReportAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Gives each card's position and its RecyclerView view type at once, since getTypeIndex serves
     * as both. TYPE_GRAPH_CELL shares index 2 with TYPE_PHONE_GRAPH_CELL and is only the fallback
     * result of fromIndex. NUM_CELL_TYPES holds the card count rather than a card.
     */
    private enum DriveReportCellType {
        TYPE_WEEKLY_DRIVE_STATS_CELL(0),
        TYPE_WEEKLY_EVENTS_CELL(1),
        TYPE_GRAPH_CELL(2),
        TYPE_PHONE_GRAPH_CELL(2),
        TYPE_SPEED_GRAPH_CELL(3),
        TYPE_BRAKE_GRAPH_CELL(4),
        TYPE_ACCEL_GRAPH_CELL(5),

        NUM_CELL_TYPES(6);

        private final int typeIndex;

        /**
         * Linear scan that skips TYPE_GRAPH_CELL, so index 2 resolves to TYPE_PHONE_GRAPH_CELL,
         * the key handlePhoneGraph stores under. An index with no match, such as 7 or -1, returns
         * TYPE_GRAPH_CELL. Index 6 would match NUM_CELL_TYPES, but getItemCount keeps positions
         * below 6.
         */
        static DriveReportCellType fromIndex(int index) {
            for (DriveReportCellType type : DriveReportCellType.values()) {
                if (type == TYPE_GRAPH_CELL) {
                    continue;
                }
                if (type.getTypeIndex() == index) {
                    return type;
                }
            }
            return TYPE_GRAPH_CELL;
        }

        DriveReportCellType(int typeIndex) {
            this.typeIndex = typeIndex;
        }

        public int getTypeIndex() {
            return typeIndex;
        }

    }

    static class WeeklyStatsViewHolder extends RecyclerView.ViewHolder {
        WeeklyStatsViewHolder(View itemView) {
            super(itemView);
            // ButterKnife.bind fills the @BindView fields, so it must run before the distance
            // label below is read or set.
            ButterKnife.bind(this, itemView);
            // The distance label is set once per holder, from UnitConverter for this context, and
            // not again on each bind.
            totalDistanceLabelText.setText(UnitConverter.totalDistanceLabel(totalDistanceLabelText.getContext()));
        }

        @BindView(R.id.total_drives_tv)
        TextView totalDrivesText;

        @BindView(R.id.total_distance_tv)
        TextView totalDistanceText;

        @BindView(R.id.total_distance_label_tv)
        TextView totalDistanceLabelText;

        @BindView(R.id.top_speed_tv)
        TextView topSpeedText;

        @BindView(R.id.speed_metric_tv)
        TextView speedMetricText;

        /**
         * Animates each figure from its value in oldStats to its value in currentStats; with no
         * oldStats every counter starts from 0. currentStats must be non-null, which
         * onBindViewHolder checks before calling.
         */
        public void bindStats(WeekDriveStats currentStats, WeekDriveStats oldStats) {
            // Sum of the animation length and delay integer resources, passed unchanged to every
            // animateCount call on this card.
            int initialValue = totalDrivesText.getContext().getResources().getInteger(R.integer.drive_report_anim_length)
                    + totalDrivesText.getContext().getResources().getInteger(R.integer.drive_report_anim_delay);

            int oldTotalTrips = 0;
            int oldTopSpeed = 0;
            int oldDistance = 0;
            if (oldStats != null) {
                oldTotalTrips = oldStats.getTotalTrips();
                oldTopSpeed = oldStats.getTopSpeed();
                oldDistance = oldStats.getDistance();
            }

            ConnectivityUtils.animateCount(totalDrivesText, oldTotalTrips, currentStats.getTotalTrips(), initialValue, 0L);

            // A top speed of 0 or less shows the no_top_speed text instead of a counter; such a
            // case skips the animation and ignores oldTopSpeed.
            if (currentStats.getTopSpeed() > 0) {
                ConnectivityUtils.animateCount(topSpeedText, oldTopSpeed, currentStats.getTopSpeed(), initialValue, 0L);
            } else {
                topSpeedText.setText(R.string.no_top_speed);
            }

            ConnectivityUtils.animateCount(totalDistanceText, oldDistance, currentStats.getDistance(), initialValue, 0L);

            speedMetricText.setText(currentStats.getDistanceUnit());
        }
    }

    static class WeeklyEventsViewHolder extends RecyclerView.ViewHolder {
        WeeklyEventsViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        @BindView(R.id.phone_events_tv)
        TextView phoneEventCountText;

        @BindView(R.id.speed_events_tv)
        TextView speedEventCountText;

        @BindView(R.id.brake_events_tv)
        TextView brakeEventCountText;

        @BindView(R.id.accel_events_tv)
        TextView accelEventCountText;

        /**
         * Follows the same pattern as bindStats: four counters animate from oldEvents' counts, or
         * from 0 when oldEvents is null, to currentEvents' counts. All four use one shared value
         * built from the two animation resources.
         */
        public void bindEvents(DriveReportTotals currentEvents, DriveReportTotals oldEvents) {
            int initialValue = phoneEventCountText.getContext().getResources().getInteger(R.integer.drive_report_anim_length)
                    + phoneEventCountText.getContext().getResources().getInteger(R.integer.drive_report_anim_delay);

            int oldPhoneCount = 0;
            int oldSpeedCount = 0;
            int oldBrakeCount = 0;
            int oldAccelCount = 0;

            if (oldEvents != null) {
                oldPhoneCount = oldEvents.getDistractedCount();
                oldSpeedCount = oldEvents.getSpeedingCount();
                oldBrakeCount = oldEvents.getHardBrakingCount();
                oldAccelCount = oldEvents.getRapidAccelerationCount();
            }

            ConnectivityUtils.animateCount(phoneEventCountText, oldPhoneCount, currentEvents.getDistractedCount(), initialValue, 0L);
            ConnectivityUtils.animateCount(speedEventCountText, oldSpeedCount, currentEvents.getSpeedingCount(), initialValue, 0L);
            ConnectivityUtils.animateCount(brakeEventCountText, oldBrakeCount, currentEvents.getHardBrakingCount(), initialValue, 0L);
            ConnectivityUtils.animateCount(accelEventCountText, oldAccelCount, currentEvents.getRapidAccelerationCount(), initialValue, 0L);
        }

    }

    /**
     * Bar-chart card for one event type; the chart is configured once per holder and refilled on
     * each bind.
     */
    static class EventGraphViewHolder extends RecyclerView.ViewHolder {

        EventGraphViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            // Chart settings that don't depend on the data run only here, once per holder, because
            // the holder is reused across binds.
            setupChart();
        }

        @SuppressWarnings("unchecked")
        private void setupChart() {
            XAxis xl = eventChart.getXAxis();
            xl.setPosition(XAxis.XAxisPosition.BOTTOM);
            xl.a(false);
            xl.b(false);
            xl.f(14f);
            xl.e(10f);
            // Maps a bar's x value to a short weekday name for the default locale, offset by 2
            // into the array. Bar 0 reads index 2 and bar 5 reads index 7. Bar 6 would need index
            // 8, which fails the length check against an array of 8, so it reads index 1 and the
            // week wraps round to Sunday.
            xl.setValueFormatter(new IAxisValueFormatter() {
                @Override
                public String getFormattedValue(float value, AxisBase axis) {
                    // Short weekday names start at index 1 (Sunday), so bar 0 is labelled Monday
                    String[] weekdayLabels = new DateFormatSymbols(Locale.getDefault()).getShortWeekdays();
                    // return the weekday label based on the x value
                    return value + 2 < weekdayLabels.length ?
                            weekdayLabels[(int) value + 2] : weekdayLabels[1];
                }
            });

            YAxis leftAxis = eventChart.getAxisLeft();
            leftAxis.a(0, false);
            leftAxis.g(15f);
            leftAxis.a(false);
            leftAxis.b(false);
            leftAxis.c(false);
            leftAxis.b(11f);

            YAxis rightAxis = eventChart.getAxisRight();
            rightAxis.a(0, false);
            rightAxis.g(15f);
            rightAxis.a(false);
            rightAxis.b(false);
            rightAxis.c(false);
            rightAxis.b(11f);

            eventChart.getDescription().d(false);
            eventChart.setDrawGridBackground(false);
            eventChart.setFitBars(true);
            eventChart.getLegend().d(false);
            eventChart.setTouchEnabled(false);
            eventChart.setExtraBottomOffset(10f);
        }

        /**
         * Fills the card for one event type. Colors, the title and the empty-state image come from
         * data.getType(), and the bars come from data.getDailyValues(), one per index. A click
         * opens that type's event list through the view model.
         */
        @SuppressWarnings("unchecked")
        void bindEventGraph(final Activity activity, final DriveReportViewModel viewModel, final DriveEventChartData data) {
            final Context context = eventChart.getContext();
            // The listener is replaced on every bind, so a reused holder opens the list for the
            // type it shows now and not the type from an earlier bind.
            rootLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    viewModel.openEventList(activity, data.getType());
                }
            });

            int colorRes;
            int baseColorRes;
            String description;
            int emptyEventImageResource;
            // Each handled type sets colorRes, description and emptyEventImageResource, and also
            // sets the title text.
            switch (data.getType()) {
                case HARD_BRAKING:
                    colorRes = ConnectivityUtils.getColor(context, R.color.main_watermelon_500);
                    description = activity.getString(R.string.hard_braking);
                    eventTypeText.setText(description);
                    emptyEventImageResource = R.drawable.watermelon_empty_event_circle;
                    break;
                case SPEEDING:
                    colorRes = ConnectivityUtils.getColor(context, R.color.main_mango_500);
                    description = activity.getString(R.string.high_speed);
                    eventTypeText.setText(description);
                    emptyEventImageResource = R.drawable.mango_empty_event_circle;
                    break;
                case RAPID_ACCELERATION:
                    colorRes = ConnectivityUtils.getColor(context, R.color.main_kiwi_500);
                    emptyEventImageResource = R.drawable.kiwi_empty_event_circle;
                    description = activity.getString(R.string.rapid_accel);
                    eventTypeText.setText(description);
                    break;
                case DISTRACTED:
                    colorRes = ConnectivityUtils.getColor(context, R.color.main_kale_500);
                    emptyEventImageResource = R.drawable.kale_empty_event_circle;
                    description = activity.getString(R.string.phone_usage);
                    eventTypeText.setText(description);
                    break;
                default:
                    // If Preconditions.fail returns, this method returns too, before the chart or
                    // the empty state is touched.
                    Preconditions.fail("Unhandled event type. Add new graph type for this");
                    return;
            }
            baseColorRes = ConnectivityUtils.getColor(context, R.color.neutral_400);


            // Holds one color per bar, by index, so colors and entries have the same length. A bar
            // whose value is exactly 0.67f gets the neutral color; any other value, 0 included,
            // gets the type's color. For example, daily values [2, 0.67, 0] color bars 0 and 2 in
            // the type's color and bar 1 neutral.
            int[] graphColors = new int[data.getDailyValues().size()];
            List<BarEntry> graphEntries = new ArrayList<>();
            for (int i = 0; i < data.getDailyValues().size(); i++) {
                Float value = data.getDailyValues().get(i);
                graphEntries.add(new BarEntry(i, value));
                // Entries of getDailyValues must not be null, because both the BarEntry
                // constructor and this comparison unbox value.
                if (value == 0.67f) {
                    graphColors[i] = baseColorRes;
                } else {
                    graphColors[i] = colorRes;
                }
            }

            BarDataSet graphDataSet = new BarDataSet(graphEntries, "");
            graphDataSet.setColors(graphColors);
            graphDataSet.a(ConnectivityUtils.getColor(context, R.color.neutral_000));

            List<IBarDataSet> dataSets = new ArrayList<>();
            dataSets.add(graphDataSet);
            BarData graphData = new BarData(dataSets);
            graphData.a(0.5f);
            graphData.b(ConnectivityUtils.getColor(context, R.color.neutral_900));
            graphData.b(16f);
            // Sets the labels drawn above the bars. The exact value 0.67f gets a blank label, and
            // other values are rounded and capped in text at 10+. For example, 3.4 shows "3", 9.6
            // rounds to 10 and shows "10+", and 0 shows "0".
            graphData.setValueFormatter(new IValueFormatter() {
                @Override
                public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
                    if (value == 0.67f) {
                        return " ";
                    }
                    int roundedValue = Math.round(value);
                    return roundedValue < 10 ? roundedValue + "" : "10+";
                }
            });

            eventChart.setData(graphData);
            eventChart.a(700);

            // Holders are reused, so the else branch hides the empty state again; otherwise a card
            // for a type with events could keep an earlier bind's empty message.
            if (!data.isHasEvents()) {
                emptyImage.setVisibility(View.VISIBLE);
                emptyText.setVisibility(View.VISIBLE);
                // The description is lowercased with the default locale and inserted into the
                // no_s_event_this_week format string.
                emptyText.setText(activity.getString(R.string.no_s_event_this_week, description.toLowerCase()));
                emptyImage.setImageResource(emptyEventImageResource);

                Animation scale = AnimationUtils.loadAnimation(activity, R.anim.scale_in);
                Animation slide = AnimationUtils.loadAnimation(activity, R.anim.slide_and_fade_in);

                emptyImage.setAnimation(scale);
                emptyText.setAnimation(slide);
            } else {
                emptyImage.setVisibility(View.GONE);
                emptyText.setVisibility(View.GONE);
            }
        }

        @BindView(R.id.chevron_iv)
        ImageView chevronView;

        @BindView(R.id.event_type_tv)
        TextView eventTypeText;

        @BindView(R.id.event_chart)
        BarChart eventChart;

        @BindView(R.id.root_layout)
        View rootLayout;

        @BindView(R.id.empty_event_circle_iv)
        ImageView emptyImage;

        @BindView(R.id.empty_event_tv)
        TextView emptyText;

    }

    /**
     * These hold the latest emissions from getReports and getSummaries. Each is null until its
     * first emission arrives, and its card stays unbound until then.
     */
    private WeekDriveStats weeklyStats;
    private DriveReportTotals weeklyEvents;

    /**
     * Latest chart data per graph card, keyed by the same cell type that fromIndex returns for the
     * card's position. It is written only by the four graph handlers.
     */
    private HashMap<DriveReportCellType, DriveEventChartData> graphsByType;

    private Activity activity;
    /**
     * Set by bindViewModel before any subscription, so any chart data in graphsByType means it is
     * already set when a graph card's click listener is built.
     */
    private DriveReportViewModel viewModel;

    /**
     * The initial capacity follows the number of DriveEventType values; the map only ever holds
     * the four graph cell keys.
     */
    DriveReportAdapter(Activity activity) {
        this.activity = activity;

        graphsByType = new HashMap<>(DriveEventType.values().length);
        previousEvents = null;
        previousStats = null;
    }

    /**
     * viewType is a type index from getItemViewType. Indices 0 and 1 get their own layouts, and
     * every other index, 2 to 5 for the graphs, gets the graph card.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        LayoutInflater inflater = LayoutInflater.from(activity);
        switch (DriveReportCellType.fromIndex(viewType)) {
            case TYPE_WEEKLY_DRIVE_STATS_CELL:
                viewHolder = new WeeklyStatsViewHolder(inflater.inflate(R.layout.weekly_stats_card, parent, false));
                break;
            case TYPE_WEEKLY_EVENTS_CELL:
                viewHolder = new WeeklyEventsViewHolder(inflater.inflate(R.layout.weekly_events_card, parent, false));
                break;
            default:
                viewHolder = new EventGraphViewHolder(inflater.inflate(R.layout.drive_event_graph_card, parent, false));
                break;

        }
        return viewHolder;
    }

    /**
     * The casts below rely on position and view type being the same number, so they match the
     * holder made in onCreateViewHolder for that view type. A card whose data hasn't arrived is
     * left as inflated.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        switch (DriveReportCellType.fromIndex(position)) {
            case TYPE_WEEKLY_DRIVE_STATS_CELL:
                if (weeklyStats != null) {
                    WeeklyStatsViewHolder statsViewHolder = (WeeklyStatsViewHolder) holder;
                    statsViewHolder.bindStats(weeklyStats, previousStats);
                    // Recording what was just shown makes the next bind of this card animate from
                    // these values to the new ones.
                    previousStats = weeklyStats;
                }
                break;
            case TYPE_WEEKLY_EVENTS_CELL:
                if (weeklyEvents != null) {
                    WeeklyEventsViewHolder eventsViewHolder = (WeeklyEventsViewHolder) holder;
                    eventsViewHolder.bindEvents(weeklyEvents, previousEvents);
                    // Same for the events card: the counts just shown become the next animation's
                    // start.
                    previousEvents = weeklyEvents;
                }
                break;
            default:
                // For positions 2 to 5 this is the same key the graph handlers put under; for
                // example, position 3 gives TYPE_SPEED_GRAPH_CELL.
                DriveEventChartData driveEventChartData = graphsByType.get(DriveReportCellType.fromIndex(position));
                if (driveEventChartData != null) {
                    EventGraphViewHolder graphViewHolder = (EventGraphViewHolder) holder;
                    graphViewHolder.bindEventGraph(activity, viewModel, driveEventChartData);
                }
                break;
        }
    }

    @Override
    public int getItemCount() {
        // Always 6: the report has a fixed set of cards, whether or not their data has arrived.
        return DriveReportCellType.NUM_CELL_TYPES.getTypeIndex();
    }

    @Override
    public int getItemViewType(int position) {
        // Positions 0 to 5 map to themselves; for example, position 2 resolves to
        // TYPE_PHONE_GRAPH_CELL and returns 2.
        DriveReportCellType type = DriveReportCellType.fromIndex(position);
        return type.getTypeIndex();
    }

    /**
     * The values each counter card showed at its last bind, used as animation start points; null
     * means every counter starts from 0.
     */
    private DriveReportTotals previousEvents;
    private WeekDriveStats previousStats;

    /**
     * Subscribes to the view model's streams and adds each subscription to disposables, so
     * disposing it stops all updates to this adapter. Results move to the main thread before they
     * touch adapter state or call notifyItemChanged. Calling this again adds another full set of
     * subscriptions.
     */
    void bindViewModel(DriveReportViewModel viewModel, CompositeDisposable disposables) {
        this.viewModel = viewModel;
        disposables.add(viewModel.getReports()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<WeekDriveStats>() {
                    @Override
                    public void accept(WeekDriveStats weekDriveStats) throws Exception {
                        handleWeeklyStats(weekDriveStats);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // ignore the error
                    }
                })
        );

        disposables.add(viewModel.getSummaries()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<DriveReportTotals>() {
                    @Override
                    public void accept(DriveReportTotals driveReportTotals) throws Exception {
                        handleWeeklyEvents(driveReportTotals);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // ignore
                    }
                })
        );

        // getEventItems is subscribed four times, once per filter, so each stream routes one
        // DriveEventType to its own graph handler. An item of any other type passes none of the
        // four filters and is dropped.
        disposables.add(viewModel.getEventItems()
                .filter(new Predicate<DriveEventChartData>() {
                    @Override
                    public boolean test(DriveEventChartData driveEventChartData) throws Exception {
                        return driveEventChartData.getType() == DriveEventType.DISTRACTED;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<DriveEventChartData>() {
                    @Override
                    public void accept(DriveEventChartData driveEventChartData) throws Exception {
                        handlePhoneGraph(driveEventChartData);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // ignore the error
                    }
                })
        );

        disposables.add(viewModel.getEventItems()
                .filter(new Predicate<DriveEventChartData>() {
                    @Override
                    public boolean test(DriveEventChartData driveEventChartData) throws Exception {
                        return driveEventChartData.getType() == DriveEventType.SPEEDING;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<DriveEventChartData>() {
                    @Override
                    public void accept(DriveEventChartData driveEventChartData) throws Exception {
                        handleSpeedGraph(driveEventChartData);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // ignore the error
                    }
                })
        );

        disposables.add(viewModel.getEventItems()
                .filter(new Predicate<DriveEventChartData>() {
                    @Override
                    public boolean test(DriveEventChartData driveEventChartData) throws Exception {
                        return driveEventChartData.getType() == DriveEventType.HARD_BRAKING;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<DriveEventChartData>() {
                    @Override
                    public void accept(DriveEventChartData driveEventChartData) throws Exception {
                        handleBrakeGraph(driveEventChartData);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // ignore the error
                    }
                })
        );

        disposables.add(viewModel.getEventItems()
                .filter(new Predicate<DriveEventChartData>() {
                    @Override
                    public boolean test(DriveEventChartData driveEventChartData) throws Exception {
                        return driveEventChartData.getType() == DriveEventType.RAPID_ACCELERATION;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<DriveEventChartData>() {
                    @Override
                    public void accept(DriveEventChartData driveEventChartData) throws Exception {
                        handleAccelGraph(driveEventChartData);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // ignore the error
                    }
                })
        );
    }

    /**
     * A new emission replaces the stored chart for its type and refreshes only that position, for
     * example index 5 for acceleration.
     */
    private void handleAccelGraph(DriveEventChartData driveEventChartData) {
        graphsByType.put(DriveReportCellType.TYPE_ACCEL_GRAPH_CELL, driveEventChartData);
        notifyItemChanged(DriveReportCellType.TYPE_ACCEL_GRAPH_CELL.typeIndex);
    }

    private void handleBrakeGraph(DriveEventChartData driveEventChartData) {
        graphsByType.put(DriveReportCellType.TYPE_BRAKE_GRAPH_CELL, driveEventChartData);
        notifyItemChanged(DriveReportCellType.TYPE_BRAKE_GRAPH_CELL.typeIndex);
    }

    private void handleSpeedGraph(DriveEventChartData driveEventChartData) {
        graphsByType.put(DriveReportCellType.TYPE_SPEED_GRAPH_CELL, driveEventChartData);
        notifyItemChanged(DriveReportCellType.TYPE_SPEED_GRAPH_CELL.typeIndex);
    }

    /**
     * Stored under TYPE_PHONE_GRAPH_CELL rather than TYPE_GRAPH_CELL, because fromIndex(2) skips
     * TYPE_GRAPH_CELL and onBindViewHolder looks the entry up with that result.
     */
    private void handlePhoneGraph(DriveEventChartData driveEventChartData) {
        graphsByType.put(DriveReportCellType.TYPE_PHONE_GRAPH_CELL, driveEventChartData);
        notifyItemChanged(DriveReportCellType.TYPE_PHONE_GRAPH_CELL.typeIndex);
    }

    /**
     * Leaves previousEvents alone; only handleWeeklyStats resets it.
     */
    private void handleWeeklyEvents(DriveReportTotals driveReportTotals) {
        weeklyEvents = driveReportTotals;
        notifyItemChanged(DriveReportCellType.TYPE_WEEKLY_EVENTS_CELL.getTypeIndex());
    }

    /**
     * The stats stream also decides the reset of both counter baselines below, and a week with a
     * positive trip count keeps them.
     */
    private void handleWeeklyStats(WeekDriveStats weekDriveStats) {
        weeklyStats = weekDriveStats;
        notifyItemChanged(DriveReportCellType.TYPE_WEEKLY_DRIVE_STATS_CELL.getTypeIndex());
        if (weeklyStats.getTotalTrips() <= 0) {
            // Next time we see stats, the counters start from zero again
            previousEvents = null;
            previousStats = null;
        }
    }
}
