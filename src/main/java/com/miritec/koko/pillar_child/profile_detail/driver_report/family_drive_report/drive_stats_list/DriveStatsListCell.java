/*
 * Provides one list row per driving event type in a weekly family drive report, drawing that
 * week's day counts as a bar chart. The cell owns its view model and two click subjects. On each
 * bind it hands the subjects to whatever holder the adapter supplies, and the holder renders the
 * model. A flag fixed at construction picks either a non-v2 card with an empty-state message or an
 * expandable v2 card with a total, an info link and a details button; the layout and the holder
 * type both follow that flag. Listeners subscribe through the two observables to learn which event
 * type or info topic was tapped.
 */
package com.miritec.koko.pillar_child.profile_detail.driver_report.family_drive_report.drive_stats_list;

import android.graphics.Typeface;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.ColorRes;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.utils.ViewPortHandler;
import com.miritec.koko.R;
import com.miritec.koko.base_list.model.AbstractListItemWithModel;
import com.miritec.koko.base_list.model.ListItem;
import com.miritec.koko.base_list.model.ListItemWrapper;
import com.miritec.koko.pillar_child.profile_detail.driver_report.view_models.WeeklyEventStatsViewModel;
import com.miritec.koko.utilities.ColoredXAxisRenderer;
import com.miritec.koko.utilities.PhoneUtils;
import com.miritec.koko.utilities.RoundedBarChartRenderer;
import com.miritec.kokocore.utils.AnalyticsTracker;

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

import com.miritec.utils360.error_handling.Preconditions;

public class DriveStatsListCell extends AbstractListItemWithModel<DriveStatsListCell.DriveStatsViewHolder, DriveStatsListWeeklyHeader> {
    /**
     * Shared by every v2 holder for both the weekday labels and the bar value labels; the non-v2
     * card never sets a typeface.
     */
    private static final Typeface BOLD_TYPEFACE = Typeface.create("sans-serif-medium", Typeface.NORMAL);

    /**
     * One subject per cell, exposed through eventTypeClicks. The non-v2 card emits into it on a
     * row tap, the v2 card on the details button or the chart background.
     */
    private PublishSubject<WeeklyEventStatsViewModel.EventType> eventTypeSubject;
    /**
     * Receives the info topic when the v2 card's info text is tapped; the non-v2 card never emits
     * here.
     */
    private PublishSubject<DriveStatsListInteractor.MoreInfoEvent> moreInfoSubject;

    private ListItem.ItemKey cellId;
    private WeeklyEventStatsViewModel viewModel;
    /**
     * Read by both getLayoutRes and createViewHolder, so a cell always gets the holder whose bound
     * ids belong to its own layout.
     */
    private boolean isV2;
    private final AnalyticsTracker tracker;


    public DriveStatsListCell(@NonNull ListItemWrapper<DriveStatsListWeeklyHeader> header,
                              WeeklyEventStatsViewModel viewModel,
                              boolean isV2, AnalyticsTracker tracker) {
        super(header.getItem());
        this.setSelectable(true);
        this.isV2 = isV2;
        // Joins the event type's name with the week header's identifier. The event rows under one
        // week therefore differ from each other, and the same type in two weeks differs too.
        // equals and hashCode rely only on this key.
        cellId = new ListItem.ItemKey(viewModel.getEventType().toString(), header.getItem().getKey().getIdentifier());
        this.viewModel = viewModel;
        // Created once per cell and kept for its lifetime, so a subscription made before any bind
        // still receives later clicks.
        eventTypeSubject = PublishSubject.create();
        moreInfoSubject = PublishSubject.create();

        this.tracker = tracker;
    }

    @Override
    public int getLayoutRes() {
        return isV2 ?
                R.layout.family_drive_event_stats_v2_card :
                R.layout.family_drive_event_stats_card;
    }

    @Override
    public DriveStatsViewHolder createViewHolder(View view, FlexibleAdapter adapter) {

        return isV2 ?
                new DriveStatsListCellV2ViewHolder(view, adapter) :
                new DriveStatsListCellViewHolder(view, adapter);
    }

    @Override
    public void bindViewHolder(FlexibleAdapter adapter, DriveStatsViewHolder holder, int position, List payloads) {
        // Reassigned on every bind so that a recycled holder emits into the streams of the cell it
        // now shows.
        holder.eventTypeSubject = eventTypeSubject;
        holder.moreInfoSubject = moreInfoSubject;
        holder.bind(viewModel);
    }

    @Override
    public ListItem.ItemKey getKey() {
        return cellId;
    }

