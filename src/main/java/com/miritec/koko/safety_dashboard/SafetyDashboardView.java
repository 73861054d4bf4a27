/*
 * Android view for the safety dashboard. It is a FrameLayout that inflates a layout holding a top
 * feed, a tooltip and a bottom feed, and it implements SafetyDashboardView2 mostly by forwarding
 * to one of those three children. setCellModels splits incoming cells between the two feeds, and
 * the observe methods merge or expose the children's click and tooltip streams for the presenter.
 * The show methods build KokoDialog popups. setPresenter must be called before the view is
 * attached to a window, because attach, detach and the dialog handlers call the presenter without
 * a null check.
 */
package com.miritec.koko.safety_dashboard;

import android.content.Context;
import android.os.Build;
import android.text.Html;
import android.text.Spanned;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.gms.maps.model.LatLng;
import com.miritec.android.core.models.gson.Features;
import com.miritec.android.shared.utils.AndroidUtils;
import com.miritec.koko.R;
import com.miritec.koko.R2;
import com.miritec.koko.base_ui.ViewUtils;
import com.miritec.koko.base_ui.dialogs.KokoDialog;
import com.miritec.koko.safety.dialog.MapViewLite;
import com.miritec.koko.safety_dashboard.ui.SafetyDashboardFeedViewBottom;
import com.miritec.koko.safety_dashboard.ui.SafetyDashboardFeedViewTop;
import com.miritec.koko.safety_dashboard.ui.SafetyDashboardTooltipView;
import com.miritec.kokocore.conductor.ConductorUtils;
import com.miritec.kokocore.mvp.MvpView;
import com.miritec.kokocore.mvp.ViewState;
import com.miritec.kokocore.utils.AvatarBitmapBuilder;
import com.miritec.model_store.base.localstore.MemberEntity;
import com.miritec.model_store.base.localstore.MemberLocation;
import com.miritec.safety.dashboard.CellModel;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.List;

public class SafetyDashboardView extends FrameLayout implements SafetyDashboardView2 {
    @BindView(R2.id.safety_dashboard_feed_view_top)
    SafetyDashboardFeedViewTop safetyDashboardFeedViewTop;

    @BindView(R2.id.safety_dashboard_feed_view_bottom)
    SafetyDashboardFeedViewBottom safetyDashboardFeedViewBottom;
    @BindView(R2.id.safety_dashboard_tooltip)
    SafetyDashboardTooltipView safetyDashboardTooltip;
    /**
     * Raw type, set through setPresenter; window attach and detach and the roadside-assistance
     * dialog buttons all call into it.
     */
    SafetyDashboardPresenter2 presenter;


    public SafetyDashboardView(Context context) {
        this(context, null);
    }

    public SafetyDashboardView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Both shorter constructors delegate here, so inflation and binding happen once per instance
     * whichever constructor is used.
     */
    public SafetyDashboardView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Attach and detach follow window attachment, so removing the view and adding it again
        // detaches it from the presenter and then attaches it again.
        presenter.attachView(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        presenter.detachView(this);
    }

    private void initView(final Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // attachToRoot is true, so the layout's scrolling vertical stack (top feed, tooltip,
        // bottom feed) is added under this FrameLayout.
        inflater.inflate(R.layout.view_safety_dashboard, this, true);
        // Must follow inflation, because the @BindView children only exist once the layout is
        // inflated into this view; a missing id makes bind throw.
        ButterKnife.bind(this);
    }

    @Override
    public Context getViewContext() {
        // Returns the Activity found from this view's context; the toast and every dialog below
        // use it as their host.
        return ViewUtils.getActivity(getContext());
    }

    @Override
    public void refresh() {

    }

    @Override
    public void addChild(MvpView childView) {

    }

    @Override
    public void removeChild(MvpView childView) {

    }

    @Override
    public void render(ViewState state) {
        // Showing a new screen is handed to ConductorUtils, with this view as the host.
        ConductorUtils.pushScreenToView(state, this);
    }

    @Override
    public void renderOverlay(ViewState state) {
    }

    @Override
    public View getView() {
        return this;
    }

    public void setPresenter(SafetyDashboardPresenter2 presenter) {
        this.presenter = presenter;
    }

