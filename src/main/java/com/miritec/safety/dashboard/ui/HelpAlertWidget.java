/*
 * Dashboard cell that shares the vertical layout with the roadside-assistance cell. After binding,
 * it sets its own title text and warning icon.
 */
package com.miritec.safety.dashboard.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.miritec.safety.R;

public class HelpAlertWidget extends FrameLayout {

    @BindView(R.id.title)
    TextView title;

    public HelpAlertWidget(Context context) {
        this(context,null);
    }

    public HelpAlertWidget(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HelpAlertWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        inflate(context, R.layout.safety_dashboard_widget_vertical, this);

        ButterKnife.bind(this);

        // title is null until bind runs, so these calls must follow it. The icon goes above the
        // text, and its start and end placement follows the layout direction.
        title.setText(R.string.trigger_help_alert);
        title.setCompoundDrawablesRelativeWithIntrinsicBounds(0,
                R.drawable.ic_warning_white, 0, 0);
    }
}
