/*
 * Binds MapTourDialog's add-member row on top of the superclass bindings and routes clicks on it
 * to addMemberOnClick through ButterKnife's debouncing listener.
 */
package com.miritec.koko.base_ui.dialogs;

import android.view.View;
import android.widget.LinearLayout;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.miritec.koko.R;

public class MapTourDialog_ViewBinding extends KokoDialog_ViewBinding {

    private MapTourDialog target;

    private View addMemberView;

    /**
     * Uses the dialog itself as the root searched for views.
     */
    public MapTourDialog_ViewBinding(MapTourDialog target) {
        this(target, target);
    }

    public MapTourDialog_ViewBinding(final MapTourDialog target, View view) {
        super(target, view);
        this.target = target;

        View view1;
        // findRequiredView fails with the quoted description if add_member_layout is absent, so
        // the dialog's layout must already be inflated when this runs.
        view1 = Utils.findRequiredView(view, R.id.add_member_layout, "field 'addNewMemberLayout' and method 'addMemberOnClick'");
        target.addNewMemberLayout = Utils.castView(view1, R.id.add_member_layout, "field 'addNewMemberLayout'", LinearLayout.class);
        addMemberView = view1;
        addMemberView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.addMemberOnClick();
            }
        });
    }

}
