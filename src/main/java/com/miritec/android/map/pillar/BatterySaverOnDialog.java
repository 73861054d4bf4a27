/*
 * Dialog fragment telling the user that a named circle member has battery saver on and offering to
 * text them about it. newInstance stores the name and phone number as fragment arguments, and
 * onCreate reads them back. onCreateView fills a shared dialog layout with a battery-specific icon
 * and text. Tapping outside the dialog background or the close control dismisses it, and the text
 * button sends an SMS reminder to the stored number.
 */
package com.miritec.android.map.pillar;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.belroria.android.friendlocator.R;
import com.miritec.android.shared.utils.ConnectivityUtils;
import com.miritec.utils360.DialogPriorityManager;
import com.miritec.utils360.PriorityDialogFragment;

/**
 * Dialog that is shown when a circle member has battery saver mode on.
 */
public class BatterySaverOnDialog extends PriorityDialogFragment {
    /**
     * Returned from getDialogId as this dialog's identity in the priority dialog system.
     */
    private static final String ID = "BatterySaverOnDialog";

    public static final String BUNDLE_ARG_USERNAME = "BUNDLE_ARG_USERNAME";
    public static final String BUNDLE_ARG_PHONE_NUMBER = "BUNDLE_ARG_PHONE_NUMBER";

    @BindView(R.id.body_text)
    TextView bodyText;
    @BindView(R.id.text_button)
    Button textButton;
    @BindView(R.id.dialog_background)
    RelativeLayout dialogBackground;
    @BindView(R.id.header_text)
    TextView headerText;
    @BindView(R.id.image)
    ImageView icon;
    @BindView(R.id.image_text)
    TextView importantLabel;

    private String username;
    private String phoneNumber;

    public static BatterySaverOnDialog newInstance(String username, String phoneNumber) {
        BatterySaverOnDialog dialog = new BatterySaverOnDialog();
        Bundle args = createBundle(username, phoneNumber);
        dialog.setArguments(args);
        return dialog;
    }

    /**
     * Values go in the arguments bundle rather than fields so they are restored when the fragment
     * is re-created.
     */
    private static Bundle createBundle(String username, String phoneNumber) {
        Bundle b = new Bundle();
        b.putString(BUNDLE_ARG_USERNAME, username);
        b.putString(BUNDLE_ARG_PHONE_NUMBER, phoneNumber);
        return b;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCancelable(true);
        setStyle(STYLE_NO_TITLE, android.R.style.Theme_Translucent_NoTitleBar);
        // Requires creation through newInstance; without arguments getArguments returns null and
        // these reads fail.
        username = getArguments().getString(BUNDLE_ARG_USERNAME);
        phoneNumber = getArguments().getString(BUNDLE_ARG_PHONE_NUMBER);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reuses the location permissions dialog layout; the views bound below are repurposed and
        // the image label is hidden.
        View rootView = inflater.inflate(R.layout.map_location_permissions_dialog, container, true);

        ButterKnife.bind(this, rootView);

        importantLabel.setVisibility(View.INVISIBLE);
        icon.setImageResource(R.drawable.battery_badge);
        headerText.setText(getString(R.string.remind_battery_saver_title, username));
        bodyText.setText(getString(R.string.battery_saver_reminder_dialog_text, username));
        textButton.setText(getString(R.string.text_name, username));

        // Dismiss when the user touches outside the dialog background
        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                float x = event.getRawX();
                float y = event.getRawY();

                int[] location = new int[2];
                dialogBackground.getLocationOnScreen(location);
                // Raw screen coordinates are compared with the background's on-screen box.
                // Example: background at (100, 400) sized 500 by 300; a touch at (50, 500) is left
                // of 100, so the dialog closes and the touch is consumed, while (300, 500) falls
                // inside and returning false lets it reach the dialog's own views.
                if (x < location[0] || x > location[0] + dialogBackground.getWidth() || y < location[1] || y > location[1] + dialogBackground.getHeight()) {
                    dismiss();
                    return true;
                }
                return false;
            }
        });
        return rootView;
    }

    @OnClick(R.id.text_button)
    void onClickTextName() {
        // The SMS body is the reminder text, a space, then the settings link string.
        String message = getString(R.string.battery_saver_reminder_text_msg) + " " +
                getString(R.string.battery_saver_settings_link);

        ConnectivityUtils.sendSms(getActivity(), phoneNumber, message);
    }

    @OnClick(R.id.close)
    void onCLickClose() {
        dismiss();
    }

    @Override
    public DialogPriorityManager.Category getCategory() {
        // Places this dialog in the battery saver category for the priority dialog manager.
        return DialogPriorityManager.Category.BATTERY_SAVER;
    }

    @Override
    public String getDialogId() {
        return ID;
    }

}
