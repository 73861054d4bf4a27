/*
 * Wires a CircleSwitcherView's fields to the views under a source view and routes clicks on the
 * create, join and image_right views to the view's onClickListener. Views that carry a click
 * handler are also kept in their own fields so unbind can detach their listeners; unbind then
 * clears every field and can run only once.
 */
package com.miritec.koko.circleswitcher;

import com.miritec.koko.R;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.miritec.koko.R2;

public class CircleSwitcherView_ViewBinding implements Unbinder {
    private CircleSwitcherView target;

    private View createCircleButtonView;

    private View joinCircleButtonView;

    private View imageRightView;

    public CircleSwitcherView_ViewBinding(CircleSwitcherView target) {
        this(target, target);
    }

    /**
     * target is final so the anonymous click listeners below can capture it.
     */
    public CircleSwitcherView_ViewBinding(final CircleSwitcherView target, View source) {
        this.target = target;

        View view;
        // Each required lookup throws when the id is missing or the view has another type, naming
        // the field or method in its message.
        target.circleSwitcherContainer = Utils.findRequiredViewAsType(source, R.id.circle_switcher_container, "field 'circleSwitcherContainer'", ViewGroup.class);
        target.backgroundFade = Utils.findRequiredViewAsType(source, R.id.background_fade, "field 'backgroundFade'", ViewGroup.class);
        target.collapsedView = Utils.findRequiredViewAsType(source, R.id.collapsed_view, "field 'collapsedView'", TextView.class);
        target.selectionView = Utils.findRequiredViewAsType(source, R.id.selection_view, "field 'selectionView'", ViewGroup.class);
        target.circlesRecyclerView = Utils.findRequiredViewAsType(source, R.id.circles_list, "field 'circlesRecyclerView'", RecyclerView.class);
        target.switcherHeader = Utils.findRequiredView(source, R.id.switcher_header, "field 'switcherHeader'");
        view = Utils.findRequiredView(source, R.id.create_circle_button, "field 'createCircleButton' and method 'onClickListener'");
        target.createCircleButton = Utils.castView(view, R.id.create_circle_button, "field 'createCircleButton'", Button.class);
        createCircleButtonView = view;
        // ButterKnife's DebouncingOnClickListener drops a click that arrives before the main
        // thread runs the re-enable posted after the previous click, so a rapid double tap reaches
        // onClickListener once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickListener(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.join_circle_button, "field 'joinCircleButton' and method 'onClickListener'");
        target.joinCircleButton = Utils.castView(view, R.id.join_circle_button, "field 'joinCircleButton'", Button.class);
        joinCircleButtonView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickListener(p0);
            }
        });
        target.bannerView = Utils.findRequiredView(source, R.id.cs_banner, "field 'bannerView'");
        // image_right has no field on the view; it is looked up only to attach the click handler,
        // with the reference kept for unbind.
        view = Utils.findRequiredView(source, R.id.image_right, "method 'onClickListener'");
        imageRightView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickListener(p0);
            }
        });
    }

    @Override
    public void unbind() {
        CircleSwitcherView target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Clearing target first makes a second unbind throw above instead of running twice.
        this.target = null;

        target.circleSwitcherContainer = null;
        target.backgroundFade = null;
        target.collapsedView = null;
        target.selectionView = null;
        target.circlesRecyclerView = null;
        target.switcherHeader = null;
        target.createCircleButton = null;
        target.joinCircleButton = null;
        target.bannerView = null;

        // Listeners are removed through the kept references, since the target's fields are already
        // null and image_right never had one.
        createCircleButtonView.setOnClickListener(null);
        createCircleButtonView = null;
        joinCircleButtonView.setOnClickListener(null);
        joinCircleButtonView = null;
        imageRightView.setOnClickListener(null);
        imageRightView = null;
    }
}
