package com.miritec;

import com.belroria.android.friendlocator.R;

/**
 * The entries of the older screens' navigation drawer, in the order the drawer lists them; an
 * entry's ordinal is its position in the list (and the value of the main screen's
 * "com.miritec.push.DRAWER_SELECTION" extra).
 */
public enum DrawerItem {
    map_drawer_item(R.string.map_title),
    messages_drawer_item(R.string.messages_title),
    members_drawer_item(R.string.family),
    places_drawer_item(R.string.places_title),
    premium_drawer_item(R.string.premium_title),
    settings_drawer_item(R.string.settings_title);

    public final int titleId;

    DrawerItem(int titleId) {
        this.titleId = titleId;
    }
}
