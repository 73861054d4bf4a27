/*
 * Adapts tab-bar view requests for a TabBarViewable. Lifecycle callbacks go to a separately set
 * TabBarPresenter. Most view requests go straight to the attached view and are dropped when none
 * is attached. The add-home, add-family and premium-upsell prompts are instead kept as Runnables,
 * which their show method runs and clears at once or later. On attach, a registered listener for
 * each still-pending prompt is called with the new view. The capability checks and toast helper
 * resolve an Activity from the attached view and fall back to false or no-op without one.
 */
package com.miritec.koko.tabbar;

import android.app.Activity;
import android.view.View;
import android.widget.Toast;

import com.miritec.android.shared.utils.AndroidUtils;
import com.miritec.koko.base_ui.ViewUtils;
import com.miritec.koko.base_ui.dialogs.KokoDialog;
import com.miritec.kokocore.profile_cell.MemberViewModel;
import com.miritec.model_store.base.localstore.MemberEntity;

import io.reactivex.functions.Consumer;

public class TabBarPresenter2<V extends TabBarViewable> extends TabBarViewPresenter<V> {

    /**
     * Must be set through setPresenter before the first lifecycle callback or tab query, because
     * every one of them dereferences it without a null check.
     */
    private TabBarPresenter presenter;

    /**
     * Prompts asked for while no view was attached, each with the listener that shows it once a
     * view attaches. The FUE prompt is the add-home prompt, the map tour the add-family prompt and
     * the plus overlay the premium upsell.
     */
    private Runnable pendingFuePrompt;
    private Runnable pendingMapTour;
    private Runnable pendingPlusOverlay;
    /**
     * Each listener is called at most once, by onViewAttached, and is cleared on every attach
     * whether or not its prompt was pending, so it must be set again before the next attach.
     */
    private Consumer<Object> fuePromptListener;
    private Consumer<Object> mapTourListener;
    private Consumer<Object> plusOverlayListener;

    @Override
    protected void onViewAttached(V view) {
        // onCreate returns before any pending-prompt listener is called.
        presenter.onCreate();
        // A listener fires only when its prompt is pending and the listener is set; it receives
        // the view, and the pending Runnable is neither run nor cleared here, only by
        // showFuePrompt, showMapTour or showPlusOverlay.
        notifyPending(pendingFuePrompt, fuePromptListener, view);
        fuePromptListener = null;
        notifyPending(pendingMapTour, mapTourListener, view);
        mapTourListener = null;
        notifyPending(pendingPlusOverlay, plusOverlayListener, view);
        plusOverlayListener = null;
    }

