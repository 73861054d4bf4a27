/*
 * Builds a shuffled list of deletion reasons as radio buttons, with the "other" reason always
 * last. One reason must be picked before a confirmation dialog is shown. Confirming starts
 * DeleteAccountTask in the background. On success it opens an intro screen and closes the host
 * activity; on failure it shows the error and leaves the user on this screen.
 */
package com.miritec.android.ui.settings;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.belroria.android.friendlocator.R;
import com.miritec.android.core.UserManager;
import com.miritec.android.fue.LoginScreens.FueEligibility;
import com.miritec.android.fue.LoginScreens.FueIntroActivity;
import com.miritec.android.partner.YahooJapanManager;
import com.miritec.android.services.UserService;
import com.miritec.android.shared.ui.ProgressAsyncTask;
import com.miritec.android.ui.base.Life360Fragment;
import com.miritec.android.ui.onboarding.OnboardingIntroActivity;
import com.miritec.android.utils.Analytics;
import com.miritec.android.shared.utils.ApiException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Last step of account deletion: the user picks a reason and confirms, then the account is deleted
 * on the server and the user is logged out.
 */
public class ConfirmDeleteAccountFragment extends Life360Fragment {

    RadioGroup radioGroup;
    /**
     * Set each time the user confirms, holding the task started for that confirmation.
     */
    DeleteAccountTask deleteAccountTask;

    /**
     * String resource ids of the fixed reasons, filled by the instance initializer below before
     * onCreateView runs. The length of five matches the five assignments.
     */
    private int[] reasonArray = new int[5];

    {
        reasonArray[0] = R.string.delete_reason_battery;
        reasonArray[1] = R.string.delete_reason_location;
        reasonArray[2] = R.string.delete_reason_stagnant;
        reasonArray[3] = R.string.delete_reason_competitor;
        reasonArray[4] = R.string.delete_reason_duplicate;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Analytics.track("settings-account-delete-feedback");
        View view = inflater.inflate(R.layout.settings_confirm_delete_account, null);

        List<String> reasons = new ArrayList<String>();
        for (int str : reasonArray) {
            reasons.add(getString(str));
        }
        // Shuffled on each view creation, so the order can differ between visits. The "other"
        // reason is added after the loop and so always comes last.
        Collections.shuffle(reasons);

        radioGroup = (RadioGroup) view.findViewById(R.id.cancelAccountRadioGroup);
        for (String strRes : reasons) {
            RadioButton rb = new RadioButton(mActivity);
            rb.setText(strRes);
            radioGroup.addView(rb);
        }
        RadioButton rb = new RadioButton(mActivity);
        rb.setText(getString(R.string.delete_reason_other));
        radioGroup.addView(rb);

        view.findViewById(R.id.deleteAccountButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int checkedRadioButtonId = radioGroup.getCheckedRadioButtonId();
                // RadioGroup reports -1 when nothing is checked. In that case the user is told to
                // choose and no dialog appears.
                if (checkedRadioButtonId == -1) {
                    Toast.makeText(mActivity, getString(R.string.delete_account_select_first),
                            Toast.LENGTH_LONG).show();
                    return;
                }

                // The reason is taken from the button's displayed text, so it is the localized
                // string, not a resource id.
                final String reason = ((RadioButton) radioGroup.findViewById(checkedRadioButtonId))
                        .getText().toString();
                AlertDialog.Builder confirmDialog = new AlertDialog.Builder(mActivity);
                confirmDialog.setTitle(getString(R.string.delete_account_sure_title));
                confirmDialog.setMessage(getString(R.string.delete_account_sure_message));
                confirmDialog.setPositiveButton(getString(R.string.yes),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // A new task is made for each confirmation, since an AsyncTask can
                                // be executed only once.
                                deleteAccountTask = new DeleteAccountTask();
                                deleteAccountTask.execute(reason);
                            }
                        });
                confirmDialog.setNegativeButton(getString(R.string.btn_cancel), null);
                confirmDialog.show();
                // Tracked when the dialog opens, whether or not the user goes on to confirm.
                Analytics.track("account-settings-delete");
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        mActivity.getSupportActionBar().setTitle(getString(R.string.delete_account));
    }

    @Override
    protected void invalidateData(Intent dataChangedIntent) {
    }

    @Override
    protected String[] getActionListenerList() {
        return new String[0];
    }

    /**
     * Deletes the account on the server, updates the partner record for partner-created accounts,
     * then logs out. An ApiException at any step stops the rest and is returned.
     */
    class DeleteAccountTask extends ProgressAsyncTask<String, Void, Exception> {

        public DeleteAccountTask() {
            super(mActivity, getString(R.string.delete_account_deleting));
        }

        @Override
        protected Exception doInBackground(String... reason) {
            try {
                UserManager.deleteAccount(mActivity);
                if ( YahooJapanManager.isAccountCreatedWithYahoo(mActivity) ) {
                    YahooJapanManager.updateUserOnPartner( mActivity, false );
                }
                Analytics.track("settings-account-delete-done");
                UserService.logout(mActivity);
            }
            catch (ApiException exception) {
                return exception;
            }
            return null;
        }

        @Override
        protected void onComplete(Exception exception) {
            if ( exception != null ) {
                Toast.makeText(mActivity, exception.getLocalizedMessage(), Toast.LENGTH_LONG).show();
            }
            else {
                // Which intro screen follows depends on FueEligibility at this moment.
                if (FueEligibility.isEligible()) {
                    FueIntroActivity.start(ConfirmDeleteAccountFragment.this.getActivity());
                }
                else {
                    OnboardingIntroActivity.start(ConfirmDeleteAccountFragment.this.getActivity());
                }

                // Finishes the hosting activity so it is not left behind the intro screen once the
                // account is gone.
                mActivity.finish();
            }
        }

    }
}
