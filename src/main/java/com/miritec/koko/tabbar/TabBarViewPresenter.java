package com.miritec.koko.tabbar;

import android.app.Activity;
import android.view.View;

import com.miritec.koko.base_ui.dialogs.KokoDialog;
import com.miritec.kokocore.mvp.MvpView;
import com.miritec.kokocore.profile_cell.MemberViewModel;

import io.reactivex.functions.Consumer;

/**
 * What the tab bar logic asks of its view side: tabs, prompts and overlays. A prompt asked for
 * while no view can show it stays pending, and its listener runs once the view is there.
 */
public interface TabBarViewPresenter {

    MvpView getView();

    Activity getActivity();

    void showTab(int tab);

    void setTabBarVisible(boolean visible);

    void setMidboardingVisible(boolean visible);

    float getPillarHeight();

    void showMessage(int messageResId, boolean longDuration);

    void showLocationPrompt(Consumer<KokoDialog> okListener, Consumer<KokoDialog> dismissListener);

    void dismissLocationPrompt();

    void preparePrompt();

    void dismissPrompt();

    void hideOverlays();

    void showAddFamilyPrompt(View.OnClickListener listener, MemberViewModel viewModel);

    void showAddHomePrompt(Consumer<KokoDialog> listener);

    void showPremiumUpsell(View.OnClickListener dismissListener,
                           View.OnClickListener noThanksListener,
                           View.OnClickListener trialListener);

    boolean isFuePromptPending();

    void setFuePromptListener(Consumer<Object> listener);

    void showFuePrompt();

    boolean isMapTourPending();

    void setMapTourListener(Consumer<Object> listener);

    void showMapTour();

    boolean isPlusOverlayPending();

    void setPlusOverlayListener(Consumer<Object> listener);

    void showPlusOverlay();
}
