/*
 * List presenter for the home pillar that keeps a subject of RecyclerView, which the view feeds
 * each time it attaches. It forwards profile pushes and cell height queries to its view, acting
 * only while a view is attached.
 */
package com.miritec.koko.pillar_home;

import androidx.recyclerview.widget.RecyclerView;

import com.miritec.koko.base_list.BaseListPresenter2;
import com.miritec.kokocore.mvp.ViewState;

public class PillarHomeScroller extends BaseListPresenter2 {
    private io.reactivex.subjects.Subject<RecyclerView> recyclerViewSubject;

    public io.reactivex.subjects.Subject<RecyclerView> getRecyclerViewSubject() {
        return this.recyclerViewSubject;
    }

    public PillarHomeScroller(io.reactivex.subjects.Subject<RecyclerView> recyclerViewSubject) {
        this.recyclerViewSubject = recyclerViewSubject;
    }

    public void pushScreenWithRouter(com.bluelinelabs.conductor.Router router, ViewState viewState) {
        // With no view attached the push is dropped; an attached view must implement
        // PillarHomeView2 for this cast to work.
        if (getView() != null) {
            ((PillarHomeView2) getView()).showProfile(router, viewState);
        }
    }

    public float getProfileCellHeight() {
        // Returns 0 without a view, which makes the presenter's reported scroll height 0 as well.
        PillarHomeView pillarHomeView = (PillarHomeView) getView();
        if (pillarHomeView != null) {
            return pillarHomeView.getProfileCellHeight();
        }
        return 0.0f;
    }
}
