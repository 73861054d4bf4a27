/*
 * Dashboard cell for the error state. It inflates its layout into itself and binds the title view,
 * and it sets no text of its own.
 */
package com.miritec.safety.dashboard.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.miritec.safety.R;

public class ErrorStateWidget extends FrameLayout {

    @BindView(R.id.title)
    TextView title;

    public ErrorStateWidget(Context context) {
        this(context,null);
    }

    public ErrorStateWidget(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ErrorStateWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Binding after inflation lets ButterKnife find the title among the new children.
        inflate(context, R.layout.safety_dashboard_error_widget, this);
        ButterKnife.bind(this);

    }
}
