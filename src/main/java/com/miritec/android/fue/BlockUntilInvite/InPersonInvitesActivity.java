/*
 * Shows the activity_in_person_invites screen. Its close image and its close button both pass
 * their clicks to one shared listener object built around this activity, so both controls always
 * behave the same way.
 */
package com.miritec.android.fue.BlockUntilInvite;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.belroria.android.friendlocator.R;
import com.miritec.android.ui.base.NewBaseFragmentActivity;

public class InPersonInvitesActivity extends NewBaseFragmentActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final ActionBar actionBar = this.getSupportActionBar();
        if (null != actionBar) {
            actionBar.d();
        }

        final ImageView closeImage = (ImageView)this.findViewById(R.id.close_image);
        closeImage.setOnClickListener(closeListener);
        final Button closeButton = (Button)this.findViewById(R.id.close_button);
        closeButton.setOnClickListener(closeListener);
    }

    /**
     * The listener is created as the activity is constructed, before onCreate runs, so it is
     * already non-null when onCreate attaches it to both views.
     */
    private View.OnClickListener closeListener = new CloseClickListener(this);

    @Override
    public int getLayout() {
        return R.layout.activity_in_person_invites;
    }
}