    /**
     * Catches any exception from the Rx Consumer, checked or unchecked, and rethrows it as an
     * IllegalStateException; this aborts onViewAttached, so later prompts' listeners are skipped
     * and the failing listener's field is not cleared.
     */
    private static void notifyPending(Runnable pending, Consumer<Object> listener, Object view) {
        if (pending != null && listener != null) {
            try {
                listener.accept(view);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /**
     * Pending prompts survive detach; only the presenter's onPause is called.
     */
    @Override
    protected void onViewDetached(V view) {
        presenter.onPause();
    }

    @Override
    protected void onViewStart(V v) {
        presenter.onStart();
    }

    @Override
    protected void onViewStop(V view) {
        presenter.onStop();
    }

    /**
     * Delegates to presenter.selectTab(i) and returns its result, so whatever selectTab does
     * happens on every call.
     */
    public boolean isItemSelected(int i) {
        return presenter.selectTab(i);
    }

    public boolean isSheetExpanded() {
        return presenter.activatePlusScreen();
    }

    public int getSelectedTab() {
        return presenter.getSelectedTab();
    }

    public void setPresenter(TabBarPresenter presenter) {
        this.presenter = presenter;
    }

    /**
     * Each view method below silently drops the call when no view is attached, so calls made
     * before attach or after detach have no effect and are not queued. The three prompts are the
     * exception: they stay pending until a view attaches.
     */
    @Override
    public void setTabBarVisible(boolean visible) {
        if (getView() != null)
            getView().setTabBarVisible(visible);
    }

    @Override
    public void showTab(int tab) {
        if (getView() != null)
            getView().selectTab(tab);
    }

    @Override
    public void showAddFamilyPrompt(View.OnClickListener onClickListener, MemberViewModel viewModel) {
        // A second call before the prompt shows replaces the stored Runnable, so only the latest
        // listener and model are shown; getView() is read when the Runnable runs, not when it is
        // built.
        pendingMapTour = () -> getView().showAddMemberTour(onClickListener, viewModel);
        // With a view attached the prompt runs and clears at once; otherwise it waits for a later
        // showMapTour or an attach listener.
        if (getView() != null)
            showMapTour();
    }

    @Override
    public void showAddHomePrompt(Consumer<KokoDialog> consumer) {
        pendingFuePrompt = () -> getView().showAddPlaceTour(consumer);
        if (getView() != null)
            showFuePrompt();
    }

    @Override
    public void showPremiumUpsell(final View.OnClickListener placesTourDone, final View.OnClickListener secondOption, final View.OnClickListener thirdOption) {
        pendingPlusOverlay = () -> getView().showUpsellDialog(placesTourDone,secondOption,thirdOption);
        if (getView() != null)
            showPlusOverlay();
    }

    @Override
    public void dismissPrompt() {
        if (getView() != null)
            getView().dismissMapTours();
    }

    @Override
    public void hideOverlays() {
        if (getView() != null)
            getView().removeDialogBackground();
    }

    @Override
    public void preparePrompt() {
        if (getView() != null)
            getView().showDialogBackground();
    }

    @Override
    public void showLocationPrompt(Consumer<KokoDialog> bottomDialog, Consumer<KokoDialog> sideDialog) {
        if (getView() != null)
            getView().showLocationDialog(bottomDialog, sideDialog);
    }

    /**
     * Top, bottom and side map to the battery-saver, app-optimization and location-settings
     * dialogs; showMessaging, showMapOptions and showPlus dismiss those same three, in that order.
     */
    public void showTopDialog(Consumer<KokoDialog> topDialog) {
        if (getView() != null)
            getView().showBatterySaverDialog(topDialog);
    }

    public void showBottomDialog(Consumer<KokoDialog> bottomDialog) {
        if (getView() != null)
            getView().showAppOptimizationDialog(bottomDialog);
    }

    public void showSideDialog(Consumer<KokoDialog> dialogConsumer) {
        if (getView() != null)
            getView().showLocationSettingsDialog(dialogConsumer);
    }

    @Override
    public void dismissLocationPrompt() {
        if (getView() != null)
            getView().dismissLocationDialog();
    }

    public void showMessaging() {
        if (getView() != null)
            getView().dismissBatterySaverDialog();
    }

    public void showMapOptions() {
        if (getView() != null)
            getView().dismissAppOptimizationDialog();
    }

    public void showPlus() {
        if (getView() != null)
            getView().dismissLocationSettingsDialog();
    }


    @Override
    public void showHelpAlertSent(MemberEntity memberEntity) {
        if (getView() != null)
            getView().showHelpAlertSent(memberEntity);
    }


    @Override
    public Activity getActivity() {
        if (getView() == null) {
            return null;
        }
        // Needs both the TabBarViewable and its underlying View; ViewUtils resolves the Activity
        // from that View's context.
        return ViewUtils.getActivity(getView().getView().getContext());
    }

    /**
     * Returns AndroidUtils.isPowerSaveModeEnabled for the attached activity, or false with no
     * view.
     */
    public boolean isTablet() {
        Activity activity = getActivity();
        if (activity != null) {
            return AndroidUtils.isPowerSaveModeEnabled(activity);
        }
        return false;
    }

    public boolean isLandscape() {
        Activity activity = getActivity();
        if (activity != null) {
            return AndroidUtils.shouldRequestIgnoreBatteryOptimizations(activity);
        }
        return false;
    }

    /**
     * True only when AndroidUtils.isLocationModeEnabled reports false; with no view it also
     * returns false, the same answer as when location mode is on.
     */
    public boolean isPhone() {
        Activity activity = getActivity();
        if (activity != null) {
            return !AndroidUtils.isLocationModeEnabled(activity);
        }
        return false;
    }

    @Override
    public float getPillarHeight() {
        // A result of 0 covers both a zero-height profile cell and no attached view.
        return getView() != null ? getView().getProfileCellHeight() : 0.0f;
    }

    @Override
    public void setMidboardingVisible(boolean show) {
        if (getView() != null)
            getView().setMidboardingVisible(show);
    }

    @Override
    public void showMessage(int messageResId, boolean longDuration) {
        Activity activity = getActivity();
        if (activity != null) {
            // Dropped, not deferred, when no activity is found; longDuration selects LENGTH_LONG,
            // otherwise LENGTH_SHORT.
            Toast.makeText(activity, messageResId, longDuration ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public boolean isFuePromptPending() {
        // True only while detached: once a view attaches, a still-stored prompt reports false here
        // although showFuePrompt would still run it.
        return pendingFuePrompt != null && getView() == null;
    }

    @Override
    public void setFuePromptListener(Consumer<Object> listener) {
        fuePromptListener = listener;
    }

    /**
     * Shows the pending add-home prompt, once; does nothing while no view is attached.
     */
    @Override
    public void showFuePrompt() {
        if (getView() != null && pendingFuePrompt != null) {
            Runnable prompt = pendingFuePrompt;
            // Cleared before running, so a prompt that requests itself again while running is
            // stored as a new pending prompt rather than wiped.
            pendingFuePrompt = null;
            prompt.run();
        }
    }

    @Override
    public boolean isMapTourPending() {
        return pendingMapTour != null && getView() == null;
    }

    @Override
    public void setMapTourListener(Consumer<Object> listener) {
        mapTourListener = listener;
    }

    @Override
    public void showMapTour() {
        if (getView() != null && pendingMapTour != null) {
            Runnable prompt = pendingMapTour;
            pendingMapTour = null;
            prompt.run();
        }
    }

    @Override
    public boolean isPlusOverlayPending() {
        return pendingPlusOverlay != null && getView() == null;
    }

    @Override
    public void setPlusOverlayListener(Consumer<Object> listener) {
        plusOverlayListener = listener;
    }

    @Override
    public void showPlusOverlay() {
        if (getView() != null && pendingPlusOverlay != null) {
            Runnable prompt = pendingPlusOverlay;
            pendingPlusOverlay = null;
            prompt.run();
        }
    }
}