    @Override
    public void setCellModels(List<CellModel> cellModels) {
        // Roadside assistance and help alert cells go to the top feed, all others to the bottom one.
        List<CellModel> top = new ArrayList<>();
        List<CellModel> bottom = new ArrayList<>();
        // Example: [ROADSIDE_ASSISTANCE, X, HELP_ALERT] gives top = [ROADSIDE_ASSISTANCE,
        // HELP_ALERT] in input order and bottom = [X]. A null list throws NullPointerException
        // here.
        for (CellModel cellModel : cellModels) {
            if (cellModel.getType() == CellModel.CellType.ROADSIDE_ASSISTANCE || cellModel.getType() == CellModel.CellType.HELP_ALERT) {
                top.add(cellModel);
            } else {
                bottom.add(cellModel);
            }
        }
        safetyDashboardFeedViewTop.setCellModels(top);
        safetyDashboardFeedViewBottom.setCellModels(bottom);
        // The flag is checked on every call, so the tooltip is only filled with the top cells and
        // shown while the feature is enabled for at least one circle.
        if (Features.isEnabledForAnyCircle(getContext(), "safetyEducation")) {
            safetyDashboardTooltip.setCellModels(top);
            showTooltip();
        }
    }

    @Override
    public Observable<CellModel> observeCellModels() {
        // Clicks from both feeds arrive on one stream; merge keeps each feed's own order but
        // interleaves the two by arrival time.
        return Observable.merge(
                safetyDashboardFeedViewTop.getCellClicks(),
                safetyDashboardFeedViewBottom.getCellClicks()
        );
    }

    @Override
    public Observable<Object> observeAlertTaps() {
        // Alert taps are taken from the feeds' refresh streams and merged the same way as cell
        // clicks.
        return Observable.merge(
                safetyDashboardFeedViewTop.getRefreshes(),
                safetyDashboardFeedViewBottom.getRefreshes()
        );
    }

    @Override
    public void setEmergencyContactCount(int emergencyContactCount) {
        safetyDashboardFeedViewBottom.setEmergencyContactCount(emergencyContactCount);
    }

    @Override
    public void setCircleName(String circleName) {
        safetyDashboardFeedViewBottom.setCircleName(circleName);
    }

    @Override
    public void showToast(String text) {
        // Uses the Activity from getViewContext rather than the raw view context.
        AndroidUtils.makeCustomToast(getViewContext(), text, Toast.LENGTH_SHORT).show();
    }

    @Override
    public boolean isCrashDetectionEnabled() {
        return safetyDashboardFeedViewBottom.isCrashDetectionEnabled();
    }

    @Override
    public void setCrashDetectionEnabled(boolean enabled) {
        safetyDashboardFeedViewBottom.setCrashDetectionEnabled(enabled);
    }

    @Override
    public void setNumCrimeIncidents(int numCrimeIncidents) {
        safetyDashboardFeedViewBottom.setNumCrimeIncidents(numCrimeIncidents);
    }

    /**
     * The bottom feed holds the avatar, distance, drive-count and speed values; this view only
     * reads them back and stores none of them.
     */
    public List<AvatarBitmapBuilder.AvatarBitmapInfo> getAvatars() {
        return safetyDashboardFeedViewBottom.getAvatars();
    }

    @Override
    public void setAvatars(List<? extends AvatarBitmapBuilder.AvatarBitmapInfo> avatars) {
        safetyDashboardFeedViewBottom.setAvatars(avatars);
    }

    public double getDistanceTraveled() {
        return safetyDashboardFeedViewBottom.getDistanceTraveled();
    }

    @Override
    public void setDistanceTraveled(double distanceTraveled) {
        safetyDashboardFeedViewBottom.setDistanceTraveled(distanceTraveled);
    }

    public int getTotalDrives() {
        return safetyDashboardFeedViewBottom.getTotalDrives();
    }

    @Override
    public void setTotalDrives(int totalDrives) {
        safetyDashboardFeedViewBottom.setTotalDrives(totalDrives);
    }

    public double getMaxSpeed() {
        return safetyDashboardFeedViewBottom.getMaxSpeed();
    }

    @Override
    public void setMaxSpeed(double maxSpeed) {
        safetyDashboardFeedViewBottom.setMaxSpeed(maxSpeed);
    }

    @Override
    public void showLoading() {
        safetyDashboardFeedViewBottom.showLoading();
    }

    @Override
    public void showError() {
        safetyDashboardFeedViewBottom.showError();
    }

