/*
 * Draws one card per driving event type for the week: a title, a bar chart of daily counts, and an
 * empty-state message when no positive counts exist. StatsListPresenter builds one cell per weekly
 * event stats model and subscribes to each cell's getEventTypeObservable. Binding hands the cell's
 * subject and model to a recycled view holder. The holder's click listener emits the event type
 * only when the bound week has a positive total. Chart axes are set up once per holder, while
 * data, colors and texts are rebuilt on every bind.
 */
package com.miritec.koko.pillar_child.profile_detail.driver_report.stats_list;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.utils.ViewPortHandler;
import com.miritec.koko.R;
import com.miritec.koko.base_list.model.AbstractListItemWithModel;
import com.miritec.koko.base_list.model.ListItem;
import com.miritec.koko.base_list.model.ListItemWrapper;
import com.miritec.koko.pillar_child.profile_detail.driver_report.view_models.WeeklyEventStatsViewModel;
import com.miritec.utils360.error_handling.Preconditions;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.viewholders.FlexibleViewHolder;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import lombok.NonNull;

public class StatsListCell extends AbstractListItemWithModel {

    private static final String TAG = StatsListCell.class.getSimpleName();

    ListItem.ItemKey identifier;
    WeeklyEventStatsViewModel viewModel;
    /**
     * One subject per cell, handed to whichever holder binds the cell, so a tap reports through
     * the cell whose data is on screen.
     */
    private PublishSubject<WeeklyEventStatsViewModel.EventType> eventTypeSubject;

    public StatsListCell(@NonNull ListItemWrapper<StatsListWeeklyHeader> header, WeeklyEventStatsViewModel model) {
        super(header.getItem());
        setSelectable(true);
        // For a plain StatsListWeeklyHeader the identifier part is null, so cells under it are
        // told apart only by event type.
        identifier = new ListItem.ItemKey(model.getEventType().toString(), header.getItem().getKey().getIdentifier());
        viewModel = model;
        eventTypeSubject = PublishSubject.create();
    }

    public Observable<WeeklyEventStatsViewModel.EventType> getEventTypeObservable() {
        return eventTypeSubject;
    }

    @Override
    public ListItem.ItemKey getKey() {
        return identifier;
    }

    @Override
    public boolean equals(Object object) {
        // instanceof lets subclasses compare equal, and hashCode below uses the same key, so equal
        // cells hash alike.
        if (!(object instanceof StatsListCell)) {
            return false;
        }
        StatsListCell listCell = (StatsListCell) object;
        return identifier.equals(listCell.getKey());
    }

    @Override
    public int hashCode() {
        return identifier != null ? identifier.hashCode() : 0;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.weekly_drive_event_stats_card;
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(View view, FlexibleAdapter adapter) {
        return newViewHolder(view, adapter);
    }

    public StatsListCellViewHolder newViewHolder(View view, FlexibleAdapter adapter) {
        return new StatsListCellViewHolder(view, adapter);
    }

    @Override
    public void bindViewHolder(FlexibleAdapter adapter, RecyclerView.ViewHolder holder, int position, List subItems) {
        bindViewHolder(adapter, (StatsListCellViewHolder) holder, position, subItems);
    }

    public void bindViewHolder(FlexibleAdapter adapter, StatsListCellViewHolder holder, int position, List subItems) {
        // Set on every bind because holders are recycled across cells; without it a tap would go
        // to an earlier cell's subject.
        holder.eventTypeSubject = eventTypeSubject;
        holder.bind(viewModel);
    }

    public class StatsListCellViewHolder extends FlexibleViewHolder {

        private int highRiskCount;
        // The subject of the cell last bound to this holder, which may not be the cell that made it.
        private PublishSubject<WeeklyEventStatsViewModel.EventType> eventTypeSubject;

        @BindView(R.id.event_type_tv) TextView eventType;
        @BindView(R.id.event_chart) BarChart eventChart;
        @BindView(R.id.root_layout) View rootLayout;
        @BindView(R.id.empty_event_circle_iv) ImageView emptyImage;
        @BindView(R.id.empty_event_tv) TextView emptyText;

        public StatsListCellViewHolder(View view, FlexibleAdapter adapter) {
            super(view, adapter);
            ButterKnife.bind(this, view);
            // Axis setup runs once when the holder is created, not on each bind, since it reads
            // nothing from the model.
            setupChart();
        }

        private void setupChart() {
            XAxis xAxis = eventChart.getXAxis();
            xAxis.a(XAxis.XAxisPosition.BOTTOM);
            xAxis.a(false);
            xAxis.b(false);
            xAxis.f(14f);
            xAxis.e(10f);
            // Turns bar x positions into short weekday names for the default locale.
            // getShortWeekdays puts Sunday at index 1 through Saturday at 7 in an array of length
            // 8, so x 0 maps to index 2 (Monday) and x 5 to index 7 (Saturday). For x 6, 2 + 6 = 8
            // is not below 8, so it falls back to index 1, Sunday.
            xAxis.a(new IAxisValueFormatter() {
                @Override
                public String getFormattedValue(float value, com.github.mikephil.charting.components.AxisBase axis) {
                    DateFormatSymbols dfs = new DateFormatSymbols(Locale.getDefault());
                    String[] weeksDays = dfs.getShortWeekdays();
                    if (2 + value < weeksDays.length) {
                        return weeksDays[((int) value) + 2];
                    } else {
                        return weeksDays[1];
                    }
                }
            });

            YAxis axisLeft = eventChart.getAxisLeft();
            axisLeft.a(0, false);
            axisLeft.g(15f);
            axisLeft.a(false);
            axisLeft.b(false);
            axisLeft.c(false);
            axisLeft.b(11f);

            YAxis axisRight = eventChart.getAxisRight();
            axisRight.a(0, false);
            axisRight.g(15f);
            axisRight.a(false);
            axisRight.b(false);
            axisRight.c(false);
            axisRight.b(11f);

            eventChart.getDescription().d(false);
            eventChart.setDrawGridBackground(false);
            eventChart.setFitBars(true);
            eventChart.getLegend().d(false);
            // Touch is off on the chart itself; taps are handled by the root layout listener set
            // in bind.
            eventChart.setTouchEnabled(false);
            eventChart.setExtraBottomOffset(10);
        }

        public void bind(WeeklyEventStatsViewModel viewModel) {

            // A new listener on each bind captures this viewModel. highRiskCount and
            // eventTypeSubject are read from the holder at tap time, so both reflect the latest
            // bind.
            rootLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    if (highRiskCount == 0) {
                        // No high risk events of this type, so there are no details to show
                        return;
                    }
                    eventTypeSubject.onNext(viewModel.getEventType());
                }
            });

