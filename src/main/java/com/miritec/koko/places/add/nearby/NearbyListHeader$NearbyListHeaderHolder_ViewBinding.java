/*
 * Finds the header TextView in the source view and stores it on the header holder, and unbind
 * clears it again. A second unbind throws, because the holder reference has already been set to
 * null.
 */
package com.miritec.koko.places.add.nearby;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.miritec.koko.R;

public class NearbyListHeader$NearbyListHeaderHolder_ViewBinding implements Unbinder {
    private NearbyListHeader.NearbyListHeaderHolder target;

    public NearbyListHeader$NearbyListHeaderHolder_ViewBinding(NearbyListHeader.NearbyListHeaderHolder target, View source) {
        this.target = target;

        target.header = Utils.findRequiredViewAsType(source, R.id.header, "field 'header'", TextView.class);
    }

    @Override
    public void unbind() {
        NearbyListHeader.NearbyListHeaderHolder target = this.target;
        // The null target means unbind has already run once for this binding.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.header = null;
    }
}
