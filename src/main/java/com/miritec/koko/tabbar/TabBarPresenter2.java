package com.miritec.koko.tabbar;

import android.app.Activity;
import android.view.View;

import com.miritec.android.shared.utils.AndroidUtils;
import com.miritec.koko.base_ui.ViewUtils;
import com.miritec.koko.base_ui.dialogs.KokoDialog;
import com.miritec.koko.presenter.LifecyclePresenter;
import com.miritec.kokocore.profile_cell.MemberViewModel;
import com.miritec.model_store.base.localstore.MemberEntity;

import io.reactivex.functions.Consumer;

/**
 * Adapter that forwards view lifecycle callbacks to a TabBarPresenter and relays presenter
 * requests to the attached view.
 */
public class TabBarPresenter2<V extends TabBarViewable> extends LifecyclePresenter<V> {

    private TabBarPresenter presenter;

    /**
     * setPresenter must be called before the view attaches; every lifecycle callback dereferences
     * presenter without a null check.
     */
    @Override
    protected void onViewAttached(V view) {
        presenter.onCreate();
    }

    /**
     * Detaching maps to onPause, not a teardown call, so the same presenter can be resumed when a
     * view attaches again.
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
     * before attach or after detach have no effect and are not queued.
     */
    public void setProfileCellHidden(boolean hidden) {
        if (getView() != null)
            getView().setTabBarVisible(hidden);
    }

    public void setBadgeCount(int count) {
        if (getView() != null)
            getView().selectTab(count);
    }

    public void showMemberCell(View.OnClickListener onClickListener, MemberViewModel viewModel) {
        if (getView() != null)
            getView().showAddMemberTour(onClickListener, viewModel);
    }

    public void showDialog(Consumer<KokoDialog> consumer) {
        if (getView() != null)
            getView().showAddPlaceTour(consumer);
    }

    public void showOptionsCell(final View.OnClickListener placesTourDone, final View.OnClickListener secondOption, final View.OnClickListener thirdOption) {
        if (getView() != null)
            getView().showUpsellDialog(placesTourDone,secondOption,thirdOption);
    }

    public void showCircleSwitcher() {
        if (getView() != null)
            getView().dismissMapTours();
    }

    public void showMemberList() {
        if (getView() != null)
            getView().removeDialogBackground();
    }

    public void showPlaces() {
        if (getView() != null)
            getView().showDialogBackground();
    }

    public void showDialogs(Consumer<KokoDialog> bottomDialog, Consumer<KokoDialog> sideDialog) {
        if (getView() != null)
            getView().showLocationDialog(bottomDialog, sideDialog);
    }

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

    public void showSafety() {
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


    public void showMemberEntity(MemberEntity memberEntity) {
        if (getView() != null)
            getView().showHelpAlertSent(memberEntity);
    }


    /**
     * Returns null while no view is attached; otherwise resolves the Activity from the inner
     * view's Context through ViewUtils.
     */
    public Activity getActivity() {
        if (getView() == null) {
            return null;
        }
        return ViewUtils.getActivity(getView().getView().getContext());
    }

    /**
     * With no Activity this and the two checks below return false rather than throwing.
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

    public boolean isPhone() {
        Activity activity = getActivity();
        if (activity != null) {
            return !AndroidUtils.isLocationModeEnabled(activity);
        }
        return false;
    }

    /**
     * Reports 0 while detached, so callers doing layout maths get a neutral height instead of a
     * crash.
     */
    public float getProfileCellHeight() {
        return getView() != null ? getView().getProfileCellHeight() : 0.0f;
    }

    public void setMidboardingVisible(boolean show) {
        if (getView() != null)
            getView().setMidboardingVisible(show);
    }
}
