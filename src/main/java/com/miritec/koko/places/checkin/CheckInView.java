/*
 * Full-screen list view for check-in. On each attach it sets up a visible, titled toolbar, a
 * status-bar margin and a white background. Child views such as the search input are placed at the
 * top of the layout with id recycler_view_parent_linearLayout, rather than wherever the base class
 * would add them.
 */
package com.miritec.koko.places.checkin;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;

import com.miritec.koko.R;
import com.miritec.koko.base_list.BaseListView;
import com.miritec.koko.base_ui.ViewUtils;
import com.miritec.kokocore.conductor.ConductorUtils;
import com.miritec.kokocore.mvp.MvpView;

public class CheckInView extends BaseListView {

    @BindView(R.id.recycler_view_parent_linearLayout)
    LinearLayout recyclerViewParentLinearLayout;

    public CheckInView(Context context) {
        super(context);
    }

    public CheckInView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CheckInView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onAttachedToWindow() {
        // This runs on every attach, so re-attaching repeats the toolbar, margin and background
        // setup.
        super.onAttachedToWindow();
        setupToolbar();
        ViewUtils.addStatusBarMargin(this);
        setBackgroundColor(Color.WHITE);
    }

    private void setupToolbar() {
        Toolbar toolbar = ViewUtils.setupToolbar(this, true);
        toolbar.setVisibility(VISIBLE);
        toolbar.setTitle(R.string.check_in_first_letters_cap);
    }

    /**
     * Pops the controller that holds this view, which closes the screen; CheckInRouter.refreshView
     * calls this after a check-in.
     */
    public void refreshPresenter() {
        ConductorUtils.findRouter(this).popCurrentController();
    }

    @Override
    public void addChild(MvpView subview) {
        // Need to add as a child to the recyclerview parent linear layout.
        View child = subview.getView();
        // Full width with content height, so the child takes only the vertical space it needs.
        LinearLayout.LayoutParams parentLps = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        child.setLayoutParams(parentLps);
        // Index 0 puts each new child first, so the most recently added child sits above earlier
        // ones.
        recyclerViewParentLinearLayout.addView(child, 0);
    }
}
