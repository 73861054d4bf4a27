/*
 * Turns a tap in the circle list into a start of the circle-management screen, passing the
 * circle's id and a flag that says whether the list holds a single circle.
 */
package com.miritec;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.miritec.android.models.gson.Circle;
import com.miritec.android.ui.settings.CircleManageActivity;
import com.miritec.android.ui.settings.PickCircleActivity;

/**
 * Opens the management screen of the tapped circle, telling it whether it is the user's only one.
 */
public class CircleItemClickListener implements AdapterView.OnItemClickListener {

    private final PickCircleActivity activity;

    public CircleItemClickListener(PickCircleActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Circle circle = (Circle) parent.getItemAtPosition(position);
        // A tap on a row whose item is null starts nothing.
        if (circle == null) {
            return;
        }
        Intent intent = new Intent(activity, CircleManageActivity.class);
        intent.putExtra(CircleManageActivity.CIRCLE_ID_EXTRA, circle.getId());
        // True only when the list has exactly one row: a getCount() of 1 gives true, while 3
        // circles give false.
        intent.putExtra(CircleManageActivity.LAST_CIRCLE_EXTRA, parent.getCount() == 1);
        activity.startActivity(intent);
    }
}
