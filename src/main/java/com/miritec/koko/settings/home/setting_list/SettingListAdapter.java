/*
 * Holds a queue of setting sections for a list presenter, keeping the exact queue passed to the
 * constructor and handing it back through getItems.
 */
package com.miritec.koko.settings.home.setting_list;

import com.miritec.koko.base_list.model.ListItemPresenter;
import com.miritec.koko.di.AppComponent;

import java.util.Queue;

public class SettingListAdapter extends ListItemPresenter<SettingListSection>{
    private Queue<SettingListSection> items;

    public Queue<SettingListSection> getItems() {
        return items;
    }

    public SettingListAdapter(AppComponent appComponent, Queue<SettingListSection> items) {
        super(appComponent, null);
        this.items = items;
    }
}
