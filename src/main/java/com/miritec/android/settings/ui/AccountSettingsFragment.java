/*
 * Account settings screen built from a preference XML. The change-password entry opens a dialog,
 * and the location-feedback entry shows a progress dialog and starts a log export. The export
 * result arrives through invalidateGlobalData, which posts to mHandler to start UploadLogsTask.
 * That task sends the Falx log (when present) and the exported file through LocationLogExporter,
 * then onUploadResult opens a Helpshift conversation with tags and shows a toast.
 * mProgressFragment is shared across these steps and is dismissed on the upload result, on a
 * dismiss broadcast, or in onResume. A long press on the first row offers beta mode, stores a flag
 * and relaunches the app.
 */
package com.miritec.android.settings.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.Preference;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;

import com.belroria.android.friendlocator.R;
import com.helpshift.support.Support;
import com.miritec.android.circle.CirclesManager;
import com.miritec.android.core.models.gson.FamilyMember;
import com.miritec.android.premium.PremiumInAppBillingManager;
import com.miritec.android.settings.data.SettingsProvider;
import com.miritec.android.shared.base.PreferenceFragment;
import com.miritec.android.shared.base.ProgressFragment;
import com.miritec.android.shared.utils.LocationLogExporter;
import com.miritec.android.shared.utils.Metrics;
import com.miritec.android.shared.utils.S3LogUploader;
import com.miritec.falx.FalxManager;
import com.miritec.utils360.error_handling.Life360SilentException;

import java.net.URI;
import java.util.HashMap;
import java.util.Map;

