/*
 * Custom row view that inflates its own layout into itself and binds four child views. It offers
 * setters for the name and address text, and getters for the two icons so callers can set their
 * images.
 */
package com.miritec.koko.places;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.miritec.koko.R;
import com.miritec.koko.R2;
import com.miritec.kokocore.utils.KokoViewHelper;

public class PlaceCell extends FrameLayout {

    @BindView(R2.id.place_type_icon)
        ImageView placeIcon;

    @BindView(R2.id.alert_icon)
        ImageView alertIcon;

    @BindView(R2.id.place_name)
        TextView placeName;

    @BindView(R2.id.place_address)
        TextView placeAddress;

    public ImageView getPlaceIcon() {
        return placeIcon;
    }

    public ImageView getAlertIcon() {
        return alertIcon;
    }

    public PlaceCell(Context context) {
        super(context);
        initView();
    }

    public PlaceCell(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    /**
     * The layout is inflated with this view as the parent, so its children become children of the
     * cell. Binding must follow the inflation because it looks the children up by id.
     */
    public void initView() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.places_cell, this);
        ButterKnife.bind(this);
        KokoViewHelper.setup(this);
    }

    public void setPlaceName(String name) {
        placeName.setText(name);
    }

    /**
     * Null or empty addresses hide the row with GONE so it takes no space. A non-empty address
     * sets the text and forces VISIBLE, so a cell hidden by an earlier call shows again.
     */
    public void setPlaceAddress(String address) {
        if (TextUtils.isEmpty(address)) {
            placeAddress.setVisibility(GONE);
        }
        else {
            placeAddress.setText(address);
            placeAddress.setVisibility(VISIBLE);
        }
    }
}
