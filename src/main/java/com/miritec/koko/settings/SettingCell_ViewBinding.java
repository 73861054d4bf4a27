/*
 * ButterKnife binding for SettingCell. It assigns the icon and name views, found by id in a source
 * view, to the cell's fields, and clears them on unbind. A missing id or a wrong view type makes
 * the lookup fail.
 */
package com.miritec.koko.settings;

import com.miritec.koko.R;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.miritec.koko.R2;

public class SettingCell_ViewBinding implements Unbinder {
    private SettingCell target;

    /**
     * The cell is searched for its own child views.
     */
    public SettingCell_ViewBinding(SettingCell target) {
        this(target, target);
    }

    public SettingCell_ViewBinding(SettingCell target, View source) {
        this.target = target;

        target.settingIcon = Utils.findRequiredViewAsType(source, R.id.setting_icon, "field 'settingIcon'", ImageView.class);
        target.settingName = Utils.findRequiredViewAsType(source, R.id.setting_name, "field 'settingName'", TextView.class);
    }

    @Override
    public void unbind() {
        SettingCell target = this.target;
        // A second unbind throws, because target is set to null on the first call.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.settingIcon = null;
        target.settingName = null;
    }
}
