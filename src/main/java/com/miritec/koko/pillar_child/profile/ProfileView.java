/*
 * Shows a member's profile as a RecyclerView list driven by a HistoryAdapter, and drives the
 * activity's shared toolbar: title, subtitle, back arrow, and refresh and message menu items. The
 * presenter must be set before attach, because attaching builds the adapter from presenter data
 * and registers the view. Later calls to setMember and the stream and subject setters bind the
 * list, forward data and click subjects to the adapter, and subscribe for member and toolbar
 * updates. User actions return through PublishSubjects and direct presenter calls. Detaching
 * disposes subscriptions, cancels loads and hides the toolbar unless another profile is opening.
 */
package com.miritec.koko.pillar_child.profile;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Build;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.material.appbar.AppBarLayout;
import com.miritec.android.history.IntHolder;
import com.miritec.android.history.adapter.HistoryAdapter;
import com.miritec.android.map.profile_v2.ProfileRecord;
import com.miritec.android.settings.data.SettingsProvider;
import com.miritec.android.shared.utils.AndroidUtils;
import com.miritec.android.shared.utils.FileLoggerApi;
import com.miritec.android.shared.utils.MetricsApi;
import com.miritec.koko.R;
import com.miritec.koko.base_ui.ViewUtils;
import com.miritec.koko.base_ui.dialogs.KokoDialog;
import com.miritec.koko.utilities.ProfileCellUtils;
import com.miritec.kokocore.base_ui.BaseDialogView;
import com.miritec.kokocore.conductor.BaseActivity;
import com.miritec.kokocore.conductor.ConductorUtils;
import com.miritec.kokocore.conductor.ControllerScreen;
import com.miritec.kokocore.mvp.MvpView;
import com.miritec.kokocore.mvp.ViewState;
import com.miritec.kokocore.profile_cell.MemberViewModel;
import com.miritec.kokocore.profile_cell.PlaceViewModel;
import com.miritec.kokocore.utils.AvatarBitmapBuilder;
import com.miritec.kokocore.utils.DisposableUtils;
import com.miritec.model_store.base.localstore.MemberEntity;
import com.miritec.model_store.places.CompoundCircleId;
import com.miritec.utils360.error_handling.Preconditions;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.subjects.PublishSubject;

public class ProfileView extends FrameLayout implements ProfileView2 {

    /**
     * Tag for the file log entry written when the toolbar stream fails.
     */
    private final String logTag = ProfileView.class.getSimpleName();

    /**
     * Bound by ButterKnife inside setMember, so it stays null until the first new non-null member
     * id arrives.
     */
    @BindView(R.id.profile_recycler_view) RecyclerView recyclerView;

    private ProfilePresenter<ProfileView2> presenter;
    /**
     * Created on the first attach and reused on later attaches. Every setter that forwards data
     * dereferences it, so those calls need an attach first.
     */
    private HistoryAdapter historyAdapter;

    /**
     * Disposed directly in onDetachedFromWindow, not in disposeSubscriptions.
     */
    private Disposable memberViewModelSubscription;
    private Disposable toolbarSubscription;
    /**
     * Must be supplied before setToolBarMemberViewModel, which skips subscribing while this is
     * null.
     */
    private Observable<Boolean> isVisibleObservable;
    private Disposable directionsSubscription;

    /**
     * Set true by render when another ProfileController replaces this one; it keeps the shared
     * toolbar visible when this view detaches.
     */
    private boolean navigatingToDetail;
    /**
     * The member currently bound to the list; setMember compares against it to skip rebinding the
     * same member.
     */
    private CompoundCircleId memberId;
    private PublishSubject<Boolean> learnMoreSubject = PublishSubject.create();
    /**
     * Emits 1 from the other-user wifi banner's retry and 0 from the self-user banner's retry.
     */
    private PublishSubject<Integer> actionBarSubject = PublishSubject.create();
    private ObjectAnimator refreshAnimator;
    /**
     * Action view of the refresh menu item, rotated during a refresh. It is captured before the
     * item may be removed from the menu.
     */
    private View refreshView;
    /**
     * Whether the member's avatar status was last seen as ACTIVE. It starts false, so the refresh
     * item stays hidden until an active status arrives.
     */
    private boolean memberActive;
    /**
     * First name from the latest member view model, used when loading history and in the refresh
     * failure toast.
     */
    private String memberName;
    private View messageView;

    public ProfileView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public Observable<Boolean> getLearnMoreObservable() {
        return learnMoreSubject;
    }

    @Override
    public Observable<Integer> getActionBarSelectionObservable() {
        return actionBarSubject;
    }

