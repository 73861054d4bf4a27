/*
 * Shows the summary header of a drive-event detail screen and hosts child list views. The binding
 * fields are filled when the view is attached to a window. After that, bindStats fills in the
 * event count, event title, empty state and week label from an EventDetailsSummaryViewModel.
 * Timestamps arrive in seconds and are scaled to milliseconds for formatting and for the
 * current-week check. Child MVP views are added to and removed from this layout directly.
 */
package com.miritec.koko.pillar_child.profile_detail.driver_report.drive_event_detail;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.miritec.koko.R2;
import com.miritec.koko.base_list.BaseListView;
import com.miritec.koko.base_ui.ViewUtils;
import com.miritec.kokocore.mvp.MvpView;
import com.miritec.koko.pillar_child.profile_detail.driver_report.drive_event_detail.model.EventDetailsSummaryViewModel;
import com.miritec.koko.pillar_child.profile_detail.driver_report.view_models.WeeklyEventStatsViewModel;

import eu.davidea.flexibleadapter.FlexibleAdapter;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DriveEventDetailView extends BaseListView implements DriveEventDetailView2 {

    @BindView(R2.id.event_count_tv)
    public TextView eventCountTextView;
    @BindView(R2.id.week_tv)
    protected TextView eventSummaryTextView;
    @BindView(R2.id.week_info_tv)
    public TextView weekInfoTextView;
    @BindView(R2.id.empty_event_tv)
    public TextView noEventsTextView;
    @BindView(R2.id.empty_event_circle_iv)
    public ImageView noEventsImageView;
    private static String logTag = DriveEventDetailView.class.getSimpleName();

    public DriveEventDetailView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupView(context);
    }

    public DriveEventDetailView(Context context, AttributeSet attrs,
                                int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupView(context);
    }

    private void setupView(final Context context) {
        // Starts the list with an adapter that has no items.
        setAdapter(new FlexibleAdapter<>(null));
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        ViewUtils.showKeyboard(this);
        // Binding happens on attach, so the TextView and ImageView fields are null until then and
        // bindStats must not run earlier.
        ButterKnife.bind(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    @Override
    public void addChild(MvpView child) {
        // Index 0 places each new child first among this layout's children.
        addView(child.getView(), 0);
    }

    @Override
    public void removeChild(MvpView child) {
        removeView(child.getView());
    }

    @Override
    public void refresh() {
        // Removes every child view, not only the ones added through addChild.
        removeAllViews();
    }

    @Override
    public Context getViewContext() {
        return ViewUtils.getActivity(getContext());
    }

    @Override
    public View getView() {
        return this;
    }

    public void bindStats(EventDetailsSummaryViewModel eventDetailModel) {
        // Event count
        eventCountTextView.setText(eventDetailModel.getEventCount() > 10 ?
                getResources().getString(R2.string.ten_plus) :
                Integer.toString(eventDetailModel.getEventCount()));

        // Event summary
        eventSummaryTextView.setText(getEventTitleRes(eventDetailModel.getEventType()));

        //No events case
        if (eventDetailModel.getEventCount() == 0) {
            noEventsImageView
                    .setImageResource(getEventIconRes(eventDetailModel.getEventType()));
            noEventsImageView.setVisibility(View.VISIBLE);
            noEventsTextView.setText(getResources().getString(R2.string.no_s_event_this_week,
                    getResources().getString(getEventTitleRes(eventDetailModel.getEventType()))
                            .toLowerCase()));
            noEventsTextView.setVisibility(View.VISIBLE);
        }

        // The view model holds seconds, and multiplying by the long 1000L gives milliseconds for
        // Date and System.currentTimeMillis; for example, 5 becomes 5000.
        long startTime = eventDetailModel.getStartTime() * 1000L;
        long endTime = eventDetailModel.getEndTime() * 1000L;
        // Week range
        weekInfoTextView.setText(
                isCurrentWeek(startTime, endTime) ? weekInfoTextView.getContext().getText(R2.string.this_week) :  formatDayMonth(startTime) + " - " + formatDayMonth(endTime)
        );
    }

    private String formatDayMonth(long timestamp){
        TimeZone localTimeZone = Calendar.getInstance()
                .getTimeZone();
        // The "d MMM" pattern in the default locale and time zone, upper-cased, gives labels such
        // as "3 MAR" in English.
        SimpleDateFormat dateRangeFormat = new SimpleDateFormat("d MMM", Locale.getDefault());
        dateRangeFormat.setTimeZone(localTimeZone);
        return dateRangeFormat.format(new Date(timestamp)).toUpperCase();
    }

    private int getEventTitleRes(WeeklyEventStatsViewModel.EventType eventType) {
        // Types not matched below fall back to the unknown string.
        int title = R2.string.unknown;
        switch (eventType) {
            case HARD_BRAKING:
                title = R2.string.hard_braking;
                break;
            case DISTRACTED:
                title = R2.string.phone_usage;
                break;
            case SPEEDING:
                title = R2.string.high_speed;
                break;
            case RAPID_ACCELERATION:
                title = R2.string.rapid_accel;
                break;
            default:
                break;
        }
        return title;
    }

    private int getEventIconRes(WeeklyEventStatsViewModel.EventType eventType) {
        // Types not matched below fall back to the ic_ask icon.
        int icon = R2.drawable.ic_ask;
        switch (eventType) {
            case HARD_BRAKING:
                icon = R2.drawable.ic_stars_pink;
                break;
            case DISTRACTED:
                icon = R2.drawable.ic_stars_blue;
                break;
            case RAPID_ACCELERATION:
                icon = R2.drawable.ic_stars_grape;
                break;
            case SPEEDING:
                icon = R2.drawable.ic_stars_gold;
                break;
            default:
                break;
        }
        return icon;
    }

    /**
     * Checks if current week is the given start time and endtime ( weekly range )
     *
     * @param weekStartTime start time of the week
     * @param weekEndTime   end time of the week
     * @return true if current date lies in between the given week range
     */
    private boolean isCurrentWeek(long weekStartTime, long weekEndTime) {
        // Both ends are inclusive. The clock is read twice, so the two comparisons can see
        // slightly different times.
        return System.currentTimeMillis() >= weekStartTime && System.currentTimeMillis() <= weekEndTime;
    }

}