    /**
     * Returns the subject typed as Observable, so callers get only the subscribing side; values
     * come from the holders' click handlers.
     */
    public Observable<WeeklyEventStatsViewModel.EventType> eventTypeClicks() {
        return eventTypeSubject;
    }

    public Observable<DriveStatsListInteractor.MoreInfoEvent> moreInfoClicks() {
        return moreInfoSubject;
    }

    @Override
    public boolean equals(Object o) {
        // Matches only this exact class, not subclasses, and then compares keys alone. Two cells
        // for the same week and event type are equal even if their view models differ.
        if (o == null || o.getClass() != DriveStatsListCell.class) {
            return false;
        } else {
            DriveStatsListCell other = (DriveStatsListCell) o;
            return cellId.equals(other.getKey());
        }
    }

    @Override
    public int hashCode() {
        return cellId != null ? cellId.hashCode() : 0;
    }

    /**
     * Common base that lets the cell bind either card variant through one type; each subclass
     * renders the model in bind.
     */
    abstract class DriveStatsViewHolder extends FlexibleViewHolder {
        // The subjects of the cell last bound to this holder, which may not be the cell that made it.
        PublishSubject<WeeklyEventStatsViewModel.EventType> eventTypeSubject;
        PublishSubject<DriveStatsListInteractor.MoreInfoEvent> moreInfoSubject;

        public DriveStatsViewHolder(View view, FlexibleAdapter adapter) {
            super(view, adapter);
        }

        abstract void bind(WeeklyEventStatsViewModel viewModel);
    }

    public class DriveStatsListCellViewHolder extends DriveStatsViewHolder {
        @BindView(R.id.event_type_tv) TextView eventType;
        @BindView(R.id.event_chart) BarChart eventChart;
        @BindView(R.id.root_layout) View rootLayout;
        @BindView(R.id.empty_event_circle_iv) ImageView emptyImage;
        @BindView(R.id.empty_event_tv) TextView emptyText;
        /**
         * Sum of the positive day counts from the latest bind; zero selects the empty state.
         */
        private int totalEvents;

        public DriveStatsListCellViewHolder(View view, FlexibleAdapter adapter) {
            super(view, adapter);
            ButterKnife.bind(this, view);

            // Chart settings that don't depend on the data are applied once, because the holder is
            // reused across binds.
            configureChart();
        }

        private void configureChart() {
            XAxis xAxis = eventChart.getXAxis();
            xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
            xAxis.a(false);
            xAxis.b(false);

            xAxis.f(14f);
            xAxis.e(10f);
            xAxis.setValueFormatter((value, axis) -> formatWeekday(value, axis));

            YAxis leftAxis = eventChart.getAxisLeft();
            leftAxis.setLabelCount(0, false);
            leftAxis.g(15f);
            leftAxis.a(false);
            leftAxis.b(false);
            leftAxis.c(false);
            leftAxis.b(11f);
            leftAxis.a(0f);

            YAxis rightAxis = eventChart.getAxisRight();
            rightAxis.setLabelCount(0, false);
            rightAxis.g(15f);
            rightAxis.a(false);
            rightAxis.b(false);
            rightAxis.c(false);
            rightAxis.b(11f);
            rightAxis.a(0f);

            Description description = eventChart.getDescription();
            description.d(false);

            eventChart.setDrawGridBackground(false);
            eventChart.setFitBars(true);

            Legend legend = eventChart.getLegend();
            legend.d(false);

            eventChart.setTouchEnabled(false);

            eventChart.setExtraBottomOffset(10f);
        }

        /**
         * Maps a bar's x position to a short weekday name in the default locale, where
         * getShortWeekdays uses 1 for Sunday through 7 for Saturday. Position 0 gives index 2,
         * Monday, and position 5 gives 7, Saturday. Position 6 gives 8, which is not below the
         * array length of 8, so it falls back to index 1, Sunday. The bars thus read Monday to
         * Sunday.
         */
        private String formatWeekday(float value, AxisBase axis) {
            DateFormatSymbols symbols = new DateFormatSymbols(Locale.getDefault());
            String[] weekdays = symbols.getShortWeekdays();

            return (value + 2 < weekdays.length) ? weekdays[(int) value + 2] : weekdays[1];
        }

