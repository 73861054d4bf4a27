/*
 * Builds one compound place row by inflating its own layout into this FrameLayout. It exposes
 * setters for the name, address, icon and icon tint. Both constructors call initView, which
 * inflates the layout and then binds the icon, name and address fields. Every setter depends on
 * those fields, so none can be used before initView runs. hidePlaceAddress only hides the address
 * line, and the caller must make it visible again.
 */
package com.miritec.koko.places.add.nearby;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.miritec.koko.R;
import com.miritec.koko.R2;

public class NearbyListItemView extends FrameLayout {

    @BindView(R2.id.place_type_icon)
    ImageView icon;

    @BindView(R2.id.place_name)
    TextView placeName;

    @BindView(R2.id.place_address)
    TextView placeAddress;

    public NearbyListItemView(Context context) {
        super(context);
        initView();
    }

    public NearbyListItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public void initView() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Passing this as the root attaches the inflated children directly to this frame.
        inflater.inflate(R.layout.nearby_list_item_view, this);
        // Binding has to follow inflation, because the views it looks up exist only after it.
        ButterKnife.bind(this);
    }

    public void setPlaceName(String placeNameText) {
        placeName.setText(placeNameText);
    }

    public void setPlaceAddress(String placeAddressText) {
        placeAddress.setText(placeAddressText);
    }

    /**
     * colorRes is a color resource id that is resolved to a color value, and SRC_IN paints that
     * color over the icon's opaque pixels only.
     */
    public void setIconColor(int colorRes) {
        Resources resources = getContext().getResources();
        icon.setColorFilter(resources.getColor(colorRes), PorterDuff.Mode.SRC_IN);
    }

    public void setIcon(int drawableRes) {
        icon.setImageResource(drawableRes);
    }

    /**
     * Sets the name line from a string resource instead of a literal.
     */
    public void setPrimaryTextResource(int stringRes) {
        placeName.setText(stringRes);
    }

    public void hidePlaceAddress() {
        placeAddress.setVisibility(View.GONE);
    }
}