    @Override
    public void setIsVisibleObservable(Observable<Boolean> visibleObservable) {
        this.isVisibleObservable = visibleObservable;
    }

    @Override
    public float getProfileCellHeight() {
        return ProfileCellUtils.getPillarProfileCellHeight(getContext());
    }

    /**
     * Must run before the view is attached, since onAttachedToWindow takes the adapter's inputs
     * from the presenter.
     */
    public void setPresenter(ProfilePresenter<ProfileView2> presenter) {
        this.presenter = presenter;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // On the first attach the adapter gets the active user id plus the presenter's profile id,
        // network API, utils, model store and event bus. Later attaches only reset its records.
        if (historyAdapter == null) {
            historyAdapter = new HistoryAdapter(getViewContext(),
                    SettingsProvider.getActiveUserId(getViewContext()),
                    null,
                    learnMoreSubject,
                    presenter.getProfileId(),
                    presenter.getNetworkApi(),
                    presenter.getUtils(),
                    presenter.getModelStore(),
                    presenter.getCore360Api());
        } else {
            historyAdapter.resetRecords();
        }

        // Registration happens after the adapter exists, because this view's setters forward to
        // the adapter.
        presenter.attachView(this);
        setToolbarVisible(true);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // Order on detach: unregister from the presenter, stop the spinner, dispose the member and
        // other subscriptions, then cancel adapter loads.
        presenter.detachView(this);
        stopRefreshAnimation();
        if (memberViewModelSubscription != null && !memberViewModelSubscription.isDisposed()) {
            memberViewModelSubscription.dispose();
        }
        disposeSubscriptions();

        historyAdapter.cancelLoads();
        // A normal detach hides the toolbar; when render has started a replacement profile it is
        // left visible.
        if (!navigatingToDetail) {
            setToolbarVisible(false);
        }
    }

    @Override
    public void setMember(CompoundCircleId memberId) {
        // A null id is ignored. A repeat of the current id skips rebinding but still rebuilds the
        // menu.
        if (memberId != null) {
            if (!memberId.equals(this.memberId)) {
                this.memberId = memberId;

                // Binding happens here rather than at inflation, so recyclerView is only usable
                // after the first new member id.
                ButterKnife.bind(this);

                final Context context = getViewContext();
                final LinearLayoutManager layoutManager = new LinearLayoutManager(context);
                recyclerView.setLayoutManager(layoutManager);
                recyclerView.setAdapter(historyAdapter);
                recyclerView.setRecyclerListener(historyAdapter);

                // memberName is still null here if no member view model has arrived yet.
                historyAdapter.refreshHistory(this.memberId.getValue(), this.memberId.getCircleId(), memberName);

                presenter.attachView(this);
                // The presenter receives the recycler view only after the layout manager, adapter
                // and recycler listener are set on it.
                presenter.getRecyclerViewSubject().onNext(recyclerView);
            }

            // The id's string form is compared with the presenter's active member id to decide
            // which menu items stay.
            setupMenu(memberId.toString());
        }
    }

    @Override
    public void setAddress(String address, int pos) {
        historyAdapter.setAddress(address, pos);
    }

    @Override
    public void notifyCellChanged(final int position) {
        historyAdapter.notifyItemChanged(position);
    }

    @Override
    public Context getViewContext() {
        return ViewUtils.getActivity(getContext());
    }

    @Override
    public void addChild(MvpView view) {
        // NO OP
    }

    @Override
    public void removeChild(MvpView view) {
        // NO OP
    }

    @Override
    public void refresh() {
        // NO OP
    }

    @Override
    public void render(ViewState viewState) {
        // Any ViewState other than a ControllerScreen fails this cast with a ClassCastException.
        ControllerScreen screen = (ControllerScreen) viewState;
        // Another profile replaces the top controller on the router hosting this view, so back
        // does not return to this profile. Any other screen is pushed on the activity's router and
        // can be popped back to. Both use horizontal slide transitions.
        if (screen.getController() instanceof ProfileController) {
            navigatingToDetail = true;
            final com.bluelinelabs.conductor.Router router = ConductorUtils.findRouter(this);
            if (router != null) {
                router.replaceTopController(com.bluelinelabs.conductor.RouterTransaction.with(screen.getController())
                        .pushChangeHandler(new com.bluelinelabs.conductor.changehandler.HorizontalChangeHandler())
                        .popChangeHandler(new com.bluelinelabs.conductor.changehandler.HorizontalChangeHandler()));
            }
        } else {
            final com.bluelinelabs.conductor.Router router = ((BaseActivity) getContext()).getRouter();
            if (router != null) {
                router.pushController(com.bluelinelabs.conductor.RouterTransaction.with(screen.getController())
                        .pushChangeHandler(new com.bluelinelabs.conductor.changehandler.HorizontalChangeHandler())
                        .popChangeHandler(new com.bluelinelabs.conductor.changehandler.HorizontalChangeHandler()));
            }
        }
    }

