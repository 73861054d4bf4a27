package com.miritec.koko.settings;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.a.b_2;

import com.miritec.koko.R2;

/**
 * Looks up settingIcon and settingName by id in the inflated cell.
 */
public class SettingCell_ViewBinding implements Unbinder {
    private SettingCell target;

    public SettingCell_ViewBinding(SettingCell target) {
        this(target, target);
    }

    public SettingCell_ViewBinding(SettingCell target, View source) {
        this.target = target;

        target.settingIcon = b_2.b(source, R2.KokoIds.setting_icon, "field 'settingIcon'", ImageView.class);
        target.settingName = b_2.b(source, R2.KokoIds.setting_name, "field 'settingName'", TextView.class);
    }

}
