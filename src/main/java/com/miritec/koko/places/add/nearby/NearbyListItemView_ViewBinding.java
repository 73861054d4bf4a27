/*
 * Fills a NearbyListItemView's icon, name and address fields by looking them up in a source view,
 * and clears them on unbind. Each lookup fails at once if its view is missing or has another type.
 */
package com.miritec.koko.places.add.nearby;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.miritec.koko.R2;

public class NearbyListItemView_ViewBinding implements Unbinder {
    private NearbyListItemView target;

    /**
     * Uses the view itself as the lookup source, which matches ButterKnife.bind(this) in initView.
     */
    public NearbyListItemView_ViewBinding(NearbyListItemView target) {
        this(target, target);
    }

    public NearbyListItemView_ViewBinding(NearbyListItemView target, View source) {
        this.target = target;

        target.icon = Utils.findRequiredViewAsType(source, R2.id.place_type_icon, "field 'icon'", ImageView.class);
        target.placeName = Utils.findRequiredViewAsType(source, R2.id.place_name, "field 'placeName'", TextView.class);
        target.placeAddress = Utils.findRequiredViewAsType(source, R2.id.place_address, "field 'placeAddress'", TextView.class);
    }

    @Override
    public void unbind() {
        NearbyListItemView target = this.target;
        // A repeated unbind is rejected because the target has already been cleared.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.icon = null;
        target.placeName = null;
        target.placeAddress = null;
    }
}
