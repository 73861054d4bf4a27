/*
 * Runs the last step before account deletion: the user picks a reason from radio buttons, confirms
 * in a Yes/No dialog, and only then is a DeleteAccountTask started. The radio buttons are built at
 * run time, with the listed reasons in random order and an "other" choice fixed at the end. The
 * click handler reads the group held in the field, so onCreateView must have run before any tap.
 */
package com.miritec.android.settings.ui;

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
import com.miritec.android.shared.base.Life360Fragment;
import com.miritec.android.shared.utils.Metrics;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ConfirmDeleteAccountFragment extends Life360Fragment {

    private RadioGroup radioGroup;
    private DeleteAccountTask deleteAccountTask;
    /**
     * String resource ids for the reasons; their order here does not reach the screen, because the
     * resolved strings are shuffled before display.
     */
    private int[] reasonArray = new int[] {
            R.string.delete_reason_battery,
            R.string.delete_reason_location,
            R.string.delete_reason_stagnant,
            R.string.delete_reason_competitor,
            R.string.delete_reason_duplicate
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        Metrics.logEvent("settings-account-delete-feedback");

        View v = inflater.inflate(R.layout.settings_confirm_delete_account, null);

        // Strings are resolved first so the shuffle works on display text, giving a new order each
        // time the view is created.
        List<String> reasonList = new ArrayList<>();
        for (int resourceId : reasonArray) {
            reasonList.add(getString(resourceId));
        }
        Collections.shuffle(reasonList);

        radioGroup = (RadioGroup) v.findViewById(R.id.cancelAccountRadioGroup);

        for (String reason : reasonList) {
            RadioButton button = new RadioButton(mActivity);
            button.setText(reason);
            radioGroup.addView(button);
        }

        // Added after the shuffled loop, so "other" is always the last choice whatever order the
        // rest take.
        RadioButton button = new RadioButton(mActivity);
        button.setText(getString(R.string.delete_reason_other));
        radioGroup.addView(button);


        v.findViewById(R.id.deleteAccountButton).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // getCheckedRadioButtonId gives -1 when nothing is checked; the toast asks
                        // for a choice, and the confirm dialog is not shown.
                        int radioButtonId = radioGroup.getCheckedRadioButtonId();
                        if (radioButtonId == -1) {
                            Toast.makeText(mActivity, getString(R.string.delete_account_select_first), Toast.LENGTH_LONG).show();
                        } else {
                            // The buttons were added without explicit ids, so the checked id is
                            // looked up in the group to reach the button and read its label; the
                            // localized label text itself becomes the reason.
                            final View radioButton = radioGroup.findViewById(radioButtonId);
                            String deleteReason = ((RadioButton) radioButton).getText().toString();

                            AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
                            builder.setTitle(getString(R.string.are_you_sure));
                            builder.setMessage(getString(R.string.delete_account_sure_message));
                            builder.setPositiveButton(getString(R.string.yes),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // A new task is built on each Yes tap and passed the
                                            // reason text as its single parameter.
                                            deleteAccountTask = new DeleteAccountTask(mActivity);
                                            deleteAccountTask.execute(deleteReason);
                                        }
                                    }
                            );

                            // A null listener means Cancel only closes the dialog, and nothing is
                            // deleted.
                            builder.setNegativeButton(getString(R.string.btn_cancel), null);
                            builder.show();
                            // Logged when the confirm dialog opens, before the user answers, not
                            // when deletion happens.
                            Metrics.logEvent("account-settings-delete");
                        }
                    }
                });
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Set in onResume so the title is restored each time this screen returns to the
        // foreground.
        mActivity.getSupportActionBar().setTitle(getString(R.string.delete_account));
    }

    @Override
    protected void invalidateData(Intent intent) {

    }

    @Override
    protected String[] getActionListenerList() {
        return new String[0];
    }
}
