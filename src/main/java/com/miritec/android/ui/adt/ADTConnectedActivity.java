/*
 * Shows the ADT connected screen with its action bar visible and hands taps on the show button to
 * a ShowClickListener built with this activity.
 */
package com.miritec.android.ui.adt;

import android.os.Bundle;

import com.belroria.android.friendlocator.R;
import com.miritec.android.shared.base.NewBaseFragmentActivity;

public class ADTConnectedActivity extends NewBaseFragmentActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().show();
        findViewById(R.id.show).setOnClickListener(new ShowClickListener(this));
    }

    @Override
    public int getLayout() {
        return R.layout.adt_connected;
    }
}
