/*
 * Shows a full-screen overlay where the user picks the auto, street or satellite map mode. A click
 * highlights the chosen button at once, then forwards the choice to the presenter; tapping the
 * dimmed background or the close button asks the presenter to close. Showing and hiding animate
 * the selection sheet sliding from the bottom while the background fades. While the sheet is
 * visible, a looping animation zooms the auto button's images and fades its satellite image and
 * arrows in and out. Attaching to the window attaches the presenter, which starts the interactor;
 * detaching stops it and resets the animation.
 */
package com.miritec.koko.map_options;

import android.animation.ValueAnimator;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.transition.Fade;
import androidx.transition.Slide;
import androidx.transition.TransitionManager;
import androidx.transition.TransitionSet;

import butterknife.BindColor;
import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.miritec.koko.R;
import com.miritec.koko.R2;
import com.miritec.koko.base_ui.ViewUtils;
import com.miritec.kokocore.conductor.ConductorUtils;
import com.miritec.kokocore.mvp.MvpView;
import com.miritec.kokocore.mvp.ViewState;

public class MapOptionsView extends FrameLayout implements MapOptionsContract {
    private static final String TAG = "MapOptionsView";

    @BindColor(R2.color.grey_700)
    int grey700Color;

    @BindColor(R2.color.grape_500)
    int grape500Color;

    @BindView(R2.id.map_options_container)
    ViewGroup mapOptionsContainer;

    @BindView(R2.id.background_fade)
    ViewGroup backgroundFade;

    @BindView(R2.id.selection_view)
    ViewGroup selectionView;

    @BindView(R2.id.btnAuto)
    View btnAuto;

    @BindView(R2.id.btnAutoStreet)
    View autoStreet;

    @BindView(R2.id.btnAutoSatellite)
    View autoSatellite;

    @BindView(R2.id.ivAutoZoomArrows)
    ImageView ivAutoZoomArrows;

    @BindView(R2.id.tvAutoLabel)
    TextView tvAutoLabel;

    @BindView(R2.id.btnStreet)
    View btnStreet;

    @BindView(R2.id.tvStreetLabel)
    TextView tvStreetLabel;

    @BindView(R2.id.btnSatellite)
    View btnSatellite;

    @BindView(R2.id.tvSatelliteLabel)
    TextView tvSatelliteLabel;

    /**
     * Tracks whether the sheet should be visible. It survives detach and reattach, so
     * onAttachedToWindow can restore the hidden state or restart the animation.
     */
    private boolean selectionVisible;
    private MapOptionsPresenter presenter;
    /**
     * Only one animator is kept; startAutoZoom and resetAutoZoom cancel the current one before
     * replacing or resetting it.
     */
    private ValueAnimator autoZoomAnimator;

    public MapOptionsView(Context context, MapOptionsPresenter presenter) {
        super(context, null);
        this.presenter = presenter;
        initView(context);
    }

