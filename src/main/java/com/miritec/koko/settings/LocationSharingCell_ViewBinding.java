package com.miritec.koko.settings;

import android.view.View;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.a.b_2;

import com.miritec.koko.R2;

/**
 * Looks up the cell's four child views by id. The quoted field name is used in the lookup's error
 * message.
 */
public class LocationSharingCell_ViewBinding implements Unbinder {
    private LocationSharingCell target;

    public LocationSharingCell_ViewBinding(LocationSharingCell target) {
        // The one-argument form searches the cell itself for the child views.
        this(target, target);
    }

    public LocationSharingCell_ViewBinding(LocationSharingCell target, View source) {
        this.target = target;

        target.avatar = b_2.b(source, R2.KokoIds.avatar, "field 'avatar'", ImageView.class);
        target.name = b_2.b(source, R2.KokoIds.name, "field 'name'", TextView.class);
        target.status = b_2.b(source, R2.KokoIds.status, "field 'status'", TextView.class);
        target.sharingSwitch = b_2.b(source, R2.KokoIds.sharing_switch, "field 'sharingSwitch'", Switch.class);
    }

}
