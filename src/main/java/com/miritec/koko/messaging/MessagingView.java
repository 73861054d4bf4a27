/*
 * A FrameLayout that inflates the messaging button layout into itself and forwards its clicks to
 * the presenter's onMessagingClicked. It attaches itself to the presenter while it is in a window
 * and detaches when it leaves. Most MvpView callbacks are no-ops; only render does work.
 */
package com.miritec.koko.messaging;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.miritec.koko.R;
import com.miritec.koko.base_ui.ViewUtils;
import com.miritec.kokocore.conductor.ConductorUtils;
import com.miritec.kokocore.mvp.MvpView;
import com.miritec.kokocore.mvp.ViewState;

/**
 * The messaging button laid over the tab bar's screens. A click asks the presenter to open
 * messaging.
 */
public class MessagingView extends FrameLayout implements MvpView {

    private final LaunchMessagingPresenter presenter;

    public MessagingView(Context context, LaunchMessagingPresenter presenter) {
        super(context, null);
        this.presenter = presenter;
        // attachToRoot is true, so the inflated children become this view's own and the
        // findViewById call below can reach the button.
        LayoutInflater.from(context).inflate(R.layout.messaging_view, this, true);
        findViewById(R.id.messaging_button).setOnClickListener(v -> presenter.onMessagingClicked());
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Paired with detachView in onDetachedFromWindow, so every attach to a window is matched
        // by a detach.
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
    public void renderOverlay(ViewState viewState) {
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
        // Returns what ViewUtils.getActivity finds for this view's context rather than the raw
        // context; onMessagingClicked passes it on to show the toast.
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
}