    @Override
    public void renderOverlay(ViewState viewState) {
        // NO-OP
    }

    @Override
    public void setDirectionsCellViewModelObservable(Observable<DirectionsCellViewModel> viewModelObservable) {
        // firstElement takes only the first directions model and then completes, so later
        // emissions are ignored; disposeSubscriptions drops the disposable.
        directionsSubscription = viewModelObservable.firstElement().subscribe(this::showDirectionsCard);
    }

    private void showDirectionsCard(final DirectionsCellViewModel directionsCellViewModel) throws Exception {
        String message = "Got Directions Card Data = " + directionsCellViewModel;
        historyAdapter.setProfileInfo(directionsCellViewModel);
    }

    @Override
    public void setMemberViewModelObservable(final Flowable<MemberViewModel> memberViewModelObservable) {
        // The adapter gets its own Observable form of the stream, while this view subscribes
        // separately to track the member's name and active state.
        historyAdapter.setMemberViewModels(memberViewModelObservable.toObservable());
        memberViewModelSubscription = memberViewModelObservable.subscribe(this::updateMember);
    }

    /**
     * The name is updated on every emission, but the menu is rebuilt only when the active flag
     * flips. Starting from false, an ACTIVE status sets it true and rebuilds; a second ACTIVE does
     * nothing; a later non-ACTIVE status sets it false and rebuilds again.
     */
    private void updateMember(MemberViewModel viewModel) throws Exception {
        boolean active = viewModel.getAvatarStatus() == AvatarBitmapBuilder.AvatarBitmapInfo.AvatarStatus.ACTIVE;
        memberName = viewModel.getFirstName();
        if (memberActive ^ active) { memberActive = active; setupMenu(viewModel.getMemberId()); }
    }

    @Override
    public void setMemberEntityObservable(final Observable<MemberEntity> memberEntityObservable) {
        historyAdapter.setMemberEntities(memberEntityObservable);
    }

    @Override
    public void setToolBarMemberViewModel(final Flowable<MemberProfileInfo> toolbarObservable) {
        // Without a visibility stream no toolbar subscription is made, and the toolbar keeps
        // whatever state it had.
        if (isVisibleObservable != null) {
            // combineLatest emits once both streams have emitted, then on each new value of
            // either. The visibility stream keeps only its latest value under backpressure. An
            // error goes to reportToolbarError and ends the subscription.
            toolbarSubscription = Flowable.combineLatest(toolbarObservable, isVisibleObservable
                    .toFlowable(BackpressureStrategy.LATEST), ProfileView::applyToolbarState)
                    .subscribe(this::setupToolbar, this::reportToolbarError);
        }
    }

    /**
     * Sets the expanded flag on the incoming object itself and returns that same object, so each
     * combined emission mutates what the toolbar stream emitted.
     */
    private static MemberProfileInfo applyToolbarState(
            final MemberProfileInfo memberProfileInfo,
            final Boolean isVisible) throws Exception {
        memberProfileInfo.setExpanded(isVisible);
        return memberProfileInfo;
    }

    /**
     * Writes the failure to the file log and sends an analytics event carrying the error message.
     */
    private void reportToolbarError(Throwable throwable) throws Exception {
        FileLoggerApi.logMessage(getContext(), logTag, "Failure Profile setupToolbar: " + throwable.getMessage());
        MetricsApi.trackAnswersEvent(getContext(), "profile-member-toolbar-error", "error", throwable.getMessage());
    }

    /**
     * Only the toolbar and directions subscriptions are disposed here; the member view model
     * subscription is handled in onDetachedFromWindow.
     */
    @Override
    public void disposeSubscriptions() {
        DisposableUtils.disposeQuietly(toolbarSubscription);
        DisposableUtils.disposeQuietly(directionsSubscription);
    }

    /**
     * This setter and the two below pass click subjects straight to the adapter, which must
     * already exist.
     */
    @Override
    public void setProfileCardSelectionSubject(PublishSubject<ProfileRecord> subject) {
        historyAdapter.setRecordClicks(subject);
    }

    @Override
    public void setNamePlacePublishSubject(PublishSubject<PlaceViewModel> subject) {
        historyAdapter.setProfileClicks(subject);
    }

