/*
 * A dashboard cell that inflates its layout into itself and binds its two text views with
 * ButterKnife. It shows an emergency-contact count and a circle name through EmergencyContactView.
 */
package com.miritec.safety.dashboard.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.miritec.safety.R;

import java.util.Locale;

public class EmergencyContactWidget extends FrameLayout implements EmergencyContactView {

    @BindView(R.id.tv_num_em_contacts)
    TextView numEmergencyContactsTextView;

    @BindView(R.id.tv_circle_name)
    TextView circleNameTextView;

    public EmergencyContactWidget(Context context) {
        this(context,null);
    }

    public EmergencyContactWidget(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Inflation must come first, because ButterKnife looks the text views up among the children
     * just added. Binding earlier would fail to find them.
     */
    public EmergencyContactWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        inflate(context, R.layout.widget_dashboard_emergency_contact, this);

        ButterKnife.bind(this);
    }

    @Override
    public void setEmergencyContactCount(int size) {
        // The count is formatted with the device's default locale, so its digits follow local
        // conventions.
        numEmergencyContactsTextView.setText(String.format(Locale.getDefault(), "%d", size));
    }

    @Override
    public void setCircleName(String name) {
        circleNameTextView.setText(name);
    }
}
