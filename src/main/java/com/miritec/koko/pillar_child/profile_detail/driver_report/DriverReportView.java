/*
 * List view for the weekly driver report. It turns the previous and next arrows into a Boolean
 * stream (false for previous, true for next) and shows the week header with arrow visibility
 * bounded by the given limits. It switches between the list and a no-drives panel, and fills the
 * no-drives message from a member item. It pushes and pops child controllers through Conductor
 * routers for screens rendered from it, and inserts child MVP views at index 0.
 */
package com.miritec.koko.pillar_child.profile_detail.driver_report;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.bluelinelabs.conductor.Router;
import com.bluelinelabs.conductor.RouterTransaction;
import com.miritec.android.shared.utils.L360Log;
import com.miritec.koko.R;
import com.miritec.koko.R2;
import com.miritec.koko.base_list.BaseListView;
import com.miritec.koko.base_ui.ViewUtils;
import com.miritec.koko.pillar_child.profile_detail.driver_report.view_models.WeeklyEventStatsItem;
import com.miritec.kokocore.conductor.BaseActivity;
import com.miritec.kokocore.conductor.ConductorUtils;
import com.miritec.kokocore.conductor.ControllerScreen;
import com.miritec.kokocore.mvp.MvpView;
import com.miritec.kokocore.mvp.ViewState;

import eu.davidea.flexibleadapter.FlexibleAdapter;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DriverReportView extends BaseListView implements DriverReportView2
{
    private static final String TAG = DriverReportView.class.getSimpleName();
    @BindView(R2.id.week_tv)
    public TextView weekName;
    @BindView(R2.id.forward_arrow_iv)
    public ImageView nextWeek;
    @BindView(R2.id.backward_arrow_iv)
    public ImageView prevWeek;
    @BindView(R2.id.no_drives_layout)
    public RelativeLayout noDrivesUI;
    @BindView(R2.id.no_drives_summary_tv)
    public TextView noDrivesMessage;
    Observable<Boolean> weekChangeObservable;

    public DriverReportView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        init(context);
    }

    public DriverReportView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init(context);
    }

    private void init(Context context)
    {
        // The arrow fields are read only when a subscriber arrives, not during construction. Each
        // subscription replaces both click listeners, so only the latest subscriber receives
        // clicks, and the stream never completes.
        weekChangeObservable = Observable.create(e -> subscribeEmptyViewUpdates(e));

        // Starts with a FlexibleAdapter holding no items.
        setAdapter(new FlexibleAdapter<>(null));
        setBackgroundColor(Color.WHITE);
    }

    private void subscribeEmptyViewUpdates(ObservableEmitter<Boolean> emitter) throws
            Exception
    {

        prevWeek.setOnClickListener(view -> emitPrevWeek(emitter, view));
        nextWeek.setOnClickListener(view -> emitNextWeek(emitter, view));

    }

    private static void emitPrevWeek(ObservableEmitter<Boolean> emitter, View view) {emitter.onNext(false);}
    private static void emitNextWeek(ObservableEmitter<Boolean> emitter, View view) {emitter.onNext(true);}

    @Override
    protected void onAttachedToWindow()
    {
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow()
    {
        super.onDetachedFromWindow();
    }

    @Override
    public void addChild(MvpView child)
    {
        // Index 0 makes the child the first drawn, beneath views added earlier.
        addView(child.getView(), 0);
    }

    @Override
    public void removeChild(MvpView child)
    {
        removeView(child.getView());
    }

    @Override
    public void refresh()
    {
        // Removes every child view, including ones not added through addChild.
        removeAllViews();
    }

    @Override
    public Context getViewContext()
    {
        return ViewUtils.getActivity(getContext());
    }

    @Override
    public void render(ViewState viewState)
    {
        // Pushes the ControllerScreen's controller onto the nearest router with a fade both ways;
        // if no router is found nothing happens. Any other ViewState type fails the cast.
        Router router = ConductorUtils.findRouter(this);
        if (router != null)
        {
            router.pushController(RouterTransaction.with(((ControllerScreen)viewState).getController())
                    .pushChangeHandler(new com.bluelinelabs.conductor.changehandler.FadeChangeHandler())
                    .popChangeHandler(new com.bluelinelabs.conductor.changehandler.FadeChangeHandler()));
        }
    }

    @Override
    public void renderOverlay(ViewState viewState)
    {
        // Expects the view's context to be a BaseActivity, and pops the controller from that
        // activity's router; a null router is skipped.
        BaseActivity activity = (BaseActivity) getContext();
        Router router = activity.getRouter();

        if (router == null)
        {
            return;
        }
        router.popController(((ControllerScreen) viewState).getController());
    }

    @Override
    public View getView()
    {
        return this;
    }

    public Observable<Boolean> getWeekChangeObservable() {return weekChangeObservable;}

    /**
     * Always shows the list and hides the no-drives panel. For example, with min 0 and max 3,
     * weeksBack 3 hides previous and shows next, while weeksBack 0 shows previous, hides next, and
     * labels the header with the this-week string instead of a date range.
     */
    public void showWeek(String startDate, String endDate, int weeksBack, int minWeeksBack, int maxWeeksBack)
    {
        noDrivesUI.setVisibility(INVISIBLE);
        recyclerView.setVisibility(VISIBLE);
        prevWeek.setVisibility(weeksBack >= maxWeeksBack ? INVISIBLE : VISIBLE);
        nextWeek.setVisibility(weeksBack > minWeeksBack ? VISIBLE : INVISIBLE);
        if (weeksBack == 0)
            weekName.setText(R.string.this_week);
        else
            weekName.setText(formatDate(startDate) + " - " + formatDate(endDate));

        String message = "PrevWeekButton= " + prevWeek.getVisibility() + " NextWeekButton= " + nextWeek.getVisibility();
    }

    public void showNoDrives() {
        this.noDrivesUI.setVisibility(VISIBLE);
        this.recyclerView.setVisibility(INVISIBLE);
    }

    public void setMemberEntityViewModel(WeeklyEventStatsItem item) {
        // New users get a separate no-drives message; in both cases the item's title fills the
        // format argument.
        if (item.getShowDetails()) {
            this.noDrivesMessage.setText(getResources().getString(R.string.no_drives_this_week_new_user_desc, new Object[]{item.getTitle()}));
        } else {
            this.noDrivesMessage.setText(getResources().getString(R.string.no_drives_this_week_desc, new Object[]{item.getTitle()}));
        }
    }

    /**
     * Reformats a yyyyMMdd string as day and short month in the default locale; an unparseable
     * string is logged and returned unchanged.
     */
    private String formatDate(String date)
    {
        DateFormat format = new SimpleDateFormat("yyyyMMdd");
        try
        {
            Date d = format.parse(date);
            return new SimpleDateFormat("dd MMM").format(d);
        }
        catch (ParseException e)
        {
            L360Log.logError(TAG, "Unable to parse date= " + date + " error= " + e.getLocalizedMessage());
        }
        return date;
    }

}