        @Override
        public void bind(final WeeklyEventStatsViewModel viewModel) {
            // The lambda captures this bind's view model, so a reused holder reports the type it
            // now shows.
            rootLayout.setOnClickListener(v -> onRowClicked(viewModel, v));

            // These values stay in use only when the switch reaches its default: neutral_300, the
            // ic_ask drawable and an empty name.
            int colorId = R.color.neutral_300;
            int resId = R.drawable.ic_ask;
            String eventName = "";

            switch (viewModel.getEventType()) {
                case DISTRACTED: {
                    colorId = R.color.blue_500;
                    eventName = eventChart.getResources().getString(R.string.phone_usage);
                    resId = R.drawable.ic_stars_blue;
                    break;
                }
                case SPEEDING: {
                    colorId = R.color.gold_500;
                    eventName = eventChart.getResources().getString(R.string.high_speed);
                    resId = R.drawable.ic_stars_gold;
                    break;
                }
                case HARD_BRAKING: {
                    colorId = R.color.pink_500;
                    eventName = eventChart.getResources().getString(R.string.hard_braking);
                    resId = R.drawable.ic_stars_pink;
                    break;
                }
                case RAPID_ACCELERATION: {
                    colorId = R.color.berry_500;
                    eventName = eventChart.getResources().getString(R.string.rapid_accel);
                    resId = R.drawable.ic_stars_grape;
                    break;
                }
                default:
                    Preconditions.fail("Unknown event type, unable to draw graph");

                    break;
            }

            // The header shows the name in upper case, while the empty message below uses it in
            // lower case.
            eventType.setText(eventName.toUpperCase());

            // Calculate event data
            int day = 0;
            int index = 0;
            // Sized to the map and filled in step with entries, so bar i gets colors[i].
            int[] colors = new int[viewModel.getDayEventCount().size()];
            List<BarEntry> entries = new ArrayList<>();
            totalEvents = 0;

            // Bars take x positions from a running counter in the map's iteration order, not from
            // the map's keys, so that order is the order shown from Monday on.
            for (Map.Entry<Integer, Integer> entry : viewModel.getDayEventCount().entrySet()) {
                // A count of -1 is drawn as a short grey placeholder bar, counts above 9 are capped
                float value;
                if (entry.getValue() == -1) {
                    value = 0.8f;
                } else if (entry.getValue() > 9) {
                    value = 10f;
                } else {
                    value = entry.getValue();
                }
                entries.add(new BarEntry(day, value));

                // The total uses the raw counts, so it is not capped: counts of -1, 3 and 12 draw
                // bars of 0.8, 3 and 10 but add up to 15.
                totalEvents += entry.getValue() > 0 ? entry.getValue() : 0;

                // Placeholders are recognised by their value of 0.8, so only they turn grey; every
                // real count, zero included, takes the event color.
                colors[index] = value == 0.8f ? getColor(R.color.neutral_300) : getColor(colorId);

                day++;
                index++;
            }

            BarDataSet dataSet = new BarDataSet(entries, "");
            dataSet.setColors(colors);
            dataSet.a(getColor(R.color.neutral_000));

            ArrayList<IBarDataSet> dataSets = new ArrayList<>();
            dataSets.add(dataSet);

            BarData data = new BarData(dataSets);
            data.a(0.5f);
            data.b(getColor(colorId));
            data.b(16f);
            data.setValueFormatter((value, entry, dataSetIndex, viewPortHandler) -> formatValueLabel(value, entry, dataSetIndex, viewPortHandler));

            eventChart.setData(data);

            eventChart.a(700);

            // Both views are set either way, so a reused holder drops an empty state left by an
            // earlier cell. The lowercased event name is the format argument of the message.
            if (totalEvents > 0) {
                emptyImage.setVisibility(View.GONE);
                emptyText.setVisibility(View.GONE);
            } else {
                emptyImage.setVisibility(View.VISIBLE);
                emptyText.setVisibility(View.VISIBLE);

                emptyText.setText(eventChart.getResources().getString(R.string.no_s_event_this_week,
                        eventName.toLowerCase()));

                emptyImage.setImageResource(resId);
            }
        }

        private void onRowClicked(final WeeklyEventStatsViewModel viewModel, View v) {
            eventTypeSubject.onNext(viewModel.getEventType());
        }

        /**
         * Turns a bar's value into its label. The 0.8 placeholder gets a single space, so no
         * number shows; 3 becomes "3"; the capped 10 rounds to 10 and shows the ten_plus string.
         */
        private String formatValueLabel(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
            if (value == 0.8f) {
                return " ";
            }

            int roundedValue = Math.round(value);
            if (roundedValue < 10) {
                return roundedValue + "";
            } else {
                return eventChart.getResources().getString(R.string.ten_plus);
            }
        }