public class AccountSettingsFragment extends PreferenceFragment implements AdapterView.OnItemLongClickListener {
    private final String LOCATION_LOGS_NAME = "Location File";
    private final String HELPSHIFT_LOCATION_TAG = "location_feedback";
    /**
     * Created in onCreate on the thread that runs it, so runnables posted from onPrintResult start
     * the AsyncTask there.
     */
    private Handler mHandler;
    /**
     * This stays null until the feedback entry is first clicked, which is why every use checks for
     * null first.
     */
    private ProgressFragment mProgressFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Metrics.logEvent("settings-account", new Object[0]);
        addPreferencesFromResource(R.xml.account_settings);
        this.mHandler = new Handler();
        // The keys "changepassword" and "sendlocationfeedback" must exist in
        // R.xml.account_settings, or findPreference returns null here.
        findPreference("changepassword").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                new ChangePasswordDialogFragment().show(AccountSettingsFragment.this.getFragmentManager(), null);
                return true;
            }
        });
        findPreference("sendlocationfeedback").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // The progress dialog is shown before the export starts and stays up until a
                // result, a dismiss broadcast or onResume closes it.
                AccountSettingsFragment.this.mProgressFragment = ProgressFragment.newInstance(true);
                AccountSettingsFragment.this.mProgressFragment.show(AccountSettingsFragment.this.mActivity.getSupportFragmentManager(), null);
                // The current member must be available, since its email and E.164 phone number are
                // passed to the export without a null check.
                FamilyMember meFamilyMember = AccountSettingsFragment.this.mCirclesManager.getMeFamilyMember();
                LocationLogExporter.logToFileService(AccountSettingsFragment.this.mActivity, meFamilyMember.getEmail(), meFamilyMember.getE164PhoneNumberString());
                return true;
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        ActionBar actionBar = this.mActivity.getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(getString(R.string.my_account));
        }
        // This closes a progress dialog left over from before leaving the screen; isAdded skips
        // one that is not attached.
        if (this.mProgressFragment != null && this.mProgressFragment.isAdded()) {
            this.mProgressFragment.dismiss();
        }
    }

    @Override
    protected void invalidateData(Intent intent) {
    }

    @Override
    protected void invalidateGlobalData(Intent intent) {
        // Actions are matched by suffix against the two names returned by
        // getGlobalActionListenerList. The result extra carries the exported file path.
        if (intent.getAction().endsWith("ACTION_UPLOAD_LOGS_RESULT")) {
            onPrintResult(intent.getStringExtra("EXTRA_UPLOAD_LOGS_RESULT"));
        } else if (intent.getAction().endsWith("ACTION_DISMISS_DIALOG_UPLOADING_LOGS") && this.mProgressFragment != null && this.mProgressFragment.isResumed()) {
            this.mProgressFragment.dismiss();
        }
    }

    @Override
    protected String[] getActionListenerList() {
        // Returning null means no local actions are listed, which matches the empty
        // invalidateData.
        return null;
    }

    @Override
    protected String[] getGlobalActionListenerList() {
        return new String[]{"ACTION_UPLOAD_LOGS_RESULT", "ACTION_DISMISS_DIALOG_UPLOADING_LOGS"};
    }

    private void onPrintResult(final String filePath) {
        // Posting defers the member lookup and the task start to the handler's thread. The task
        // receives path, email and phone in that order, with the phone from getPhoneNumberString
        // rather than the E.164 form used on click.
        this.mHandler.post(new Runnable() {
            @Override
            public void run() {
                FamilyMember me = AccountSettingsFragment.this.mCirclesManager.getMeFamilyMember();
                new UploadLogsTask().execute(new String[]{filePath, me.getEmail(), me.getPhoneNumberString()});
            }
        });
    }

    private class UploadLogsTask extends AsyncTask<String, Long, Boolean> {
        private UploadLogsTask() {
        }

        // data: file path, email, phone number
        @Override
        protected Boolean doInBackground(String... data) {
            // When a Falx log exists, both files must send: the Falx file goes first with flag
            // true, and && skips the exported file if that fails. Without a Falx log, only the
            // exported file decides the result.
            URI falxUri = FalxManager.getInstance(AccountSettingsFragment.this.mActivity).getLogFileUri("Android_Falx_Logs");
            if (falxUri != null) {
                boolean emailSent = LocationLogExporter.sendFile(AccountSettingsFragment.this.mActivity, falxUri.getPath(), data[1], data[2], true);
                if (emailSent && LocationLogExporter.sendFile(AccountSettingsFragment.this.mActivity, data[0], data[1], data[2], false)) {
                    return true;
                }
            } else if (LocationLogExporter.sendFile(AccountSettingsFragment.this.mActivity, data[0], data[1], data[2], false)) {
                return true;
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            // AsyncTask runs onPostExecute on the main thread, so onUploadResult can show toasts
            // and dialogs.
            AccountSettingsFragment.this.onUploadResult(success.booleanValue());
        }
    }

    private void onUploadResult(boolean success) {
        Context appContext = this.mActivity.getApplicationContext();
        if (success) {
            Map<String, Object> issue = new HashMap<>();
            // The log file name is attached as "Location File" metadata only when it is non-empty.
            String logFileName = S3LogUploader.getInstance(appContext).getLogFileName();
            if (!TextUtils.isEmpty(logFileName)) {
                issue.put("Location File", logFileName);
            }
            // The tags are the fixed feedback tag, the active circle's premium tag, the
            // lower-cased app name and the version name. The version stays "" when the package
            // lookup fails, and that error is reported silently.
            String tag = PremiumInAppBillingManager.getPremiumTag(CirclesManager.getInstance(this.mActivity).getActiveCircle());
            String appName = this.mActivity.getString(com.miritec.inapppurchase.R.string.app_name).toLowerCase();
            String versionName = "";
            try {
                String packageName = appContext.getPackageName();
                PackageManager pm = appContext.getPackageManager();
                versionName = pm.getPackageInfo(packageName, 0).versionName;
            } catch (PackageManager.NameNotFoundException e) {
                Life360SilentException.report(e);
            }
            issue.put("hs-tags", new String[]{"location_feedback", tag, appName, versionName});
            Map<String, Object> config = new HashMap<>();
            // The metadata map, including the tags, reaches Support.showConversation under the
            // "hs-custom-metadata" key.
            config.put("hs-custom-metadata", issue);
            Support.showConversation(this.mActivity, config);
            // Passing 0 for both animations removes the transition into the conversation screen.
            this.mActivity.overridePendingTransition(0, 0);
            Toast.makeText(appContext, R.string.successful_upload, Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(appContext, R.string.unsuccessful_upload, Toast.LENGTH_LONG).show();
        }
        // This runs after both outcomes; isResumed avoids dismissing a dialog that is not in the
        // resumed state.
        if (this.mProgressFragment != null && this.mProgressFragment.isResumed()) {
            this.mProgressFragment.dismiss();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        if (view != null) {
            // The instanceof check leaves layouts without a ListView at android.R.id.list
            // unaffected.
            View listView = view.findViewById(android.R.id.list);
            if (listView instanceof ListView) {
                ((ListView) listView).setOnItemLongClickListener(this);
            }
        }
        return view;
    }

    // Long press on the first item offers switching to beta mode and restarts the app.
    @Override
    public boolean onItemLongClick(AdapterView<?> adapterView, View view, int index, long rowid) {
        // Returning false for other rows lets their long presses get default handling.
        if (index != 0) {
            return false;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(R.string.beta_mode).setMessage(R.string.switch_to_beta_mode);
        builder.setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setPositiveButton(R.string.ok_caps, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The flag goes through SettingsProvider before the restart so it is already
                // stored when the app starts again.
                SettingsProvider.setStrings(AccountSettingsFragment.this.getContext(), "switched_to_koko", "1");
                Intent intent = AccountSettingsFragment.this.getContext().getPackageManager().getLaunchIntentForPackage(AccountSettingsFragment.this.getContext().getPackageName());
                // NEW_TASK together with CLEAR_TASK starts the launch activity in a fresh task and
                // clears the current back stack; finish then ends this activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                AccountSettingsFragment.this.getActivity().startActivity(intent);
                AccountSettingsFragment.this.getActivity().finish();
                dialog.dismiss();
            }
        });
        builder.show();
        return true;
    }
}
