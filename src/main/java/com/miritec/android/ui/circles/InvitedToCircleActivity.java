package com.miritec.android.ui.circles;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.miritec.BaseCircleActivity;
import com.miritec.DrawerController;
import com.miritec.DrawerItem;
import com.miritec.IdRes;
import com.miritec.InviteIntentFactory;
import com.miritec.LayoutRes;

/**
 * Hosts the invitation fragment. Unlike AddCircleActivity, it does not check the login state
 * first.
 */
public class InvitedToCircleActivity extends BaseCircleActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        drawerController = new DrawerController(this, DrawerItem.map_drawer_item.ordinal(), LayoutRes.circles_activity);

        InviteIntentFactory frag = new InviteIntentFactory();
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        // Goes into the same root container as the other circle screens, under the tag
        // "invitation".
        transaction.add(IdRes.fragment_root, frag, "invitation");
        transaction.commit();
    }
}