        /**
         * Resolves a color resource through the row's context.
         */
        private int getColor(@ColorRes int id) {
            return androidx.core.content.ContextCompat.getColor(rootLayout.getContext(), id);
        }
    }

    public class DriveStatsListCellV2ViewHolder extends DriveStatsViewHolder {
        @BindView(R.id.arrow_image_view) ImageView arrowImageView;
        @BindView(R.id.expanded_layout) ConstraintLayout expandedLayout;
        @BindView(R.id.event_type_tv) TextView eventType;
        @BindView(R.id.stats_number_text) TextView statsNumberText;
        @BindView(R.id.more_info_text_view) TextView moreInfoText;
        @BindView(R.id.event_chart) BarChart eventChart;
        @BindView(R.id.details_button) Button detailsButton;
        @BindView(R.id.root_layout) View rootLayout;
        @BindView(R.id.stats_top_line_layout) ConstraintLayout statsTopLineLayout;
        @BindView(R.id.chart_bg_layout) View chartBgLayout;

        /**
         * Built once per holder and reused, one per direction, so each toggle only sets a new
         * target position.
         */
        private RecyclerView.SmoothScroller expandScroller;
        private RecyclerView.SmoothScroller collapseScroller;
        private int totalEvents;
        /**
         * Kept so toggleExpanded, which receives only the tapped view, can tell which event type
         * to log.
         */
        private WeeklyEventStatsViewModel boundViewModel;

        private RoundedBarChartRenderer chartRenderer;
        private ColoredXAxisRenderer xAxisRenderer;


        public DriveStatsListCellV2ViewHolder(View view, FlexibleAdapter adapter) {
            super(view, adapter);
            ButterKnife.bind(this, view);

            // Reused for every expand. The overridden getVerticalSnapPreference() returns SNAP_TO_START, so the row's top
            // aligns with the list's top.
            expandScroller = new LinearSmoothScroller(view.getContext()) {
                @Override
                protected int getVerticalSnapPreference() {
                    return SNAP_TO_START;
                }

                // Returns milliseconds per pixel scaled by density: at 425 dpi this is 85 / 425 =
                // 0.2 ms, so a 1000 px scroll takes about 200 ms.
                @Override
                protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                    return 85f / displayMetrics.densityDpi;
                }
            };

            // Collapsing uses SNAP_TO_END, bringing the shrunken row's bottom to the list's
            // bottom, at the same speed as expanding.
            collapseScroller = new LinearSmoothScroller(view.getContext()) {
                @Override
                protected int getVerticalSnapPreference() {
                    return SNAP_TO_END;
                }

                @Override
                protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                    return 85f / displayMetrics.densityDpi;
                }
            };

