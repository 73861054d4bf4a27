/*
 * Confirmation screen shown after an invitation is sent. createIntent packs the circle name, first
 * name, email and a feature-phone boolean as extras, skipping empty values. onCreate fills the
 * title and instruction texts from those extras, and it shows the instructions panel only for
 * invitees who are not on a feature phone. The Done menu item, the back button and any RESULT_OK
 * from a child screen all close it with RESULT_OK. onStart logs one of two analytics events
 * depending on the feature-phone extra.
 */
package com.miritec.android.ui.family;

import com.belroria.android.friendlocator.R;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.miritec.android.utils.Analytics;
import com.miritec.BaseTaskActivity;
import com.miritec.DoneClickListener2;

public class InviteSentActivity extends BaseTaskActivity {

    private Resources resources;

    /**
     * isFeaturePhone is stored as true only for exactly "1". Any other non-empty string stores
     * false, and a null or empty one stores nothing, which onCreate and onStart both read as
     * false.
     */
    public static Intent createIntent(final Context context, final String circle, final String firstName, final String email, final String isFeaturePhone) {
        Intent i = new android.content.Intent(context.getApplicationContext(), InviteSentActivity.class);
        if (!TextUtils.isEmpty(circle)) {
            i.putExtra("com.miritec.ui.CIRCLE", circle);
        }
        if (!TextUtils.isEmpty(firstName)) {
            i.putExtra("com.miritec.ui.FIRST_NAME", firstName);
        }
        if (!TextUtils.isEmpty(email)) {
            i.putExtra("com.miritec.ui.EMAIL", email);
        }
        if (!TextUtils.isEmpty(isFeaturePhone)) {
            i.putExtra("com.miritec.ui.IS_FEATURE_PHONE", isFeaturePhone.equals("1"));
        }

        return i;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.createWithLayout(savedInstanceState, R.layout.add_family_invite_sent);

        resources = getResources();

        getSupportActionBar().setTitle(resources.getString(R.string.invite_sent));
        setTitle(R.string.add_family_droid_email);
        LinearLayout panelInstructions = (LinearLayout) findViewById(R.id.panel_instructions);

        // Get extras.
        Intent intent = getIntent();
        String circleName = intent.getStringExtra("com.miritec.ui.CIRCLE");
        String firstName = intent.getStringExtra("com.miritec.ui.FIRST_NAME");
        String email = intent.getStringExtra("com.miritec.ui.EMAIL");
        boolean isFeaturePhone = intent.getBooleanExtra("com.miritec.ui.IS_FEATURE_PHONE", false);

        // Set up the instructions and the button depending on the request code.
        Button b = (Button) findViewById(R.id.btn_add);
        // A REQUEST_CODE extra of 10 gets the same setup as having no extra at all. Any other
        // value hides the instructions and leaves the button without a click listener. In neither
        // case is the panel made visible for a feature phone, so its state then comes from the
        // layout.
        if (intent.hasExtra("com.miritec.ui.REQUEST_CODE")) {
            int requestCode = intent.getIntExtra("com.miritec.ui.REQUEST_CODE", 0);
            if (requestCode == 10) {
                if (!isFeaturePhone) {
                    panelInstructions.setVisibility(View.VISIBLE);
                }

                View.OnClickListener listener = new DoneClickListener2(this, null);
                b.setOnClickListener(listener);
            } else {
                panelInstructions.setVisibility(View.GONE);
            }
        } else {
            if (!isFeaturePhone) {
                panelInstructions.setVisibility(View.VISIBLE);
            }

            View.OnClickListener listener = new DoneClickListener2(this, null);
            b.setOnClickListener(listener);
        }

        // Plug in personalized strings to the message.
        TextView txtTitle = (TextView) findViewById(R.id.txt_title2);
        // A feature-phone invitee gets a single line with the first name. Otherwise the title and
        // three bullets are filled with the first name, email and circle name. An absent extra is
        // null, which String.format prints as "null".
        if (isFeaturePhone) {
            txtTitle.setText(String.format(getString(R.string.reg_invite_featurephone_sent), firstName));
        } else {
            txtTitle.setText(String.format(getString(R.string.invitation_has_been_sent), firstName, circleName));

            TextView txtToCompleteTheProcess = (TextView) findViewById(R.id.txt_to_complete_the_process);
            txtToCompleteTheProcess.setText(String.format(getString(R.string.to_complete_the_process), firstName));

            TextView txtBullet1 = (TextView) findViewById(R.id.txt_bullet1);
            txtBullet1.setText(String.format(getString(R.string.download_instruction), firstName));

            TextView txtBullet2 = (TextView) findViewById(R.id.txt_bullet2);
            txtBullet2.setText(String.format(getString(R.string.login_instruction), email));

            TextView txtBullet3 = (TextView) findViewById(R.id.txt_bullet3);
            txtBullet3.setText(String.format(getString(R.string.select_instruction), circleName));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getSupportMenuInflater().inflate(R.menu.action_button, menu);
        MenuItem item = menu.getItem(0);
        item.setTitle(R.string.done_caps);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Every menu item closes the screen with RESULT_OK.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        setResult(RESULT_OK);
        finish();
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Close on a successful result.
        if (resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // Back reports the same RESULT_OK as Done, so the caller cannot tell the two apart.
        setResult(RESULT_OK);
        super.onBackPressed();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Logs add-fm-feature-done only when the extra exists and is true, and add-fm-done
        // otherwise. Since onStart runs each time the screen returns to the foreground, an event
        // can be logged more than once.
        if (getIntent().hasExtra("com.miritec.ui.IS_FEATURE_PHONE")) {
            if (getIntent().getBooleanExtra("com.miritec.ui.IS_FEATURE_PHONE", false)) {
                Analytics.logEvent("add-fm-feature-done");
            } else {
                Analytics.logEvent("add-fm-done");
            }
        } else {
            Analytics.logEvent("add-fm-done");
        }
    }
}
