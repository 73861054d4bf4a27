/*
 * Steps the user through one-time tooltips for ROADSIDE_ASSISTANCE and HELP_ALERT cells.
 * setCellModels queues each such cell whose flag in the default SharedPreferences is still true.
 * showCurrent fills the views for the head of that queue and shows them, or hides the view and
 * signals completion once the queue is empty. Each button either advances, which marks the head
 * shown and displays the next one, or emits the head as a details request and marks it shown.
 * Marking a head shown writes false to its type's flag, so later setCellModels calls skip that
 * type.
 */
package com.miritec.koko.safety_dashboard.ui;

import android.content.Context;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.miritec.koko.R;
import com.miritec.koko.R2;
import com.miritec.safety.dashboard.CellModel;

import io.reactivex.subjects.PublishSubject;

import java.util.LinkedList;
import java.util.List;

public class SafetyDashboardTooltipView extends FrameLayout {

    /**
     * Returns the subject itself rather than a hidden view of it, as do the two getters below, so
     * holders can emit as well as subscribe. This one emits the type of each tooltip as it
     * appears.
     */
    public PublishSubject<CellModel.CellType> getToolTipShowSubject() {
        return toolTipShowSubject;
    }

    /**
     * Emits true each time showCurrent finds the queue empty.
     */
    public PublishSubject<Boolean> getEducationFinishedSubject() {
        return educationFinishedSubject;
    }

    /**
     * Emits the head model when a details button is pressed: the learn-more link or the locked
     * roadside button.
     */
    public PublishSubject<CellModel> getDetailsClickedSubject() {
        return detailsClickedSubject;
    }

    //region Views
    @BindView(R2.id.iv_image)
    ImageView image;
    @BindView(R2.id.tv_body)
    TextView tvBodyText;
    @BindView(R2.id.ll_tooltip_arrow_wrapper)
    LinearLayout llArrowWrapper;
    @BindView(R2.id.tv_maybe_later)
    TextView tvMaybeLater;
    @BindView(R2.id.tv_learn_more)
    TextView tvLearnMore;
    @BindView(R2.id.btn_got_it)
    Button button;
    //endregion

    //region Subject
    private PublishSubject<CellModel.CellType> toolTipShowSubject;
    private PublishSubject<CellModel> detailsClickedSubject;
    private PublishSubject<Boolean> educationFinishedSubject;
    //endregion

    // Cell models whose tooltips are still to be shown
    private LinkedList<CellModel> pendingModels = new LinkedList<>();


    //region Constructors

    public SafetyDashboardTooltipView(Context context) {
        this(context, null);
    }

