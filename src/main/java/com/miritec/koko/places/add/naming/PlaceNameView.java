/*
 * List view for the naming screen. When attached it sets up the toolbar from the screen type, adds
 * a status bar margin and paints a white background. Child views are inserted at the top of an
 * inner linear layout, full width and as tall as their content.
 */
package com.miritec.koko.places.add.naming;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;

import com.miritec.koko.R2;
import com.miritec.koko.base_list.BaseListView;
import com.miritec.koko.base_ui.ViewUtils;
import com.miritec.kokocore.mvp.MvpView;

public class PlaceNameView extends BaseListView {

    /**
     * Kept with its PlaceNameRouter type so setupToolbar can ask it for the screen type.
     */
    PlaceNameRouter presenter;

    @BindView(R2.id.recycler_view_parent_linearLayout)
    LinearLayout recyclerViewParentLinearLayout;

    public PlaceNameView(Context context) {
        super(context);
    }

    public PlaceNameView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PlaceNameView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setPresenter(PlaceNameRouter presenter) {
        super.setPresenter(presenter);
        this.presenter = presenter;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        setupToolbar();

        ViewUtils.addStatusBarMargin(this);

        setBackgroundColor(Color.WHITE);
    }

    private void setupToolbar() {
        Toolbar toolbar = ViewUtils.setupToolbar(this, true);
        toolbar.setVisibility(VISIBLE);

        // setPresenter must run before the view is attached. Example: NAME_EXISTING_ADDRESS shows
        // a close icon and the name_this_place title; NAME_NEW_PLACE shows the choose_a_name title
        // and keeps the default navigation icon.
        if (presenter.getScreenType()
                .equals(PlaceNameInteractor.NamePlaceScreenType.NAME_EXISTING_ADDRESS)) {
            toolbar.setNavigationIcon(R2.drawable.ic_close);
            toolbar.setTitle(R2.string.name_this_place);
        } else {
            toolbar.setTitle(R2.string.choose_a_name);
        }
    }

    @Override
    public void addChild(MvpView child) {
        View childView = child.getView();
        childView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        // Index 0 puts each new child above those added earlier, so the last child added appears
        // first.
        recyclerViewParentLinearLayout.addView(childView, 0);
    }
}
