/*
 * List view for the home pillar. On attach it publishes its RecyclerView to the scroller's
 * subject. It renders view states as screens pushed with a horizontal change handler and pushes
 * profile screens onto a given router. It also reports the pillar profile cell height for its
 * context.
 */
package com.miritec.koko.pillar_home;

import android.content.Context;
import android.util.AttributeSet;

import com.miritec.koko.base_list.BaseListView;
import com.miritec.koko.utilities.ProfileCellUtils;
import com.miritec.kokocore.conductor.ConductorUtils;
import com.miritec.kokocore.mvp.ViewState;

public class PillarHomeView extends BaseListView implements PillarHomeView2 {
    public PillarHomeView(Context context) {
        this(context, null, 0);
    }

    public PillarHomeView(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    /**
     * The shorter constructors delegate here with a null attribute set and style 0.
     */
    public PillarHomeView(Context context, AttributeSet attributeSet, int i) {
        super(context, attributeSet, i);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The presenter must be a PillarHomeScroller; the recycler is sent only when both it and
        // the subject exist, and again on every attach.
        PillarHomeScroller pillarHomeScroller = (PillarHomeScroller) this.presenter;
        if (this.recyclerView != null && pillarHomeScroller.getRecyclerViewSubject() != null) {
            pillarHomeScroller.getRecyclerViewSubject().onNext(this.recyclerView);
        }
    }

    @Override
    public void render(ViewState viewState) {
        ConductorUtils.pushScreenToViewWithHandler(viewState, this, new com.bluelinelabs.conductor.changehandler.HorizontalChangeHandler());
    }

    @Override
    public void showProfile(com.bluelinelabs.conductor.Router router, ViewState viewState) {
        ConductorUtils.pushScreen(router, viewState);
    }

    public float getProfileCellHeight() {
        return ProfileCellUtils.getPillarProfileCellHeight(getContext());
    }
}
