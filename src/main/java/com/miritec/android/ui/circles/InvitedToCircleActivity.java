/*
 * Hosts an InviteIntentFactory fragment in the circles layout's fragment_root container under the
 * tag "invitation". The map drawer item's ordinal is passed to the DrawerController. This screen
 * does no login check before building its content.
 */
package com.miritec.android.ui.circles;

import com.belroria.android.friendlocator.R;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.miritec.BaseActivity;
import com.miritec.DrawerController;
import com.miritec.DrawerItem;
import com.miritec.InviteIntentFactory;

public class InvitedToCircleActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        drawerController = new DrawerController(this, DrawerItem.map_drawer_item.ordinal(), R.layout.circles_activity);

        // The layout set up on the line above must contain R.id.fragment_root before this
        // transaction commits.
        InviteIntentFactory frag = new InviteIntentFactory();
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.add(R.id.fragment_root, frag, "invitation");
        transaction.commit();
    }
}
