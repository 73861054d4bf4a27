/*
 * Presenter for the member tab that forwards view lifecycle callbacks to a MemberTabInteractor and
 * holds a Subject of RecyclerView for callers to read. setInteractor must run before the view
 * attaches, because each callback uses the interactor without a null check.
 */
package com.miritec.koko.tab.member;

import androidx.recyclerview.widget.RecyclerView;

import com.miritec.koko.tab.TabPresenter;

import io.reactivex.subjects.Subject;

public class MemberPresenter<V extends MemberView> extends TabPresenter<V> {

    private MemberTabInteractor interactor;

    private Subject<RecyclerView> recyclerViewSubject;

    public Subject<RecyclerView> getRecyclerViewSubject() {
        return this.recyclerViewSubject;
    }

    public MemberPresenter(Subject<RecyclerView> recyclerViewSubject) {
        this.recyclerViewSubject = recyclerViewSubject;
    }

    public void setInteractor(MemberTabInteractor presenter) {
        this.interactor = presenter;
    }

    @Override
    protected void onViewAttached(V memberView) {
        this.interactor.onCreate();
    }

    @Override
    protected void onViewDetached(V memberView) {
        this.interactor.onPause();
    }

    @Override
    protected void onViewStart(V memberView) {
        this.interactor.onStart();
    }

    @Override
    protected void onViewStop(V memberView) {
        this.interactor.onStop();
    }

    /**
     * Passes the height on to the attached view, and does nothing when getView() is null.
     */
    public void setSlidingPanelHeight2(float toPx) {
        if (getView() != null) {
            getView().setSlidingPanelHeight(toPx);
        }
    }
}
