/*
 * Connects AddHomeFueView's fields and click handlers to views found under a source root, after
 * the base layout binding has run. It looks up the map-options button, place name field, address
 * text and current-location button, stores them in the target's fields, and routes the three
 * clickable ones to the view's click methods. The one-argument constructor uses the target itself
 * as the source root.
 */
package com.miritec.koko.places.add_home_fue;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.miritec.koko.R2;
import com.miritec.koko.base_ui.TextFieldFormView;
import com.miritec.koko.places.add.BaseAddPlaceMapLayout_ViewBinding;

public class AddHomeFueView_ViewBinding extends BaseAddPlaceMapLayout_ViewBinding {
    private AddHomeFueView target;

    private View mapOptionsButtonView;
    private View placeAddressView;
    private View currentUserLocationView;

    public AddHomeFueView_ViewBinding(AddHomeFueView target) {
        this(target, target);
    }

    public AddHomeFueView_ViewBinding(AddHomeFueView target, View source) {
        super(target, source);
        this.target = target;
        View view;
        // findRequiredView throws if the id is missing, and the quoted description, naming the
        // field and method, goes into the message.
        view = Utils.findRequiredView(source, R2.id.map_options_button, "field 'mapOptionsButton' and method 'onMapOptionsButtonClicked'");
        // castView checks the found view's type, so a layout with a different widget type fails
        // here rather than at first use.
        target.mapOptionsButton = Utils.castView(view, R2.id.map_options_button, "field 'mapOptionsButton'", ImageView.class);
        // The clickable views are also kept in fields of this binding, separate from the target's
        // fields.
        mapOptionsButtonView = view;
        // DebouncingOnClickListener drops extra clicks that arrive in quick succession, so a
        // double tap fires the handler once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onMapOptionsButtonClicked();
            }
        });
        target.placeNameEditText = Utils.findRequiredViewAsType(source, R2.id.edit_place_name_edit_text, "field 'placeNameEditText'", TextFieldFormView.class);
        view = Utils.findRequiredView(source, R2.id.edit_place_address_text_view, "field 'placeAddressTextView' and method 'onEditPlaceAddressTextViewClicked'");
        target.placeAddressTextView = Utils.castView(view, R2.id.edit_place_address_text_view, "field 'placeAddressTextView'", TextView.class);
        placeAddressView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onEditPlaceAddressTextViewClicked();
            }
        });
        view = Utils.findRequiredView(source, R2.id.current_user_location_button, "field 'currentUserLocation' and method 'onCurrentUserLocationButtonClicked'");
        target.currentUserLocation = Utils.castView(view, R2.id.current_user_location_button, "field 'currentUserLocation'", ImageView.class);
        currentUserLocationView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onCurrentUserLocationButtonClicked();
            }
        });
    }

}
