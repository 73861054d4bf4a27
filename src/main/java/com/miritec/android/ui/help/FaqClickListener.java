package com.miritec.android.ui.help;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.miritec.android.help.FaqActivity;

/**
 * The FAQ row of the help menu opens the FAQ, for a result (request 104) like the other rows.
 */
class FaqClickListener implements View.OnClickListener {
    final Activity activity;

    FaqClickListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.startActivityForResult(new Intent(activity, FaqActivity.class), 104);
    }
}
