/*
 * Inflates the given layout into this CoordinatorLayout, binds its child views, and exposes click
 * streams for the primary button and the secondary text. It hands itself to the presenter when it
 * enters the window and withdraws when it leaves. Screen pushes and pops are forwarded to
 * ConductorUtils.
 */
package com.miritec.koko.love_note.love_note_viewer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.miritec.koko.R2;
import com.miritec.koko.base_ui.ViewUtils;
import com.miritec.kokocore.conductor.ConductorUtils;
import com.miritec.kokocore.mvp.MvpView;
import com.miritec.kokocore.mvp.ViewState;

import io.reactivex.Observable;

public class LoveNoteViewerView extends CoordinatorLayout implements LoveNoteViewerMvpView {

    @BindView(R2.id.description)
    TextView textDescription;
    @BindView(R2.id.btn_primary)
    Button btnPrimary;
    @BindView(R2.id.text_secondary)
    TextView textSecondary;

    @BindView(R2.id.avatar)
    ImageView avatar;
    @BindView(R2.id.name)
    TextView name;
    @BindView(R2.id.message)
    TextView message;

    private LoveNoteViewerPresenter presenter;
    Observable<Object> primaryClickObservable;
    Observable<Object> secondaryClickObservable;

    public LoveNoteViewerView(Context context, LoveNoteViewerPresenter presenter, int layoutId) {
        super(context);
        this.presenter = presenter;
        inflateLayout(layoutId);
    }

    private void inflateLayout(int layoutId) {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(layoutId, this);
        // Binding has to follow inflation, because the bound views are looked up among the
        // children just inflated; a missing id throws.
        ButterKnife.bind(this);
        // A null listener still makes this layout clickable. Taps on its empty areas are therefore
        // consumed here rather than reaching the views behind it.
        setOnClickListener(null);
        // RxView.clicks only installs its listener once subscribed, so these streams do nothing
        // until something subscribes.
        primaryClickObservable = com.jakewharton.rxbinding2.view.RxView.clicks(btnPrimary);
        secondaryClickObservable = com.jakewharton.rxbinding2.view.RxView.clicks(textSecondary);
    }

    @Override
    public Context getViewContext() {
        return ViewUtils.getActivity(getContext());
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void render(ViewState viewState) {
        ConductorUtils.pushScreenToView(viewState, this);
    }

    @Override
    public void renderOverlay(ViewState viewState) {
        ConductorUtils.popScreenFromView(viewState, this);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Attach and detach follow the window, so the presenter sees this view again each time it
        // is re-added.
        presenter.attachView(this);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        presenter.detachView(this);
    }

    @Override
    public void refresh() {

    }

    @Override
    public void addChild(MvpView mvpView) {

    }

    @Override
    public void removeChild(MvpView mvpView) {

    }

    public Observable<Object> getPrimaryClickObservable() {
        return primaryClickObservable;
    }

    public Observable<Object> getSecondaryClickObservable() {
        return secondaryClickObservable;
    }
}
