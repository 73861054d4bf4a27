/*
 * Contract the tab bar presenter uses to drive its view. It covers tab selection and bar
 * visibility, map tour and upsell dialogs, the dialog background, the midboarding carousel,
 * location, battery saver and app optimization prompts with their dismiss calls, and the help
 * alert notice.
 */
package com.miritec.koko.tabbar;

import android.view.View;

import com.miritec.koko.base_ui.dialogs.KokoDialog;
import com.miritec.kokocore.mvp.MvpView;
import com.miritec.kokocore.profile_cell.MemberViewModel;
import com.miritec.model_store.base.localstore.MemberEntity;

import io.reactivex.functions.Consumer;

public interface TabBarViewable extends MvpView {

    /**
     * TabBarView reads the argument as a TabType ordinal, not as a BottomBar item id.
     */
    void selectTab(int tabId);

    void setTabBarVisible(boolean visible);

    /**
     * Order matters: TabBarView uses these ordinals as tabRoot child indexes and as the switch
     * values that map back to tab ids.
     */
    enum TabType {
        TAB_PEOPLE,
        TAB_PLACES,
        TAB_SAFETY,
        TAB_PROFILE,
    }

    void showAddMemberTour(View.OnClickListener clickListener, MemberViewModel viewModel);

    void showAddPlaceTour(Consumer<KokoDialog> primaryListener);

    void showUpsellDialog(View.OnClickListener dismissListener,
                          View.OnClickListener closeListener,
                          View.OnClickListener startTrialListener);

    void dismissMapTours();

    void showDialogBackground();

    float getProfileCellHeight();

    void removeDialogBackground();

    void setMidboardingVisible(boolean visible);

    void showLocationDialog(Consumer<KokoDialog> primaryListener, Consumer<KokoDialog> secondaryListener);

    void dismissLocationDialog();

    void showLocationSettingsDialog(Consumer<KokoDialog> okListener);

    void dismissLocationSettingsDialog();

    void showBatterySaverDialog(Consumer<KokoDialog> okListener);

    void showAppOptimizationDialog(Consumer<KokoDialog> okListener);

    void dismissBatterySaverDialog();

    void dismissAppOptimizationDialog();

    void showHelpAlertSent(MemberEntity memberEntity);
}