    @Override
    public void setProfileCardActionSubject(PublishSubject<IntHolder> subject) {
        historyAdapter.setHistoryClicks(subject);
    }

    /**
     * Builds an upsell dialog whose title and body are resource strings with the driver protect
     * label inserted, then parsed as HTML. The primary button label includes trialDays, and both
     * button handlers come from the caller.
     */
    @Override
    public void showDriveReportUpsell(Consumer<KokoDialog> onPrimaryClick,
                                      Consumer<KokoDialog> onSecondaryClick,
                                      int trialDays) {
        KokoDialog.Builder builder = new KokoDialog.Builder();
        Context context = getContext();
        String premium = context.getString(R.string.life360_driver_protect);
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View customView = inflater.inflate(R.layout.upsell_drive_report, null);
        String title = context.getString(R.string.upgrade_for_safe_drive_reviews, premium);
        // API 24 and later take a parse mode flag; older releases use the single-argument
        // fromHtml.
        Spanned titleSpannable = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ?
                Html.fromHtml(title, Html.FROM_HTML_MODE_LEGACY) : Html.fromHtml(title);
        String body = context.getString(R.string.drive_report_upsell_message, premium);
        Spanned bodySpannable = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ?
                Html.fromHtml(body, Html.FROM_HTML_MODE_LEGACY) : Html.fromHtml(body);
        builder.setContentView(customView)
                .setTitle(titleSpannable)
                .setBody(bodySpannable)
                .setPrimaryButton(context.getString(R.string.premium_checkout_trial_for_x_days, trialDays))
                .setSecondaryButton(context.getString(R.string.learn_more))
                .setClickable(true)
                .setCancelable(true)
                .setOnPrimaryClick(onPrimaryClick)
                .setOnSecondaryClick(onSecondaryClick)
                .build(getViewContext())
                .showDialog();
    }

    /**
     * A cancelable notice whose only button dismisses the dialog.
     */
    @Override
    public void showLowBatteryDialog() {
        KokoDialog.Builder builder = new KokoDialog.Builder();
        Context context = getContext();
        builder.setTitle(context.getString(R.string.low_batt_drive_title))
                .setBody(context.getString(R.string.low_batt_drive_message))
                .setPrimaryButton(context.getString(R.string.ok_caps))
                .setOnPrimaryClick(BaseDialogView::dismissDialog)
                .setClickable(true)
                .setCancelable(true)
                .build(getViewContext())
                .showDialog();
    }

    /**
     * Tapping retry on this banner emits 1 on actionBarSubject; the self-user banner below emits
     * 0.
     */
    @Override
    public void showWifiOffOtherUserBanner() {
        ViewUtils.showActionBanner(getContext(), R.layout.wifi_off_other_user, this::onOtherUserRetryClicked);
    }

    private void onOtherUserRetryClicked(View view) {
        actionBarSubject.onNext(1);
    }

    @Override
    public void showWifiOffSelfUserBanner() {
        ViewUtils.showActionBanner(getContext(), R.layout.wifi_off_self_user, this::onSelfRetryClicked);
    }

    private void onSelfRetryClicked(View view) {
        actionBarSubject.onNext(0);
    }

    /**
     * Removes any action banner; setToolbarVisible also does this on every call.
     */
    @Override
    public void hideBanner() {
        ViewUtils.hideActionBanner(getContext());
    }

    /**
     * Delegates to the adapter's restartLoading.
     */
    @Override
    public void restartHistory(String circleId) {
        historyAdapter.restartLoading();
    }

    /**
     * Clears and reinflates the shared toolbar menu on each call, so items removed for an earlier
     * member return before the rules are applied again.
     */
    private void setupMenu(final String memberIdString) {
        final boolean currentUser = memberIdString.equals(presenter.getActiveMemberId());

        Toolbar toolbar = getToolbar();
        if (toolbar != null) {
            if (toolbar.getMenu() != null) {
                toolbar.getMenu().clear();
            }
            toolbar.inflateMenu(R.menu.koko_profile_menu);
            // If the refresh item has no action view, it stays in the menu with no click listener.
            this.refreshView = toolbar.getMenu().findItem(R.id.action_refresh).getActionView();
            if (refreshView != null) {
                // Refresh is removed when viewing the current user or an inactive member; for
                // another active member it gets a click listener. Another active member keeps both
                // refresh and message, while the current user keeps neither.
                if (currentUser || !memberActive) {
                    toolbar.getMenu().removeItem(R.id.action_refresh);
                } else {
                    this.refreshView.setOnClickListener(this::onRefreshClicked);
                }
            }

            if (currentUser) {
                toolbar.getMenu().removeItem(R.id.action_message);
            } else {
                this.messageView = toolbar.getMenu().findItem(R.id.action_message).getActionView();
                if (this.messageView != null) {
                    this.messageView.setOnClickListener(this::onMessageClicked);
                }
            }
        }
    }

