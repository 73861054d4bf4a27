/*
 * ButterKnife binding for MapCardView that looks up the options button among the inflated views,
 * stores it in the view's field and routes its clicks to onMapOptionsButtonClicked.
 */
package com.miritec.koko.places.edit.map_card;

import android.view.View;
import android.widget.ImageView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.miritec.koko.R2;
import com.miritec.koko.places.add.BaseAddPlaceMapLayout_ViewBinding;

public class MapCardView_ViewBinding extends BaseAddPlaceMapLayout_ViewBinding {
    private MapCardView target;

    private View mapOptionsButtonView;

    public MapCardView_ViewBinding(MapCardView target) {
        this(target, target);
    }

    public MapCardView_ViewBinding(final MapCardView target, View source) {
        super(target, source);
        this.target = target;

        View view;
        // Throws if the id is missing from the source view, so the layout given to MapCardView
        // must contain this button.
        view = Utils.findRequiredView(source, R2.id.map_options_button, "field 'mapOptionsButton' and method 'onMapOptionsButtonClicked'");
        target.mapOptionsButton = Utils.castView(view, R2.id.map_options_button, "field 'mapOptionsButton'", ImageView.class);
        mapOptionsButtonView = view;
        // The debouncing listener drops rapid repeat clicks.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onMapOptionsButtonClicked();
            }
        });
    }
}