    private void initView(Context context) {
        ((LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.map_options_view, this, true);

        // Binding must follow inflation so the bound ids already exist inside this view.
        ButterKnife.bind(this);
    }

    @OnClick({R2.id.background_fade, R2.id.close_btn})
    void onCloseClick() {
        presenter.closeMapOptions();
    }

    @OnClick(R2.id.btnAuto)
    void onAutoClick() {
        // Highlighting first gives immediate feedback. The presenter then saves the mode and
        // closes the panel through the interactor.
        setActiveMapMode(0);
        presenter.selectAutomaticView();
    }

    @OnClick(R2.id.btnStreet)
    void onStreetClick() {
        setActiveMapMode(1);
        presenter.selectStreetView();
    }

    @OnClick(R2.id.btnSatellite)
    void onSatelliteClick() {
        setActiveMapMode(2);
        presenter.selectSatelliteView();
    }

    @Override
    public void setActiveMapMode(int mapOptionsMode) {
        // Exactly one button gets the grape background and label colour, and the other two get
        // transparent and grey. Any value other than 0, 1 or 2 leaves the current highlight
        // unchanged.
        switch (mapOptionsMode) {
            case 0:
                btnAuto.setBackgroundResource(R.color.grape_500);
                btnStreet.setBackgroundResource(R.color.transparent);
                btnSatellite.setBackgroundResource(R.color.transparent);
                tvAutoLabel.setTextColor(grape500Color);
                tvStreetLabel.setTextColor(grey700Color);
                tvSatelliteLabel.setTextColor(grey700Color);
                break;
            case 1:
                btnAuto.setBackgroundResource(R.color.transparent);
                btnStreet.setBackgroundResource(R.color.grape_500);
                btnSatellite.setBackgroundResource(R.color.transparent);
                tvAutoLabel.setTextColor(grey700Color);
                tvStreetLabel.setTextColor(grape500Color);
                tvSatelliteLabel.setTextColor(grey700Color);
                break;
            case 2:
                btnAuto.setBackgroundResource(R.color.transparent);
                btnStreet.setBackgroundResource(R.color.transparent);
                btnSatellite.setBackgroundResource(R.color.grape_500);
                tvAutoLabel.setTextColor(grey700Color);
                tvStreetLabel.setTextColor(grey700Color);
                tvSatelliteLabel.setTextColor(grape500Color);
                break;
        }
    }


    public void setViewState(boolean selectionViewState) {

        // Transitions are begun before the visibility changes below so the framework animates
        // them: the sheet fades and slides from the bottom, and the background only fades, both
        // over 300 ms.
        TransitionSet slide = new TransitionSet()
                .addTransition(
                        new Fade())
                .addTransition(new Slide(Gravity.BOTTOM))
                .setDuration(300);
        TransitionManager.beginDelayedTransition(selectionView, slide);

        TransitionSet transitionSet = new TransitionSet()
                .addTransition(new Fade())
                .setDuration(300);
        TransitionManager.beginDelayedTransition(backgroundFade, transitionSet);

        this.selectionVisible = selectionViewState;
        if (!selectionVisible) {
            selectionView.setVisibility(GONE);
            backgroundFade.setVisibility(GONE);
            // Resetting on hide returns the auto button to the street image at normal scale for
            // the next opening.
            resetAutoZoom();
        } else {
            selectionView.setVisibility(VISIBLE);
            backgroundFade.setVisibility(VISIBLE);
            startAutoZoom();
        }
    }

    private void resetAutoZoom() {
        if (autoZoomAnimator != null) {
            autoZoomAnimator.cancel();
        }
        autoStreet.setAlpha(1f);
        autoStreet.setScaleX(1f);
        autoStreet.setScaleY(1f);
        // The satellite image and the arrows start fully transparent, and the animation fades them
        // in.
        autoSatellite.setAlpha(0f);
        autoSatellite.setScaleX(1f);
        autoSatellite.setScaleY(1f);
        ivAutoZoomArrows.setAlpha(0f);
        ivAutoZoomArrows.setScaleX(1f);
        ivAutoZoomArrows.setScaleY(1f);
    }

    @SuppressWarnings(value = "PointlessArithmeticExpression")
    private void startAutoZoom() {
        if (autoZoomAnimator != null) {
            autoZoomAnimator.cancel();
        }
        // Animates from 1 to 1.3 and back to 1 over 5 s, so each half takes 2.5 s with the linear
        // interpolator. The 1.5 s start delay applies before the first cycle, after which it
        // repeats indefinitely.
        autoZoomAnimator = ValueAnimator.ofFloat(1f, 1.3f, 1f);

        autoZoomAnimator.setDuration(5000);
        autoZoomAnimator.setStartDelay(1500);
        autoZoomAnimator.setInterpolator(new LinearInterpolator());
        autoZoomAnimator.setRepeatCount(ValueAnimator.INFINITE);
        autoZoomAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                float value = (float) valueAnimator.getAnimatedValue();
                // The peak value 1.3 itself is skipped, so that frame keeps the values from the
                // previous update.
                if (value < 1.3f) {
                    autoStreet.setScaleX(value);
                    autoStreet.setScaleY(value);

                    autoSatellite.setScaleX(value);
                    autoSatellite.setScaleY(value);
                    ivAutoZoomArrows.setScaleX(value);
                    ivAutoZoomArrows.setScaleY(value);

                    // Maps scale linearly onto alpha 0 to 1. For example, scale 1.15 gives (1.15 -
                    // 1) / 0.3 = 0.5, so the arrows and satellite image are half visible midway
                    // up.
                    float alpha = ((value - 1) / (1.3f - 1));
                    ivAutoZoomArrows.setAlpha(alpha);
                    autoSatellite.setAlpha(alpha);
                }
            }
        });

        autoZoomAnimator.start();
    }

    @Override
    public void hide() {
        setViewState(false);
    }

    @Override
    public void show() {
        setViewState(true);
    }

    @Override
    public void refresh() {
        /* no-op*/
    }

    @Override
    public void addChild(MvpView mvpView) {
        /* no-op*/
    }

    @Override
    public void removeChild(@NonNull MvpView mvpView) {
        /* no-op*/
    }

    @Override
    public Context getViewContext() {
        // Returns the hosting Activity that ViewUtils resolves from this view's context.
        return ViewUtils.getActivity(getContext());
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void render(@NonNull ViewState viewState) {
        ConductorUtils.pushScreenToView(viewState, this);
    }

    @Override
    public void renderOverlay(@NonNull ViewState viewState) {
        throw new UnsupportedOperationException("Not implemented yet");
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Attaching the presenter starts the interactor, which reads the stored mode and
        // highlights it through setActiveMapMode.
        presenter.attachView(this);

        // While the sheet is closed, it and the background are hidden without a transition. When
        // it is open, the zoom restarts, because the last detach reset it.
        hideSelectionIfInactive();
        if (selectionVisible) {
            startAutoZoom();
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Detaching the presenter stops the interactor, which records whether the panel was open
        // and drops its bus subscriptions.
        presenter.detachView(this);
        resetAutoZoom();
    }

    private void hideSelectionIfInactive() {
        if (!selectionVisible) {
            // INVISIBLE keeps the layout space, unlike the GONE used by setViewState.
            selectionView.setVisibility(INVISIBLE);
            backgroundFade.setVisibility(INVISIBLE);
        }
    }
}
