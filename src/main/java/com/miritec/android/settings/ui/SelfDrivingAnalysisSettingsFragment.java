/*
 * Lets the current member switch drive analysis on or off. onCreateView sets the action bar title,
 * inflates the layout, reads device support and the active state from DriverBehaviorService, then
 * renders the member's avatar, first name and a switch. Toggling the switch logs a metric and
 * passes the new state to the service; the stored fields are not updated. On an unsupported device
 * the switch is hidden and a message is shown in its place.
 */
package com.miritec.android.settings.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.belroria.android.friendlocator.R;
import com.miritec.android.circle.CirclesManager;
import com.miritec.android.core.models.gson.FamilyMember;
import com.miritec.android.driver_behavior.DriverBehaviorService;
import com.miritec.android.shared.base.Life360Fragment;
import com.miritec.android.shared.utils.Metrics;
import com.miritec.android.shared.views.StatusAvatarView;
import com.miritec.utils360.error_handling.Preconditions;

public class SelfDrivingAnalysisSettingsFragment extends Life360Fragment {

    private static final String CONTACT_SUPPORT_EMAIL = "support@vendor.example";

    /**
     * Both flags are filled by invalidateDrivingSettings just before rendering and are only read
     * while the view is built.
     */
    private boolean deviceSupported;
    private boolean drivingAnalysisEnabled;

    @Override
    protected void invalidateData(Intent intent) {

    }

    @Override
    protected String[] getActionListenerList() {
        return new String[0];
    }

    private void renderSdkStatusView(final LinearLayout root) {
        CirclesManager circlesManager = CirclesManager.getInstance(mActivity);
        Preconditions.checkNotNull(circlesManager);

        FamilyMember mMeFamilyMember = circlesManager.getMeFamilyMember();
        Preconditions.checkNotNull(mMeFamilyMember);

        StatusAvatarView memberAvatar =
                (StatusAvatarView) root.findViewById(R.id.avatar_av);
        Switch statusSwitch = (Switch) root.findViewById(R.id.drivers_behavior_switch);
        TextView memberFirstNameTv = (TextView) root.findViewById(R.id.member_name_tv);
        TextView statusDescTv = (TextView) root.findViewById(R.id.sdk_status_tv);
        final TextView driverProtectTv = (TextView) root.findViewById (R.id.dp_subscriber_text);

        // The product name string is inserted into the format string as its argument.
        driverProtectTv.setText(getString(R.string.your_drives_will_not_show_on_your_profile_new, getString(R.string.premium_driver_protect)));

        memberAvatar.setFamilyMember(mMeFamilyMember);
        memberFirstNameTv.setText(mMeFamilyMember.getFirstName());
        // On only when analysis is active and the device is supported; for example, active on an
        // unsupported device shows off, and the switch is hidden below in that case anyway.
        statusSwitch.setChecked(drivingAnalysisEnabled && deviceSupported);
        // The listener is attached after setChecked, so setting the initial state neither logs a
        // metric nor calls the service.
        statusSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                Metrics.logEvent("toggled_dvb", "switch", isChecked ? "on" : "off");
                DriverBehaviorService.sendAnalysisToggled(mActivity, isChecked);
            }
        });

        if (deviceSupported) {
            statusDescTv.setVisibility(View.GONE);
            statusSwitch.setVisibility(View.VISIBLE);
        } else {
            statusDescTv.setVisibility(View.VISIBLE);
            statusDescTv.setText(mActivity.getString(R.string.unsupported_phone));
            statusSwitch.setVisibility(View.GONE);
        }
    }

    /**
     * ACTION_SENDTO with a mailto: URI limits the choice to email apps, and the resolveActivity
     * check skips startActivity when no app can handle it, which would otherwise throw.
     */
    private void launchEmailIntent() {
        Intent intent = new Intent(Intent.ACTION_SENDTO)
                .setData(Uri.parse("mailto:"))
                .putExtra(Intent.EXTRA_EMAIL, new String[]{CONTACT_SUPPORT_EMAIL});
        if (intent.resolveActivity(mActivity.getPackageManager()) != null) {
            startActivity(intent);
        }
    }

    private void invalidateDrivingSettings() {
        deviceSupported = DriverBehaviorService.isDeviceSupported(mActivity.getApplicationContext());
        drivingAnalysisEnabled = DriverBehaviorService.isDriveAnalysisActive(mActivity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mActivity.getSupportActionBar().setTitle(getString(R.string.drive_detection));
        LinearLayout mRootLayout = (LinearLayout) inflater.inflate(R.layout.driving_analysis_settings_layout, null);
        // Must come before renderSdkStatusView, which reads both flags to set the switch and
        // choose what is shown.
        invalidateDrivingSettings();
        renderSdkStatusView(mRootLayout);
        return mRootLayout;
    }

    /**
     * Link span that opens the email composer when clicked and draws its text in the grape color
     * without an underline.
     */
    private class ContactUsClickableSpan extends ClickableSpan {
        @Override
        public void onClick(View widget) {
            launchEmailIntent();
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // getColor with a theme argument exists from API 23; older versions use the
            // one-argument form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                ds.setColor(mActivity.getResources().getColor(com.miritec.inapppurchase.R.color.grape_primary, null));
            } else {
                ds.setColor(mActivity.getResources().getColor(com.miritec.inapppurchase.R.color.grape_primary));
            }
            ds.setUnderlineText(false);
        }
    }
}