            // type, eventColor and iconId start as fallbacks, and each of the four named event
            // types overwrites all three.
            String type = "";

            int eventColor = R.color.neutral_300;
            int iconId = R.drawable.ic_ask;
            switch (viewModel.getEventType()) {
                case DISTRACTED:
                    eventColor = R.color.blue_500;
                    iconId = R.drawable.ic_stars_blue;
                    type = eventChart.getResources().getString(R.string.phone_usage);
                    break;
                case SPEEDING:
                    eventColor = R.color.gold_500;
                    iconId = R.drawable.ic_stars_gold;
                    type = eventChart.getResources().getString(R.string.high_speed);
                    break;
                case HARD_BRAKING:
                    eventColor = R.color.pink_500;
                    iconId = R.drawable.ic_stars_pink;
                    type = eventChart.getResources().getString(R.string.hard_braking);
                    break;
                case RAPID_ACCELERATION:
                    eventColor = R.color.berry_500;
                    iconId = R.drawable.ic_stars_grape;
                    type = eventChart.getResources().getString(R.string.rapid_accel);
                    break;
                default:
                    Preconditions.fail("Unknown event type, unable to draw graph");
            }
            eventType.setText(type.toUpperCase());

            // Sized to the map so colors[pos] matches the bar at x = pos; bars follow the map's
            // own iteration order.
            int[] colors = new int[viewModel.getDayEventCount().size()];
            List<BarEntry> entries = new ArrayList<>();

            int pos = 0;
            // Reset before summing, since the holder may still carry the total of a cell it showed
            // earlier.
            highRiskCount = 0;

            for (Map.Entry<Integer, Integer> eventCount : viewModel.getDayEventCount().entrySet()) {
                float eventCountVal;
                // Raw counts become bar heights: -1 becomes a 0.67 stub, anything above 9 is
                // capped at 10, and the rest is drawn as is. Counts -1, 0, 3 and 12 give heights
                // 0.67, 0, 3 and 10.
                if (eventCount.getValue() == -1) {
                    eventCountVal = 0.67f;
                } else if (eventCount.getValue() > 9) {
                    eventCountVal = 10;
                } else {
                    eventCountVal = eventCount.getValue();
                }
                entries.add(new BarEntry(pos, eventCountVal));

                // The total uses raw counts with negatives as 0 and no cap, so the example above
                // sums to 15, not 13.
                int eventVal = eventCount.getValue() > 0 ? eventCount.getValue() : 0;
                highRiskCount += eventVal;
                // Exact float comparison holds because 0.67f only ever comes from the same literal
                // and real counts are whole numbers. Stub bars get the neutral color, and all
                // others get the event color.
                colors[pos] = eventCountVal == 0.67f ? getColor(R.color.neutral_300) : getColor(eventColor);
                pos++;
            }

            BarDataSet set = new BarDataSet(entries, "");
            set.a(colors);
            set.a(getColor(R.color.neutral_000));


            ArrayList<com.github.mikephil.charting.interfaces.datasets.IBarDataSet> dataSets = new ArrayList<>();
            dataSets.add(set);

            com.github.mikephil.charting.data.BarData data = new com.github.mikephil.charting.data.BarData(dataSets);
            data.a(0.50f);
            data.b(getColor(eventColor));
            data.b(16f);

            data.a(new IValueFormatter() {
                @Override
                public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
                    // Stub bars get a blank label; other values are rounded, so 3 shows as 3 while
                    // the capped 10 shows the ten_plus string, as does a true count of 10.
                    if (value == 0.67f) {
                        return " ";
                    } else {
                        int val = Math.round(value);
                        return val < 10 ? val + "" : eventChart.getResources().getString(R.string.ten_plus);
                    }
                }
            });

            eventChart.setData(data);
            eventChart.a(700);

            // The empty state depends on the positive total, so a week of only -1 and 0 values
            // shows the message and the event type's icon.
            if (highRiskCount > 0) {
                emptyImage.setVisibility(View.GONE);
                emptyText.setVisibility(View.GONE);
            } else {
                emptyImage.setVisibility(View.VISIBLE);
                emptyText.setVisibility(View.VISIBLE);
                emptyText.setText(eventChart.getResources().getString(R.string.no_s_event_this_week, type.toLowerCase()));
                emptyImage.setImageResource(iconId);
            }
        }

        /**
         * Turns a color resource id into a color value through the root layout's context.
         * eventColor holds an id, so it passes through here before use.
         */
        private int getColor(int color) {
            return androidx.core.content.ContextCompat.getColor(rootLayout.getContext(), color);
        }
    }
}
