/*
 * Dashboard cell for roadside assistance. It reuses the vertical layout, sets its title and
 * tow-truck icon, and shows or hides a lock image through LockView.
 */
package com.miritec.safety.dashboard.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.miritec.safety.R;

public class RoadsideAssistanceWidget extends FrameLayout implements LockView {

    @BindView(R.id.title)
    TextView title;

    @BindView(R.id.safetyDashboardLock)
    ImageView safetyDashboardLock;

    public RoadsideAssistanceWidget(Context context) {
        this(context,null);
    }

    public RoadsideAssistanceWidget(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoadsideAssistanceWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        inflate(context, R.layout.safety_dashboard_widget_vertical, this);

        // Binding must come before the title setup below, since title and the lock image stay null
        // until bound.
        ButterKnife.bind(this);

        title.setText(R.string.get_roadside_assistance);
        title.setCompoundDrawablesRelativeWithIntrinsicBounds(0,
                R.drawable.ic_tow_truck, 0, 0);
    }

    public boolean getLock() {
        // Reads the lock state back from the image's visibility instead of a stored flag. An
        // INVISIBLE image therefore also reads as unlocked.
        return safetyDashboardLock.getVisibility() == View.VISIBLE;
    }

    @Override
    public void setLock(boolean shouldLock) {
        // Uses GONE rather than INVISIBLE, so an unlocked cell reserves no space for the image.
        safetyDashboardLock.setVisibility(shouldLock ? View.VISIBLE : View.GONE);
    }
}
