/*
 * Frame layout acting as the profile detail MvpView: it attaches itself to its presenter while in
 * a window and receives profile records from that presenter.
 */
package com.miritec.koko.pillar_child.profile_detail;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.miritec.android.map.profile_v2.ProfileRecord;
import com.miritec.koko.base_ui.ViewUtils;
import com.miritec.kokocore.mvp.MvpView;
import com.miritec.kokocore.mvp.ViewState;

public class ProfileDetailView extends FrameLayout implements MvpView {
    private ProfileDetailPresenter presenter;

    public ProfileDetailView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Must be called before the view is attached, since onAttachedToWindow dereferences the
     * presenter.
     */
    public void setPresenter(ProfileDetailPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public View getView() {
        return null;
    }

    @Override
    public Context getViewContext() {
        // Resolves the hosting activity from the view's context through ViewUtils rather than
        // returning the raw context.
        return ViewUtils.getActivity(getContext());
    }

    @Override
    public void render(ViewState viewState) {

    }

    @Override
    public void renderOverlay(ViewState viewState) {

    }

    @Override
    public void addChild(MvpView childView) {

    }

    @Override
    public void removeChild(MvpView childView) {

    }

    @Override
    public void refresh() {

    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Attach and detach pair with the window lifecycle, so the presenter holds this view only
        // while it is attached to a window.
        presenter.attachView(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        presenter.detachView(this);
    }

    /**
     * Called by ProfileDetailPresenter for every emitted record.
     */
    public void setProfileRecord(ProfileRecord record) {

    }
}
