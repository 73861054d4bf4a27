/*
 * Screen for creating a circle. If CircleManager reports the user is not logged in, it closes at
 * once. Otherwise it sets up the circles layout through a DrawerController, passing the map drawer
 * item's ordinal, and places a CircleTypeFragment in the fragment_root container.
 */
package com.miritec.android.ui.circles;

import com.belroria.android.friendlocator.R;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.miritec.BaseActivity;
import com.miritec.CircleManager;
import com.miritec.CircleTypeFragment;
import com.miritec.DrawerController;
import com.miritec.DrawerItem;

public class AddCircleActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        CircleManager circleManager = CircleManager.getInstance(this);
        if (!circleManager.isLoggedIn())
        {
            // Nothing is set up in this branch, so the screen closes without content.
            finish();
        }
        else
        {
            // The layout given here must supply R.id.fragment_root, which the fragment transaction
            // below targets.
            drawerController = new DrawerController(this, DrawerItem.map_drawer_item.ordinal(), R.layout.circles_activity);

            CircleTypeFragment frag = new CircleTypeFragment();
            FragmentManager manager = getSupportFragmentManager();
            FragmentTransaction transaction = manager.beginTransaction();
            // The "type" tag lets the fragment be found again with findFragmentByTag.
            transaction.add(R.id.fragment_root, frag, "type");
            transaction.commit();
        }
    }
}
