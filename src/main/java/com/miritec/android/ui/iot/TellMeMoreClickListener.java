package com.miritec.android.ui.iot;

import android.content.Intent;
import android.view.View;
import com.miritec.android.ui.adt.ADTLeadGenLearnMoreActivity;

/**
 * "Tell me more" on the demo banner: opens the ADT offer.
 */
class TellMeMoreClickListener implements View.OnClickListener {
    final HomeControlsActivity activity;

    TellMeMoreClickListener(HomeControlsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.startActivity(new Intent(activity, ADTLeadGenLearnMoreActivity.class));
    }
}
