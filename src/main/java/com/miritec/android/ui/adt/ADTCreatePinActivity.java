/*
 * Walks the user through creating and confirming an adt PIN, then moves on to home place setup.
 * Both entries run in ADTPinActivity, started for a result under different request codes.
 * onActivityResult keeps the first PIN in enteredPin and compares the second against it. A
 * matching pair is saved through IotManager in a background PinVerifyTask. Success, or a PIN
 * already set on entry, opens ADTSetupHomePlaceActivity and closes this screen.
 */
package com.miritec.android.ui.adt;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.belroria.android.friendlocator.R;
import com.miritec.android.shared.base.ProgressFragment;
import com.miritec.android.shared.base.NewBaseFragmentActivity;
import com.miritec.android.shared.utils.ApiException;
import com.miritec.iot.IotManager;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;

import org.json.JSONException;

public class ADTCreatePinActivity extends NewBaseFragmentActivity {

    private String enteredPin;
    /**
     * The two request codes tell onActivityResult which PIN screen returned: 0 is the first entry
     * and 1 the confirmation.
     */
    private int createPinRequestCode = 0;
    private int confirmPinRequestCode = 1;
    private String circleId;
    private IotManager iotManager;
    private ProgressFragment progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        circleId = getIntent().getStringExtra("EXTRA_CIRCLE_ID");
        iotManager = IotManager.getInstance(this, circleId);

        // On recreation only the first PIN is restored, so a confirmation result that arrives
        // later can still be compared; no new PIN screen is launched.
        if (savedInstanceState != null) {
            enteredPin = savedInstanceState.getString("STATE_ENTERED_PIN");
            return;
        }

        progressDialog = ProgressFragment.newInstance(false);
        progressDialog.setCancelable(false);
        progressDialog.show(getSupportFragmentManager(), null);
        // A pin that already exists skips straight to the home place setup
        if (iotManager.isPinSet("adt")) {
            goToHomePlaceSetup();
        } else {
            showCreatePin();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("STATE_ENTERED_PIN", enteredPin);
    }

    @Override
    public int getLayout() {
        return R.layout.fragment_container;
    }

    private void showCreatePin() {
        startActivityForResult(new Intent(this, ADTPinActivity.class).putExtra("EXTRA_DESCRIPTION",
                getString(R.string.choose_a_pin_code)).putExtra("EXTRA_BUTTON_LABEL",
                        getString(R.string.btn_create)), createPinRequestCode);
    }

    private void showConfirmPin() {
        startActivityForResult(new Intent(this, ADTPinActivity.class).putExtra("EXTRA_DESCRIPTION",
                getString(R.string.renter_to_confrim)).putExtra("EXTRA_BUTTON_LABEL",
                        getString(R.string.confirm)), confirmPinRequestCode);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // createPin ends up true only when the flow moved forward. For example, a first entry that
        // returns a PIN opens the confirm screen, while a confirm that returns a different PIN
        // shows a toast and drops the flag to false.
        boolean createPin = resultCode == RESULT_OK;

        if (createPin && createPinRequestCode == requestCode) {
            if (data.hasExtra("EXTRA_ENTERED_PIN")) {
                enteredPin = data.getStringExtra("EXTRA_ENTERED_PIN");
                showConfirmPin();
            } else {
                createPin = false;
            }
        } else if (createPin) {
            if (data.hasExtra("EXTRA_ENTERED_PIN")) {
                String newPin = data.getStringExtra("EXTRA_ENTERED_PIN");
                if (enteredPin.equals(newPin)) {
                    PinVerifyTask task = new PinVerifyTask();
                    task.execute(newPin);
                } else {
                    Toast.makeText(ADTCreatePinActivity.this, R.string.pin_doesnt_match_retry, Toast.LENGTH_SHORT)
                            .show();
                    createPin = false;
                }
            } else {
                createPin = false;
            }
        } else
            createPin = false;

        // A failed or cancelled first entry ends the flow, while any failure at confirmation
        // starts over at the first entry.
        if (!createPin) {
            if (createPinRequestCode == requestCode) {
                finish();
            } else {
                showCreatePin();
            }
        }
    }

    /**
     * Runs the save call off the main thread; errorMessage is set there and read in onPinVerified
     * on the main thread.
     */
    class PinVerifyTask extends AsyncTask<String, Object, Boolean> {
        String errorMessage;

        @Override
        protected Boolean doInBackground(String... params) {
            return verifyPin(params);
        }

        @Override
        protected void onPostExecute(Boolean verified) {
            onPinVerified(verified);
        }

        protected Boolean verifyPin(String... params) {
            String pin = params[0];
            boolean verified = false;
            try {

                // If createPin throws, verified stays false and the exception's message is kept
                // for the toast.
                verified = iotManager.createPin("adt", pin);
            }
            catch (JSONException | IOException | ApiException | NoSuchAlgorithmException ex) {
                errorMessage = ex.getLocalizedMessage();
            }
            return verified;
        }

        protected void onPinVerified(Boolean verified) {
            if (verified) {
                goToHomePlaceSetup();
            } else {
                // Falls back to the generic error text when createPin returned false without an
                // exception or the message was empty.
                if (TextUtils.isEmpty(errorMessage)) {
                    errorMessage = getString(R.string.adt_operation_error);
                }
                Toast.makeText(ADTCreatePinActivity.this, errorMessage, Toast.LENGTH_SHORT).show();
                showCreatePin();
            }
        }
    }

    /**
     * Finishing here removes this screen from the back stack, so pressing back in home place setup
     * does not return to PIN entry.
     */
    private void goToHomePlaceSetup() {
        startActivity(new Intent(ADTCreatePinActivity.this, ADTSetupHomePlaceActivity.class));
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        finish();
    }
}