    public SafetyDashboardTooltipView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SafetyDashboardTooltipView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Inflation must come before binding, since the six bound views come from this layout.
        LayoutInflater.from(getContext()).inflate(R.layout.safety_tooltips_view, this);
        ButterKnife.bind(this);
        toolTipShowSubject = PublishSubject.create();
        detailsClickedSubject = PublishSubject.create();
        educationFinishedSubject = PublishSubject.create();
    }

    //endregion

    //region Button Click Handlers

    void advance() {
        // The head must be removed before showCurrent runs, or the same tooltip would be displayed
        // again.
        markCurrentShown();
        showCurrent();
    }

    /**
     * Emits the head, then drops it from the queue without redisplaying; the view keeps the old
     * content until showCurrent is called again.
     */
    private void emitDetailsClicked() {
        detailsClickedSubject.onNext(pendingModels.peekFirst());
        markCurrentShown();
    }

    private void markCurrentShown() {
        // An empty queue makes this a no-op. apply() updates the in-memory preferences at once, so
        // a following setCellModels already skips the type even before the write reaches disk.
        CellModel shown = pendingModels.pollFirst();
        if (shown == null) {
            return;
        }


        switch (shown.getType()) {
            case ROADSIDE_ASSISTANCE:
                PreferenceManager.getDefaultSharedPreferences(getContext())
                                 .edit()
                                 .putBoolean("show_tooltip_roadside_assistance", false)
                                 .apply();
                break;
            case HELP_ALERT:
                PreferenceManager.getDefaultSharedPreferences(getContext())
                                 .edit()
                                 .putBoolean("show_tooltip_help_alert", false)
                                 .apply();
                break;
            default:
                break;
        }
    }

    //endregion

    //region CellModel List API

    public void setCellModels(List<CellModel> cellModels) {
        // Clearing first makes each call replace the queue rather than append to it. Queue order
        // follows the input list. For example, [HELP_ALERT, CRIME_REPORT, ROADSIDE_ASSISTANCE]
        // with both flags still at their default true queues HELP_ALERT and then
        // ROADSIDE_ASSISTANCE. Two cells of the same type are both queued, because the flag is
        // only checked here.
        pendingModels.clear();
        for (CellModel cell : cellModels) {

            if ((cell.getType() == CellModel.CellType.ROADSIDE_ASSISTANCE)
                    && PreferenceManager.getDefaultSharedPreferences(getContext())
                                        .getBoolean("show_tooltip_roadside_assistance", true)) {
                pendingModels.add(cell);
            }

            if ((cell.getType() == CellModel.CellType.HELP_ALERT)
                    && PreferenceManager.getDefaultSharedPreferences(getContext())
                                        .getBoolean("show_tooltip_help_alert", true)) {
                pendingModels.add(cell);
            }
        }
    }

    //endregion


    //region Display APIs to show specific tooltips

    public void showCurrent() {
        // Only peeks: the head stays queued until a button handler removes it.
        CellModel model = pendingModels.peekFirst();
        if (model != null) {
            switch (model.getType()) {
                case ROADSIDE_ASSISTANCE:
                    image.setImageResource(R.drawable.ic_roadside_assistance_tooltip);
                    // The arrow is centered when isVisible is true and sits at the start side
                    // otherwise; HELP_ALERT uses the end side instead.
                    llArrowWrapper.setGravity(model.isVisible() ? Gravity.CENTER_HORIZONTAL : Gravity.START);
                    // A locked roadside cell replaces the got-it and learn-more pair with a button
                    // that requests details and a maybe-later link that advances.
                    if (model instanceof LockedCellModel && ((LockedCellModel)model).getLocked()) {
                        // Locked roadside assistance tool tip
                        tvBodyText.setText(R.string.upgrade_now_to_get_on_demand_roadside_assistance);
                        button.setText(R.string.im_interested);
                        // Listeners are set again on every show and act on whatever model is at
                        // the head when clicked, not on a captured one.
                        button.setOnClickListener(this::onInterestedClicked);
                        tvLearnMore.setVisibility(GONE);
                        tvMaybeLater.setVisibility(VISIBLE);
                        tvMaybeLater.setOnClickListener(this::onMaybeLaterClicked);

                    } else {
                        tvBodyText.setText(R.string.tap_to_call_a_live_agent_who_can_dispatch);
                        button.setText(R.string.got_it_first_caps);
                        button.setOnClickListener(this::onRoadsideGotItClicked);
                        tvLearnMore.setVisibility(VISIBLE);
                        tvLearnMore.setOnClickListener(this::onRoadsideLearnMoreClicked);
                        tvMaybeLater.setVisibility(GONE);
                    }
                    break;
                case HELP_ALERT:
                    image.setImageResource(R.drawable.ic_help_alert_tooltip);
                    llArrowWrapper.setGravity(model.isVisible() ? Gravity.CENTER_HORIZONTAL : Gravity.END);
                    tvBodyText.setText(R.string.tap_this_button_if_you_ever_feel_unsafe);
                    button.setText(R.string.got_it_first_caps);
                    button.setOnClickListener(this::onHelpAlertGotItClicked);
                    tvLearnMore.setVisibility(VISIBLE);
                    tvLearnMore.setOnClickListener(this::onHelpAlertLearnMoreClicked);
                    tvMaybeLater.setVisibility(GONE);
                    break;
                default:
                    break;
            }
            // Shown and announced even for a type with no branch above, although setCellModels
            // only queues the two handled types.
            setVisibility(VISIBLE);
            toolTipShowSubject.onNext(model.getType());

        } else {
            // The queue is empty, either from the start or after the last tooltip was removed, so
            // the view hides and completion is reported.
            setVisibility(GONE);
            educationFinishedSubject.onNext(true);
        }

    }

    //endregion Display APIs to show specific tooltips


    //region Button Listeners

    private void onInterestedClicked(View view) {
        emitDetailsClicked();
    }

    private void onMaybeLaterClicked(View view) {
        advance();
    }

    private void onRoadsideGotItClicked(View view) {
        advance();
    }

    private void onRoadsideLearnMoreClicked(View view) {
        emitDetailsClicked();
    }

    private void onHelpAlertGotItClicked(View view) {
        advance();
    }

    private void onHelpAlertLearnMoreClicked(View view) {
        emitDetailsClicked();
    }

    //endregion
}