    /**
     * Asks the presenter to start and spins the icon until finishRefresh stops it.
     */
    private void onRefreshClicked(View view) {
        presenter.onStart();
        startRefreshAnimation();
    }

    /**
     * A tap on the message item calls the presenter's onStop.
     */
    private void onMessageClicked(View view) {
        presenter.onStop();
    }

    @Override
    public void setToolbarTitle(String title) {
        // A null or empty title is ignored, leaving the toolbar unchanged.
        if (!TextUtils.isEmpty(title)) {
            BaseActivity activity = (BaseActivity) ViewUtils.getActivity(getContext());
            Toolbar toolbar = getToolbar();
            toolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_material);
            // The back arrow calls the activity's onBackPressed.
            toolbar.setNavigationOnClickListener((v) -> navigateBack(activity, v));
            toolbar.setTitle(title);
            // On API 23 and later the toolbar gets a top margin equal to the status bar height, so
            // it sits below the status bar.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                AppBarLayout.LayoutParams lp = (AppBarLayout.LayoutParams) toolbar.getLayoutParams();
                lp.setMargins(0, ViewUtils.getStatusBarHeight(getContext()), 0, 0);
            }
            toolbar.setVisibility(VISIBLE);
        }
    }

    private static void navigateBack(BaseActivity activity, View view) {
        activity.onBackPressed();
    }

    private void setupToolbar(MemberProfileInfo memberProfileInfo) {
        Toolbar toolbar = getToolbar();
        toolbar.setTitle(memberProfileInfo.getName());
        // A null location text leaves the previous subtitle in place.
        if (memberProfileInfo.getLocationText() != null) {
            toolbar.setSubtitle(memberProfileInfo.getLocationText());
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            AppBarLayout.LayoutParams lp = (AppBarLayout.LayoutParams) toolbar.getLayoutParams();
            lp.setMargins(0, ViewUtils.getStatusBarHeight(getContext()), 0, 0);
        }
        toolbar.setVisibility(VISIBLE);
    }

    private void setToolbarVisible(boolean visible) {
        Toolbar toolbar = getToolbar();
        // Any action banner is hidden whether the toolbar is being shown or hidden.
        ViewUtils.hideActionBanner(getContext());
        toolbar.setVisibility(visible ? VISIBLE : GONE);
    }

    /**
     * The toolbar belongs to the activity and is found by id in the window's decor view, so every
     * profile view on that activity shares it. A missing toolbar fails the null check.
     */
    private Toolbar getToolbar() {
        final BaseActivity activity = (BaseActivity) ViewUtils.getActivity(getContext());
        Toolbar toolbar = activity.getWindow().getDecorView().findViewById(R.id.view_toolbar);
        Preconditions.checkNotNull(toolbar);
        return toolbar;
    }

    @Override
    public void finishRefresh(boolean success) {
        // A failed refresh shows a short toast naming the member; the spinner stops in either
        // case.
        if (!success) {
            Context context = getContext();
            Toast toast = AndroidUtils
                    .makeCustomToast(
                            context,
                            context.getString(R.string.could_not_find_note, memberName),
                            Toast.LENGTH_SHORT
                    );
            toast.show();
        }
        stopRefreshAnimation();
    }

    private void startRefreshAnimation() {
        // One full turn per second, from 0 to 360 degrees over 1000 ms. It runs linearly and
        // repeats until cancelled.
        stopRefreshAnimation();
        // The earlier animator was just cancelled, so only one rotation runs on the refresh icon
        // at a time.
        this.refreshAnimator = ObjectAnimator.ofFloat(this.refreshView, "rotation", 0.0F, 360.0F);
        this.refreshAnimator.setDuration(1000);
        this.refreshAnimator.setInterpolator(new LinearInterpolator());
        this.refreshAnimator.setRepeatCount(ValueAnimator.INFINITE);
        this.refreshAnimator.start();
    }

    private void stopRefreshAnimation() {
        // Does nothing before the first refresh; otherwise it cancels the spin and sets the icon
        // back upright.
        if (this.refreshAnimator != null) {
            this.refreshAnimator.cancel();
            this.refreshView.setRotation(0.0F);
        }
    }

    @Override
    public void dismiss() {
        // NO OP
    }

    @Override
    public View getView() {
        return this;
    }
}
