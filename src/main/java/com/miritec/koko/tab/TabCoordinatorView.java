/*
 * CoordinatorLayout base for tab screens that inflates a given layout into itself and ties its
 * presenter to the window lifecycle. Attaching to a window calls presenter.attachView and
 * detaching calls detachView, so the presenter's view pairing follows the window. Child MVP views
 * are added filling the parent, refresh clears every child, render hands the state to
 * ConductorUtils, and hide and show switch visibility between GONE and VISIBLE.
 */
package com.miritec.koko.tab;

import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import butterknife.ButterKnife;

import com.miritec.koko.base_ui.ViewUtils;
import com.miritec.kokocore.conductor.ConductorUtils;
import com.miritec.kokocore.mvp.MvpView;
import com.miritec.kokocore.mvp.ViewState;

public class TabCoordinatorView extends CoordinatorLayout implements TabView {

    protected TabPresenter presenter;
    private boolean wasAttached = false;

    protected TabCoordinatorView(Context context, TabPresenter presenter, int layoutResourceId) {
        super(context);
        this.presenter = presenter;

        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService
                (Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with this as the root adds the layout's views as children of this layout.
        inflater.inflate(layoutResourceId, this);
        // Binding has to follow inflation so that the bound views already exist.
        ButterKnife.bind(this);

        // Only from API 23 on, the top padding keeps the content below the status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            setPadding(0, ViewUtils.getStatusBarHeight(context), 0, 0);
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        presenter.attachView(this);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        presenter.detachView(this);
    }

    @Override
    public Context getViewContext() {
        return getContext();
    }

    @Override
    public void addChild(MvpView childMvpView) {
        final View child = childMvpView.getView();
        LayoutParams layoutParams = new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        child.setLayoutParams(layoutParams);
        addView(child);
    }

    @Override
    public void removeChild(MvpView childMvpView) {
        removeView(childMvpView.getView());
    }

    @Override
    public void refresh() {
        // Removes every child, including the views inflated from the layout in the constructor.
        removeAllViews();
    }

    @Override
    public void render(ViewState viewState) {
        ConductorUtils.pushScreenToView(viewState, this);
    }

    @Override
    public void renderOverlay(ViewState viewState) {
        throw new UnsupportedOperationException("Not implemented yet");
    }

    @Override
    public void hide() {
        setVisibility(GONE);
    }

    @Override
    public void show() {
        setVisibility(VISIBLE);
    }

    @Override
    public View getView() {
        return this;
    }
}
