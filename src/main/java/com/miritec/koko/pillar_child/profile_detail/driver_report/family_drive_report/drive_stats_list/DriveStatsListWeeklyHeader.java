/*
 * A single list header item that shows one week of driving stats and can render either of two
 * layouts. A flag picks both the layout and the holder class; the holder binds the stored view
 * model, and the V3 holder also wires its week arrows and stat cards to two subjects that outside
 * code subscribes to. Tabs, the loading flag and an initial tab index are held here and passed
 * into a V3 holder when it is created, and that holder's tab view is cached so later tab and
 * loading changes reach the on-screen widget.
 */
package com.miritec.koko.pillar_child.profile_detail.driver_report.family_drive_report.drive_stats_list;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.miritec.android.shared.utils.L360Log;
import com.miritec.koko.R;
import com.miritec.koko.R2;
import com.miritec.koko.base_list.model.AbstractListItem;
import com.miritec.koko.base_list.model.ListItem;
import com.miritec.koko.pillar_child.profile_detail.driver_report.view_models.DriveReportViewModel2;
import com.miritec.koko.tab_view.TabModel;
import com.miritec.koko.tab_view.TabUi;
import com.miritec.koko.utilities.PhoneUtils;
import com.miritec.utils360.models.UnitOfMeasure;
import com.miritec.utils360.units.UnitConverter;

import eu.davidea.flexibleadapter.FlexibleAdapter;

import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * Implements IHeader so the flexible adapter can treat this item as a header.
 */
public class DriveStatsListWeeklyHeader extends AbstractListItem implements eu.davidea.flexibleadapter.items.IHeader {
    private static final String TAG = DriveStatsListWeeklyHeader.class.getSimpleName();
    /**
     * Built from the class's canonical name alone, so every instance has an equal key.
     */
    protected final ListItem.ItemKey identity;
    /**
     * Read both when choosing the layout and when choosing the holder class, so it should stay
     * fixed once the adapter has inflated the item.
     */
    private boolean useV3Layout;

    private DriveReportViewModel2 viewModel;

    private List<TabModel> tabItems;
    private TabUi.TabModelSelectedListener tabListener;
    /**
     * Cached from the last V3 holder created; it stays null while the original layout is used, so
     * tab and loading updates then only change stored state.
     */
    private TabUi usersTab;
    /**
     * Passed to each new V3 holder's setClickEnabled; showLoading and hideLoading also apply it to
     * the cached tab view.
     */
    private boolean loading;

    /**
     * Defaults to true, so the V3 stat cards show unless setCardsVisible(false) is called before
     * the next bind.
     */
    private boolean cardsVisible = true;

    /**
     * Emits false for the previous-week arrow and true for the next-week arrow; as a
     * PublishSubject it delivers only to observers subscribed at click time.
     */
    private PublishSubject<Boolean> weekChangeSubject = PublishSubject.create();
    /**
     * Emits which V3 stat card was tapped.
     */
    private PublishSubject<DriveStatsListInteractor.MoreInfoEvent> moreInfoSubject = PublishSubject.create();
    private final Context context;

    /**
     * -1 means no tab is preselected; zero or more schedules a delayed selection in a new V3
     * holder.
     */
    private int initialTabIndex = -1;

    public void bindViewHolder(FlexibleAdapter adapter, RecyclerView.ViewHolder holder, int position) {
        //Intentionally empty, binding is handled in bindHolder
    }

