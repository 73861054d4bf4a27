/*
 * Shows a dismissable dialog that asks for location permission on behalf of a named member and
 * lets the user text that member a prompt. newInstance stores the name, the phone number and a
 * boolean flag in the fragment arguments, and onCreate reads them back. onCreateView then picks
 * the header, the body and, through onClickTextName, the SMS wording from that flag. A touch
 * outside the dialog box closes it, as does the close control.
 */
package com.miritec.android.map.pillar;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.belroria.android.friendlocator.R;
import com.miritec.android.shared.utils.ConnectivityUtils;
import com.miritec.utils360.DialogPriorityManager;
import com.miritec.utils360.PriorityDialogFragment;

public class LocationPermissionsDialog extends PriorityDialogFragment
{
    /**
     * These are the public key names. createBundle and onCreate use the same literal strings, so
     * the constants and both methods must change together.
     */
    public static final String BUNDLE_ARG_FROM_APPLE = "BUNDLE_ARG_FROM_APPLE";
    public static final String BUNDLE_ARG_PHONE_NUMBER = "BUNDLE_ARG_PHONE_NUMBER";
    public static final String BUNDLE_ARG_USERNAME = "BUNDLE_ARG_USERNAME";
    private static final String ID = "LocationPermissionsDialog";
    @BindView(R.id.body_text)
    TextView bodyText;
    @BindView(R.id.dialog_background)
    RelativeLayout dialogBackground;
    @BindView(R.id.header_text)
    TextView headerText;
    private boolean isFromApple;
    private String phoneNumber;
    @BindView(R.id.text_button)
    Button textButton;
    private String username;

    public static LocationPermissionsDialog newInstance(String username, String phoneNumber,
                                                        boolean fromApple)
    {
        LocationPermissionsDialog dialog = new LocationPermissionsDialog();
        // The values travel in the arguments bundle rather than in fields, so the framework hands
        // them back when it recreates the fragment.
        Bundle arguments = createBundle(username, phoneNumber, fromApple);
        dialog.setArguments(arguments);
        return dialog;
    }

    private static Bundle createBundle(String username, String phoneNumber, boolean fromApple)
    {
        Bundle bundle = new Bundle();
        bundle.putString("BUNDLE_ARG_USERNAME", username);
        bundle.putString("BUNDLE_ARG_PHONE_NUMBER", phoneNumber);
        bundle.putBoolean("BUNDLE_ARG_FROM_APPLE", fromApple);
        return bundle;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The dialog has no title bar and a translucent theme, so only the inflated layout is
        // drawn; cancelable lets the back key dismiss it.
        setCancelable(true);
        setStyle(STYLE_NO_TITLE, android.R.style.Theme_Translucent_NoTitleBar);
        // getArguments must be non-null here, which holds when the dialog is built through
        // newInstance.
        this.username = getArguments().getString("BUNDLE_ARG_USERNAME");
        this.phoneNumber = getArguments().getString("BUNDLE_ARG_PHONE_NUMBER");
        this.isFromApple = getArguments().getBoolean("BUNDLE_ARG_FROM_APPLE");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View v = inflater.inflate(R.layout.map_location_permissions_dialog, container, true);
        // The @BindView fields stay null until this call, so all the text setup below must come
        // after it.
        ButterKnife.bind(this, v);
        if (this.isFromApple)
        {
            this.headerText.setText(getString(R.string.location_permissions));
            this.bodyText.setText(getString(R.string.location_permissions_desc, new Object[]{this.username}));
        }
        else
        {
            this.headerText.setText(getString(R.string.location_permissions_off_title));
            this.bodyText.setText(getString(R.string.location_permissions_off_remind, new Object[]{this.username}));
        }
        // The button label and both body strings are formatted with the member name as their
        // argument.
        this.textButton.setText(getString(R.string.text_name, new Object[]{this.username}));
        v.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                // Raw coordinates are screen-based, like getLocationOnScreen. With the box at
                // (100, 200), 300 wide and 400 tall, a touch at x 50 dismisses the dialog, while a
                // touch at (250, 300) returns false and is passed on.
                float x = event.getRawX();
                float y = event.getRawY();
                int[] location = new int[2];
                LocationPermissionsDialog.this.dialogBackground.getLocationOnScreen(location);
                if (x < location[0] || x > location[0] + LocationPermissionsDialog.this.dialogBackground.getWidth() || y < location[1] || y > location[1] + LocationPermissionsDialog.this.dialogBackground.getHeight())
                {
                    LocationPermissionsDialog.this.dismiss();
                    return true;
                }
                return false;
            }
        });
        return v;
    }

    @OnClick
    void onClickTextName()
    {
        // With the flag set, the SMS holds only the permissions message. Otherwise the off
        // message, a space and the link string are joined.
        ConnectivityUtils.sendSms(getActivity(), this.phoneNumber, this.isFromApple ? getString(R.string.location_permissions_txt_msg) : getString(R.string.location_permissions_off_txt_msg) + " " + getString(R.string.location_permissions_link));
    }

    @OnClick
    void onCLickClose()
    {
        dismiss();
    }

    @Override
    public String getDialogId()
    {
        // Every instance returns the same fixed ID.
        return ID;
    }

    @Override
    public DialogPriorityManager.Category getCategory()
    {
        return DialogPriorityManager.Category.LOCATION;
    }
}
