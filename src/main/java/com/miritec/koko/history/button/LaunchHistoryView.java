package com.miritec.koko.history.button;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.miritec.android.shared.utils.AndroidUtils;
import com.miritec.koko.R;
import com.miritec.koko.base_ui.ViewUtils;
import com.miritec.kokocore.conductor.ConductorUtils;
import com.miritec.kokocore.mvp.MvpView;
import com.miritec.kokocore.mvp.ViewState;

/**
 * Shows the history button as an inflated frame whose visibility and top margin the presenter
 * drives. It starts hidden, attaches itself to the presenter when added to a window and detaches
 * when removed, and forwards clicks to the presenter. render pushes a screen state through
 * ConductorUtils, while the other MvpView hooks do nothing.
 */
public class LaunchHistoryView extends FrameLayout implements LaunchHistoryContract {

    @BindView(R.id.history_layout)
    FrameLayout layout;

    /**
     * 100dp converted to pixels, subtracted from the slider top so the button sits that far above
     * the slider.
     */
    private int topOffset;
    /**
     * The layout's own params, mutated in place by setSliderTop; the cast throws
     * ClassCastException unless the inflated layout gives it RelativeLayout params.
     */
    private RelativeLayout.LayoutParams layoutParams;

    LaunchHistoryPresenter presenter;

    public void setPresenter(LaunchHistoryPresenter presenter) {
        this.presenter = presenter;
    }

    public LaunchHistoryView(Context context, LaunchHistoryPresenter presenter) {
        super(context, null);
        this.presenter = presenter;
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        li.inflate(R.layout.launch_history_view, this, true);
        ButterKnife.bind(this);
        // Hidden until a member-selection or visibility event makes it visible.
        setVisible(false);
        this.layoutParams = (RelativeLayout.LayoutParams) layout.getLayoutParams();
        this.topOffset = (int) AndroidUtils.dpToPx(getResources(), 100.0F);
    }

    @OnClick(R.id.history_layout)
    void onClicked() {
        presenter.onButtonClicked();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Attaching starts the listener through the presenter, so bus events only reach this view
        // while it is in a window.
        presenter.attachView(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        presenter.detachView(this);
    }

    @Override
    public void render(ViewState viewState) {
        ConductorUtils.pushScreenToView(viewState, this);
    }

    @Override
    public void renderOverlay(ViewState vs) {
        // do nothing
    }

    @Override
    public void addChild(MvpView view) {
        // do nothing
    }

    @Override
    public void removeChild(MvpView view) {
        // do nothing
    }

    @Override
    public Context getViewContext() {
        return ViewUtils.getActivity(getContext());
    }

    @Override
    public void refresh() {
        // do nothing
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void setSliderTop(int top) {
        // Example: a slider top of 900px where 100dp is 300px gives a top margin of 600px; a
        // slider top below the offset gives a negative margin.
        this.layoutParams.topMargin = top - this.topOffset;
        // Setting the params again makes the layout take the new margin on its next layout pass.
        layout.setLayoutParams(layoutParams);
    }

    @Override
    public void setVisible(boolean visible) {
        setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}