    @Override
    public void showDialog(io.reactivex.functions.Consumer<KokoDialog> onPrimaryButtonClicked, io.reactivex.functions.Consumer<KokoDialog> onSecondaryButtonClicked, int daysGone) {
        KokoDialog.Builder builder = new KokoDialog.Builder();
        Context context = getContext();

        // Inserted as the format argument of both the title string and the body string.
        String driverProtect = context.getString(R.string.life360_driver_protect);

        View contentView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.upsell_drive_report, null);
        // Html.fromHtml(String) without flags is deprecated from API 24 (N), so newer devices pass
        // FROM_HTML_MODE_LEGACY, which keeps the older parsing behaviour; the body below uses the
        // same split.
        Spanned title = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                ? Html.fromHtml(context.getString(R.string.upgrade_for_safe_drive_reviews, driverProtect), Html.FROM_HTML_MODE_LEGACY)
                : Html.fromHtml(context.getString(R.string.upgrade_for_safe_drive_reviews, driverProtect));
        Spanned body = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                ? Html.fromHtml(context.getString(R.string.drive_report_upsell_message, driverProtect), Html.FROM_HTML_MODE_LEGACY)
                : Html.fromHtml(context.getString(R.string.drive_report_upsell_message, driverProtect));

        // daysGone fills the primary button's format string. Both click callbacks come from the
        // caller, and the dialog is built against the Activity from getViewContext.
        builder.setContentView(contentView)
                .setTitle(title)
                .setBody(body)
                .setPrimaryButton(context.getString(R.string.premium_checkout_trial_for_x_days, daysGone))
                .setSecondaryButton(context.getString(R.string.learn_more))
                .setClickable(true)
                .setCancelable(true)
                .setOnPrimaryClick(onPrimaryButtonClicked)
                .setOnSecondaryClick(onSecondaryButtonClicked)
                .build(getViewContext())
                .showDialog();
    }

    @Override
    public void showMemberDetails(MemberEntity memberEntity) {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent, so the layout's root must be a MapViewLite or the cast throws
        // ClassCastException.
        MapViewLite view = (MapViewLite) inflater.inflate(R.layout.dialog_map_view, null);

        // With no member or no location, the map is shown with no position or warning; only a
        // known location sets both.
        if (memberEntity != null) {
            MemberLocation location = memberEntity.getLocation();
            if (location != null) {
                LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
                view.setWarn(true);
                view.setPosition(latLng);
            }
        }

        new KokoDialog.Builder()
                .setContentView(view)
                .setTitle(getContext().getString(R.string.help_alert_sent))
                .setBody(getContext().getString(R.string.help_alert_body))
                .setClickable(true)
                .setCancelable(true)
                .build(getViewContext())
                .showDialog();
    }

    @Override
    public void showCellDetails() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.dialog_roadside_assistance, null);

        // Unlike showDialog, the button actions are fixed here: each one dismisses the dialog and
        // then asks the presenter to navigate.
        new KokoDialog.Builder()
                .setContentView(view)
                .setPrimaryButton(getContext().getString(R.string.call_now))
                .setOnPrimaryClick(dialog -> onCallNowClicked(dialog))
                .setSecondaryButton(getContext().getString(R.string.coverage_details))
                .setOnSecondaryClick(dialog -> onCoverageDetailsClicked(dialog))
                .setClickable(true)
                .setCancelable(true)
                .build(getViewContext())
                .showDialog();

    }

    /**
     * Declared to throw Exception so that the lambda fits the RxJava Consumer the dialog builder
     * takes. It dismisses the dialog before navigating.
     */
    private void onCallNowClicked(KokoDialog dialog) throws Exception {
        dialog.dismissDialog();
        presenter.navigateToEmergencyContacts();
    }

    private void onCoverageDetailsClicked(KokoDialog dialog) throws Exception {
        dialog.dismissDialog();
        presenter.navigateToCrashDetection();
    }

    /**
     * Shows the tooltip's current entry; setCellModels calls this right after giving the tooltip
     * its cells.
     */
    public void showTooltip() {
        safetyDashboardTooltip.showCurrent();
    }

    @Override
    public void showEmergencyContacts() {
        safetyDashboardFeedViewTop.resetHighlight();
    }

    @Override
    public void showCrimeReport() {
        safetyDashboardFeedViewBottom.startAnimations();
    }

    @Override
    public void showDriveReport() {
        safetyDashboardFeedViewBottom.stopAnimations();
    }

    @Override
    public Observable<CellModel.CellType> observeCellTypes() {
        // The tooltip's streams are exposed directly. This one emits the cell type the tooltip is
        // showing, which a caller can pass back to highlightType.
        return safetyDashboardTooltip.getToolTipShowSubject();
    }

    @Override
    public void highlightType(CellModel.CellType type) {
        // Highlighting applies only to the top feed, which holds the roadside assistance and help
        // alert cells.
        safetyDashboardFeedViewTop.highlightType(type);
    }

    @Override
    public Observable<CellModel> observeSelectedCells() {
        return safetyDashboardTooltip.getDetailsClickedSubject();
    }

    @Override
    public Observable<Boolean> observeToggles() {
        return safetyDashboardTooltip.getEducationFinishedSubject();
    }
}