            configureChart();
        }

        private void configureChart() {
            XAxis xAxis = eventChart.getXAxis();
            xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
            xAxis.a(false);
            xAxis.b(false);

            xAxis.f(14f);
            xAxis.e(24f);

            // Unlike on the non-v2 card, the weekday labels use the bold face.
            xAxis.setTypeface(BOLD_TYPEFACE);
            xAxis.setValueFormatter((value, axis) -> formatWeekday(value, axis));

            YAxis leftAxis = eventChart.getAxisLeft();
            leftAxis.setLabelCount(0, false);
            leftAxis.g(15f);
            leftAxis.a(false);
            leftAxis.b(false);
            leftAxis.c(false);
            leftAxis.b(11f);
            leftAxis.a(0f);

            YAxis rightAxis = eventChart.getAxisRight();
            rightAxis.setLabelCount(0, false);
            rightAxis.g(15f);
            rightAxis.a(false);
            rightAxis.b(false);
            rightAxis.c(false);
            rightAxis.b(11f);
            rightAxis.a(0f);

            Description description = eventChart.getDescription();
            description.d(false);

            eventChart.setDrawGridBackground(false);
            eventChart.setFitBars(true);

            Legend legend = eventChart.getLegend();
            legend.d(false);

            eventChart.setTouchEnabled(false);

            eventChart.setExtraBottomOffset(10f);

            // The two custom renderers replace the chart's defaults once; bind later passes them
            // each day's colors through these fields.
            chartRenderer = new RoundedBarChartRenderer(eventChart, eventChart.getAnimator(), eventChart.getViewPortHandler());
            xAxisRenderer = new ColoredXAxisRenderer(eventChart.getViewPortHandler(), eventChart.getXAxis(),
                                                     eventChart.getTransformer(YAxis.AxisDependency.LEFT));

            eventChart.setRenderer(chartRenderer);
            eventChart.setXAxisRenderer(xAxisRenderer);
        }

        /**
         * Same mapping as the non-v2 card: positions 0 to 5 read Monday to Saturday, and 6 falls
         * back to index 1, Sunday.
         */
        private String formatWeekday(float value, AxisBase axis) {
            DateFormatSymbols symbols = new DateFormatSymbols(Locale.getDefault());
            String[] weekdays = symbols.getShortWeekdays();

            return (value + 2 < weekdays.length) ? weekdays[(int) value + 2] : weekdays[1];
        }

        @Override
        public void bind(final WeeklyEventStatsViewModel viewModel) {
            // Holders are recycled, so each bind restores the collapsed state, with the arrow
            // unrotated and the expanded part hidden, whatever the previous cell left.
            statsTopLineLayout.setOnClickListener(this::toggleExpanded);
            boundViewModel = viewModel;
            arrowImageView.setRotation(0f);
            expandedLayout.setVisibility(View.GONE);

            // Every event type shares one bar color here, so the switch only picks the name.
            int bgColorRes = R.color.fdr_purple;
            String eventDescription = "";

            switch (viewModel.getEventType()) {
                case DISTRACTED: {
                    eventDescription = eventChart.getResources().getString(R.string.phone_usage);
                    break;
                }
                case SPEEDING: {
                    eventDescription = eventChart.getResources().getString(R.string.high_speed);
                    break;
                }
                case HARD_BRAKING: {
                    eventDescription = eventChart.getResources().getString(R.string.hard_braking);
                    break;
                }
                case RAPID_ACCELERATION: {
                    eventDescription = eventChart.getResources().getString(R.string.rapid_accel);
                    break;
                }
                default:
                    Preconditions.fail("Unknown event type, unable to draw graph");

                    break;
            }

            eventType.setText(eventDescription);

            // The same name serves as the title and as the argument of the info text.
            moreInfoText.setText(eventChart.getResources().getString(R.string.what_is_info_text, eventDescription));
            moreInfoText.setOnClickListener(v -> onMoreInfoClicked(viewModel, v));

            // Calculate event data
            int day = 0;
            int index = 0;
            int[] colors = new int[viewModel.getDayEventCount().size()];
            List<BarEntry> entries = new ArrayList<>();
            List<Integer> xAxisLabelColors = new ArrayList<>();

            totalEvents = 0;

            // Each day gets a label color: a negative count gets the empty label color, anything
            // else, zero included, gets black.
            for (Map.Entry<Integer, Integer> entry : viewModel.getDayEventCount().entrySet()) {
                xAxisLabelColors.add(
                        getColor(entry.getValue() < 0 ?
                                         R.color.empty_x_axis_label_color :
                                         R.color.black));

                // Days without events get a short white placeholder bar, counts above 9 are capped
                float value;
                // Zero counts become placeholders here too, unlike on the non-v2 card. Counts 0,
                // -1 and 4 give bars of 0.8, 0.8 and 4, labels "0", "0" and "4", and a total of 4.
                if (entry.getValue() <= 0) {
                    value = 0.8f;
                } else if (entry.getValue() > 9) {
                    value = 10f;
                } else {
                    value = entry.getValue();
                }
                entries.add(new BarEntry(day, value));

                totalEvents += entry.getValue() > 0 ? entry.getValue() : 0;

                // Placeholder bars are white; real counts take the shared purple.
                colors[index] = value == 0.8f ? getColor(R.color.white) : getColor(bgColorRes);

                day++;
                index++;
            }

            // Both custom renderers receive the same per-day list built above.
            chartRenderer.setBarColors(xAxisLabelColors);
            xAxisRenderer.setLabelColors(xAxisLabelColors);

            PhoneUtils.animateText(statsNumberText, 0, totalEvents, 700, 0L);

            BarDataSet dataSet = new BarDataSet(entries, "");
            dataSet.setColors(colors);
            dataSet.a(getColor(R.color.neutral_000));

            ArrayList<IBarDataSet> dataSets = new ArrayList<>();
            dataSets.add(dataSet);

            BarData data = new BarData(dataSets);
            data.a(0.3f);
            data.b(getColor(R.color.black));
            data.b(14f);
            data.setValueTypeface(BOLD_TYPEFACE);
            data.setValueFormatter((value, entry, dataSetIndex, viewPortHandler) -> formatValueLabel(value, entry, dataSetIndex, viewPortHandler));

            eventChart.setData(data);

            eventChart.a(700);

            // Details are offered only when the view model allows them and the week has at least
            // one event.
            boolean showDetails = viewModel.isShowDetailsButton() && totalEvents != 0;
            detailsButton.setVisibility(showDetails ? View.VISIBLE : View.GONE);
            detailsButton.setOnClickListener(v -> onDetailsClicked(viewModel, v));
            // The background listener is set to null when details are hidden, so a reused holder
            // stops forwarding taps for its previous cell. The details button keeps a listener but
            // is gone.
            chartBgLayout.setOnClickListener(showDetails ? v -> onChartClicked(viewModel, v) : null);
        }

        private void toggleExpanded(View v) {
            // The expanded layout's visibility is the only record of this state, so bind's reset
            // to GONE also resets the toggle.
            boolean currentlyExpanded = (expandedLayout.getVisibility() == View.VISIBLE);

            if (!currentlyExpanded) {
                // Only expanding is logged, tagged with the bound event's slug.
                tracker.logEvent("weekly-drive-report-event-expanded","event", getEventSlug());
            }

            arrowImageView.setRotation(currentlyExpanded ? 0f : 90f);
            expandedLayout.setVisibility(currentlyExpanded ? View.GONE : View.VISIBLE);
            if (!currentlyExpanded) {
                // The row's adapter position is read at tap time, since rows can move between
                // binds.
                expandScroller.setTargetPosition(getAdapterPosition());
                mAdapter.getRecyclerView().getLayoutManager().startSmoothScroll(expandScroller);
            } else {
                collapseScroller.setTargetPosition(getAdapterPosition());
                mAdapter.getRecyclerView().getLayoutManager().startSmoothScroll(collapseScroller);
            }
        }

        /**
         * Maps the event type to an info topic and an analytics slug, logs the tap, then emits the
         * topic to moreInfoClicks subscribers.
         */
        private void onMoreInfoClicked(final WeeklyEventStatsViewModel viewModel, View v) {
            DriveStatsListInteractor.MoreInfoEvent event = null;
            String slug = null;
            switch (viewModel.getEventType()) {
                case DISTRACTED: {
                    event = DriveStatsListInteractor.MoreInfoEvent.DISTRACTED;
                    slug = "phone-usage";
                    break;
                }
                case SPEEDING: {
                    event = DriveStatsListInteractor.MoreInfoEvent.SPEEDING;
                    slug =  "high-speed";
                    break;
                }
                case HARD_BRAKING: {
                    event = DriveStatsListInteractor.MoreInfoEvent.HARD_BRAKING;
                    slug = "hard-braking";
                    break;
                }
                case RAPID_ACCELERATION: {
                    event = DriveStatsListInteractor.MoreInfoEvent.RAPID_ACCELERATION;
                    slug = "rapid-acceleration";
                    break;
                }
            }

            tracker.logEvent("weekly-drive-report-event-definition","event", slug);
            moreInfoSubject.onNext(event);
        }

        /**
         * Unlike on the non-v2 card, placeholders are labelled "0"; other values follow the same
         * rule, with 10 shown as the ten_plus string.
         */
        private String formatValueLabel(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
            if (value == 0.8f) {
                return "0";
            }

            int roundedValue = Math.round(value);
            if (roundedValue < 10) {
                return roundedValue + "";
            } else {
                return eventChart.getResources().getString(R.string.ten_plus);
            }
        }

        /**
         * The details button and, when details are shown, the chart background both emit the bound
         * event type to eventTypeClicks.
         */
        private void onDetailsClicked(final WeeklyEventStatsViewModel viewModel, View v) {
            eventTypeSubject.onNext(viewModel.getEventType());
        }

        private void onChartClicked(WeeklyEventStatsViewModel viewModel, View v) {
            eventTypeSubject.onNext(viewModel.getEventType());
        }

        private int getColor(@ColorRes int id) {
            return androidx.core.content.ContextCompat.getColor(rootLayout.getContext(), id);
        }

        private String getEventSlug() {
            // Reads the view model last passed to bind. Returns
            // null for any other type.
            String slug = null;
            switch (boundViewModel.getEventType()) {
                case DISTRACTED:
                    slug = "phone-usage";
                    break;
                case SPEEDING:
                    slug = "high-speed";
                    break;
                case HARD_BRAKING:
                    slug = "hard-braking";
                    break;
                case RAPID_ACCELERATION:
                    slug = "rapid-acceleration";
                    break;
            }
            return slug;
        }
    }
}