    @Override
    public void bindViewHolder(FlexibleAdapter adapter, RecyclerView.ViewHolder holder, int position, List payloads) {
        // The cast assumes the adapter passes a holder made by createHolder; any other holder type
        // throws ClassCastException.
        DriveStatsViewHolder weeklyHeaderViewHolder = (DriveStatsViewHolder) holder;
        bindHolder(adapter, weeklyHeaderViewHolder, position, payloads);
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(View view, FlexibleAdapter adapter) {
        return createHolder(view, adapter);
    }

    @Override
    public ListItem.ItemKey getKey() {
        return identity;
    }

    public DriveStatsListWeeklyHeader(Context context) {
        this.context = context;
        this.identity = new ListItem.ItemKey(this.getClass().getCanonicalName(), null);
    }

    /**
     * The same subject instance serves the item's whole life, so subscribing once covers every
     * later bind.
     */
    public PublishSubject<Boolean> getWeekChangeSubject() {
        return weekChangeSubject;
    }

    public PublishSubject<DriveStatsListInteractor.MoreInfoEvent> getMoreInfoSubject() {
        return moreInfoSubject;
    }

    /**
     * Any two DriveStatsListWeeklyHeader instances are equal because their keys hold the same
     * class name; anything else, including null, is unequal.
     */
    @Override
    public boolean equals(Object obj) {
        //This is being used as a sort of singleton
        if (!(obj instanceof DriveStatsListWeeklyHeader)) {
            return false;
        }
        DriveStatsListWeeklyHeader inner = (DriveStatsListWeeklyHeader) obj;
        return getKey().equals(inner.getKey());
    }

    @Override
    public int getLayoutRes() {
        return useV3Layout ? R.layout.family_drive_stats_v3_card :
                R.layout.family_drive_stats_card;
    }

    /**
     * Creates the holder matching useV3Layout; the V3 holder receives the current tabs, listener,
     * loading flag and initial index at construction, so changing them later does not rerun its
     * setup.
     */
    public DriveStatsViewHolder createHolder(View view, FlexibleAdapter adapter) {
        if (useV3Layout) {
            DriverReportWeeklyHeaderV3ViewHolder driverReportWeeklyHeaderV3ViewHolder = new DriverReportWeeklyHeaderV3ViewHolder(view, adapter, tabItems,
                    tabListener, loading, initialTabIndex);
            // Caches the tab view so updateTabs, showLoading and hideLoading can reach it after
            // creation.
            usersTab = driverReportWeeklyHeaderV3ViewHolder.usersTab;
            return driverReportWeeklyHeaderV3ViewHolder;
        }
        return new DriverReportWeeklyHeaderViewHolder(view, adapter);
    }

    public void bindHolder(FlexibleAdapter adapter, DriveStatsViewHolder holder, int position, List payloads) {
        // An exact class comparison picks the bind overload, so a holder of any other class,
        // subclasses included, is left unbound; payloads are ignored.
        if (holder.getClass() == DriverReportWeeklyHeaderViewHolder.class) {
            ((DriverReportWeeklyHeaderViewHolder) holder).bind(viewModel);
        } else if (holder.getClass() == DriverReportWeeklyHeaderV3ViewHolder.class) {
            ((DriverReportWeeklyHeaderV3ViewHolder) holder).bind(viewModel, moreInfoSubject,
                    weekChangeSubject, cardsVisible);
        }
    }

    public void setUseV3Layout(boolean useV3Layout) {
        this.useV3Layout = useV3Layout;
    }

    /**
     * Only stored; the new model shows on the next bind.
     */
    public void setViewModel(DriveReportViewModel2 vm) {
        viewModel = vm;
    }

    /**
     * Stores the tabs and listener for the next V3 holder; a holder that already exists has been
     * set up with the earlier values.
     */
    public void setTabs(List<TabModel> tabItems, TabUi.TabModelSelectedListener tabListener) {
        this.tabItems = tabItems;
        this.tabListener = tabListener;
    }

    /**
     * Each model's id is used as its index: it replaces the entry at that position in the stored
     * list and, when a V3 tab view is cached, the tab at that position. setTabs must have been
     * called first and ids must lie within the list, or set throws. For example, a model with id 2
     * replaces the third entry.
     */
    public void updateTabs(List<TabModel> tabModels) {
        for (TabModel tm : tabModels) {
            tabItems.set(tm.getId(), tm);
            if (usersTab != null) {
                usersTab.updateTab(tm.getId(), tm);
            }
        }
    }

    /**
     * Takes effect on the next bind of a V3 holder.
     */
    public void setCardsVisible(boolean cardsVisible){
        this.cardsVisible = cardsVisible;
    }


    /**
     * Common base so bindViewHolder can cast any holder this item creates.
     */
    static abstract class DriveStatsViewHolder extends eu.davidea.viewholders.FlexibleViewHolder {

        public DriveStatsViewHolder(View view, FlexibleAdapter adapter) {
            super(view, adapter);
        }
    }

    /**
     * Holder for the original layout, showing the drive count, four event counts, the distance and
     * the top speed.
     */
    static class DriverReportWeeklyHeaderViewHolder extends DriveStatsViewHolder {
        @BindView(R2.id.total_drives_tv) TextView totalDrives;

        @BindView(R2.id.total_distance_tv) TextView totalDistance;
        @BindView(R2.id.total_distance_label_tv) TextView totalDistanceMetric;
        @BindView(R2.id.top_speed_tv) TextView topSpeed;
        @BindView(R2.id.phone_events_tv) TextView phoneEvents;
        @BindView(R2.id.speed_events_tv) TextView speedEvents;
        @BindView(R2.id.brake_events_tv) TextView hardbrakingEvents;
        @BindView(R2.id.accel_events_tv) TextView accelEvents;
        @BindView(R2.id.speed_metric_tv) TextView speedMetric;

        public DriverReportWeeklyHeaderViewHolder(View view, FlexibleAdapter adapter) {
            super(view, adapter);
            ButterKnife.bind(this, view);
        }

        /**
         * Counts are animated as given, while distance and speed first go through UnitConverter
         * for the user's unit; the unit labels depend on whether the unit is METRIC or anything
         * else.
         */
        void bind(DriveReportViewModel2 viewModel) {
            Context context = itemView.getContext();
            PhoneUtils.animateText(totalDrives, 0, viewModel.getTotalDrives(), 700, 0);
            PhoneUtils.animateText(phoneEvents, 0, viewModel.getPhoneEvents(), 700, 0);
            PhoneUtils.animateText(speedEvents, 0, viewModel.getSpeedEvents(), 700, 0);
            PhoneUtils.animateText(hardbrakingEvents, 0, viewModel.getHardBrakingEvents(), 700, 0);
            PhoneUtils.animateText(accelEvents, 0, viewModel.getAccelerationEvents(), 700, 0);

            if (UnitConverter.getUnit(context) == UnitOfMeasure.METRIC) {
                speedMetric.setText(R.string.kmph_unit_only);
                totalDistanceMetric.setText(R.string.total_km);
            } else {
                speedMetric.setText(R.string.mph);
                totalDistanceMetric.setText(R.string.total_miles);
            }

            PhoneUtils.animateText(totalDistance, 0, UnitConverter.distanceInUnitsInt(context,
                    viewModel.getTotalDistance()), 700, 0);
            PhoneUtils.animateText(topSpeed, 0, UnitConverter.speedValue(context, viewModel.getTopSpeed()),
                    700, 0);
        }
    }

    /**
     * Holder for the V3 layout: stat cards, a user tab strip and week navigation arrows.
     */
    static class DriverReportWeeklyHeaderV3ViewHolder extends DriveStatsViewHolder {
        @BindView(R2.id.total_drives_number_text) TextView totalDrives;

        @BindView(R2.id.total_miles_number_text) TextView totalDistance;
        @BindView(R2.id.total_miles_text) TextView totalDistanceMetric;
        @BindView(R2.id.top_speed_number_text) TextView topSpeed;
        @BindView(R2.id.top_speed_number_unit) TextView topSpeedUnits;

        @BindView(R2.id.drive_report_cards) ConstraintLayout driveReportCardsBaseLayout;
        @BindView(R2.id.total_miles_background_view) View totalDistanceCardView;
        @BindView(R2.id.top_speed_background_view) View topSpeedCardView;
        @BindView(R2.id.total_drives_background_view) View totalDrivesCardView;

        @BindView(R2.id.users_tab_layout) TabUi usersTab;
        @BindView(R2.id.week_tv_v2) TextView weekNameV2;
        @BindView(R2.id.forward_arrow_iv_v2) ImageView nextWeekV2;
        @BindView(R2.id.backward_arrow_iv_v2) ImageView prevWeekV2;

        @BindView(R2.id.divider) View divider;

        /**
         * Views are bound first, since setupTabs and the tab calls below use usersTab.
         */
        public DriverReportWeeklyHeaderV3ViewHolder(View view, FlexibleAdapter adapter,
                                             List<TabModel> tabItems,
                                             TabUi.TabModelSelectedListener tabListener,
                                             boolean loading, int initialTabIndex) {
            super(view, adapter);
            ButterKnife.bind(this, view);
            setupTabs();

            // Tabs start at half opacity; the selection listener added in setupTabs raises the
            // selected one to full.
            usersTab.setTabModelsWithAlpha(tabItems, tabListener, 0.5f);
            usersTab.setClickEnabled(loading);
            if (initialTabIndex >= 0) {
                // Selection is posted 100 ms later on the item view rather than done immediately.
                itemView.postDelayed(() -> selectTab(initialTabIndex), 100);
            }
        }

        private void selectTab(int index) {
            usersTab.getTabAt(index).select();
        }

        /**
         * Hides the selection indicator and marks selection by alpha instead: 1 for the selected
         * tab's custom view and 0.5 once unselected, skipping tabs that have no custom view.
         */
        private void setupTabs() {
            usersTab.setSelectedTabIndicatorHeight(0);
            usersTab.addOnTabSelectedListener(new com.google.android.material.tabs.TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabSelected(com.google.android.material.tabs.TabLayout.Tab tab) {
                    if (tab.getCustomView() != null)
                        tab.getCustomView().setAlpha(1);
                }

                @Override
                public void onTabUnselected(com.google.android.material.tabs.TabLayout.Tab tab) {
                    if (tab.getCustomView() != null)
                        tab.getCustomView().setAlpha(0.5f);
                }

                @Override
                public void onTabReselected(com.google.android.material.tabs.TabLayout.Tab tab) {
                }
            });
        }

        /**
         * Runs on every bind; click listeners are reassigned each time, replacing the previous
         * ones, and both visibility branches set state explicitly so a reused view does not keep
         * an old state.
         */
        void bind(DriveReportViewModel2 viewModel,
                  Subject<DriveStatsListInteractor.MoreInfoEvent> moreInfoSubject,
                  Subject<Boolean> weekChangeSubject,
                  boolean cardsVisible) {
            prevWeekV2.setOnClickListener(v -> weekChangeSubject.onNext(false));
            nextWeekV2.setOnClickListener(v -> weekChangeSubject.onNext(true));

            // When the cards are hidden, only the divider and the card area are gone; week
            // navigation below is still updated.
            if (cardsVisible) {
                Context context = itemView.getContext();
                divider.setVisibility(View.VISIBLE);
                driveReportCardsBaseLayout.setVisibility(View.VISIBLE);
                PhoneUtils.animateText(totalDrives, 0, viewModel.getTotalDrives(), 700, 0);

                if (UnitConverter.getUnit(context) == UnitOfMeasure.METRIC) {
                    totalDistanceMetric.setText(R.string.total_km);
                    topSpeedUnits.setText(context.getString(R.string.kmph_with_space));
                } else {
                    totalDistanceMetric.setText(R.string.total_miles);
                    topSpeedUnits.setText(context.getString(R.string.speed_unit_with_space));
                }

                int distance = UnitConverter.distanceInUnitsInt(context, viewModel.getTotalDistance());
                // Large values are shown in thousands using integer division: 12345 becomes 12 and
                // is formatted with the over_ten_thousand string, while 9999 is animated as is.
                if (distance >= 10000) {
                    distance = distance / 1000;
                    PhoneUtils.animateFormattedText(totalDistance, 0, distance, 700, 0, context.getString(R.string.over_ten_thousand));
                } else {
                    PhoneUtils.animateText(totalDistance, 0, distance, 700, 0);
                }
                PhoneUtils.animateText(topSpeed, 0, UnitConverter.speedValue(context, viewModel.getTopSpeed()), 700, 0);
            } else {
                divider.setVisibility(View.GONE);
                driveReportCardsBaseLayout.setVisibility(View.GONE);
            }

            // Previous is hidden once the week index reaches the maximum, and next is shown only
            // above the minimum; with min 0 and max 3, index 0 shows only previous, index 3 only
            // next, and index 1 both.
            prevWeekV2.setVisibility(viewModel.getWeekIndex() >= viewModel.getMaxWeekIndex() ? View.INVISIBLE
                    : View.VISIBLE);
            nextWeekV2.setVisibility(viewModel.getWeekIndex() > viewModel.getMinWeekIndex() ? View.VISIBLE
                    : View.INVISIBLE);

            // Index 0 or a missing start or end date falls back to the this_week label; otherwise
            // the two dates are reformatted into the range string.
            if (viewModel.getWeekIndex() == 0 || viewModel.getWeekStartDate() == null || viewModel.getWeekEndDate() == null) {
                weekNameV2.setText(R.string.this_week);
            } else {
                weekNameV2.setText(driveReportCardsBaseLayout.getResources()
                        .getString(R.string.weekly_drive_range, formatDate(viewModel.getWeekStartDate()),
                                formatDate(viewModel.getWeekEndDate())));
            }

            // Each card tap emits its own MoreInfoEvent on the more-info subject.
            totalDistanceCardView.setOnClickListener(v -> moreInfoSubject.onNext(DriveStatsListInteractor.MoreInfoEvent.TOTAL_DISTANCE));
            topSpeedCardView.setOnClickListener(v -> moreInfoSubject.onNext(DriveStatsListInteractor.MoreInfoEvent.TOP_SPEED));
            totalDrivesCardView.setOnClickListener(v -> moreInfoSubject.onNext(DriveStatsListInteractor.MoreInfoEvent.TOTAL_DRIVES));
        }

        /**
         * Parses a yyyyMMdd string and returns it as the day plus the abbreviated month in the
         * default locale; on a parse error it logs and returns the input unchanged.
         */
        private String formatDate(String date) {
            DateFormat df = new SimpleDateFormat("yyyyMMdd");
            try {
                Date startDate = df.parse(date);

                df = new SimpleDateFormat("dd MMM");
                date = df.format(startDate);
            } catch (ParseException e) {
                L360Log.logError(TAG, "Unable to parse date= " + date + " error= " + e
                        .getLocalizedMessage());
            }
            return date;
        }
    }

    /**
     * Sets the loading flag and enables clicks on the cached tab view; holders created later also
     * receive the flag.
     */
    public void showLoading() {
        loading = true;
        if (usersTab != null) {
            usersTab.setClickEnabled(true);
        }
    }

    /**
     * Clears the flag and disables clicks on the cached tab view, if there is one.
     */
    public void hideLoading() {
        loading = false;
        if (usersTab != null) {
            usersTab.setClickEnabled(false);
        }
    }

    /**
     * Only read when a V3 holder is created, so set it before the adapter creates the view.
     */
    public void setInitialTabIndex(int initialTabIndex) {
        this.initialTabIndex = initialTabIndex;
    }
}
