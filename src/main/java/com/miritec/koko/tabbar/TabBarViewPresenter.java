/*
 * Declares the abstract operations that tab bar logic calls on its view side. It keeps no state
 * and has no bodies, so each subclass decides how tabs, visibility, messages, dialogs and overlays
 * behave. It binds to a view through the LifecyclePresenter it extends.
 */
package com.miritec.koko.tabbar;

import android.app.Activity;
import android.view.View;

import com.miritec.koko.base_ui.dialogs.KokoDialog;
import com.miritec.koko.presenter.LifecyclePresenter;
import com.miritec.kokocore.mvp.MvpView;
import com.miritec.kokocore.profile_cell.MemberViewModel;
import com.miritec.model_store.base.localstore.MemberEntity;

import io.reactivex.functions.Consumer;

/**
 * What the tab bar logic asks of its view side: tabs, prompts and overlays. A prompt asked for
 * while no view can show it stays pending, and its listener runs once the view is there.
 */
public abstract class TabBarViewPresenter<V extends MvpView> extends LifecyclePresenter<V> {

    public abstract Activity getActivity();

    public abstract void showTab(int tab);

    public abstract void setTabBarVisible(boolean visible);

    public abstract void setMidboardingVisible(boolean visible);

    /**
     * The height is returned as a float, in whatever unit the implementing view measures it.
     */
    public abstract float getPillarHeight();

    public abstract void showMessage(int messageResId, boolean longDuration);

    public abstract void showHelpAlertSent(MemberEntity member);

    /**
     * Both listeners receive the shown KokoDialog, one for the OK action and one for dismissal.
     */
    public abstract void showLocationPrompt(Consumer<KokoDialog> okListener, Consumer<KokoDialog> dismissListener);

    public abstract void dismissLocationPrompt();

    public abstract void preparePrompt();

    public abstract void dismissPrompt();

    public abstract void hideOverlays();

    public abstract void showAddFamilyPrompt(View.OnClickListener listener, MemberViewModel viewModel);

    public abstract void showAddHomePrompt(Consumer<KokoDialog> listener);

    /**
     * Each listener handles one way out of the upsell: dismissing it, declining it, or starting
     * the trial.
     */
    public abstract void showPremiumUpsell(View.OnClickListener dismissListener,
                                           View.OnClickListener noThanksListener,
                                           View.OnClickListener trialListener);

    /**
     * The FUE prompt, the map tour and the plus overlay each use three calls: a pending check, a
     * listener setter and a show method.
     */
    public abstract boolean isFuePromptPending();

    public abstract void setFuePromptListener(Consumer<Object> listener);

    public abstract void showFuePrompt();

    public abstract boolean isMapTourPending();

    public abstract void setMapTourListener(Consumer<Object> listener);

    public abstract void showMapTour();

    public abstract boolean isPlusOverlayPending();

    public abstract void setPlusOverlayListener(Consumer<Object> listener);

    public abstract void showPlusOverlay();
}
