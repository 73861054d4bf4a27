/*
 * A developer debug screen that lets a tester change the backend URL, override feature
 * experiments, fire mock drive, crash and collision events, and reset stored attribution and
 * rate-app data. onCreate wires every control. Experiment rows are built from FeaturesContract
 * into the experiments map and a matching spinner map, and both maps are shared by the switch, the
 * reset buttons and applyExperimentValues. Any experiment write sets experimentsChanged, and
 * onBackPressed reads that flag to broadcast a feature-flag update before leaving. Changing the
 * URL, or pressing back when the screen was opened on a cleared task, runs LogoutTask, whose
 * callback starts the first-user experience and finishes this screen.
 */
package com.miritec.android.debug;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.belroria.android.friendlocator.R;
import com.miritec.android.appsflyer.model.AttributionData;
import com.miritec.android.battery.BatteryStatReporter;
import com.miritec.android.circle.CirclesManager;
import com.miritec.android.core.UserManager;
import com.miritec.android.core.models.gson.Features;
import com.miritec.android.core.models.gson.User;
import com.miritec.android.core.network.NetworkDiagnosticFragment;
import com.miritec.android.core.services.UserService;
import com.miritec.android.driver_behavior.CrashNotifications;
import com.miritec.android.driver_behavior.DriverBehaviorService;
import com.miritec.android.first_user_experience.fue_2_0.map_tour_fue.MapFueUpsellDialog;
import com.miritec.android.premium.CheckoutPremium;
import com.miritec.android.premium.ui.PremiumPostPurchasePLUSActivity;
import com.miritec.android.settings.data.SettingsProvider;
import com.miritec.android.shared.AppConfig;
import com.miritec.android.shared.SharedIntents;
import com.miritec.android.shared.base.LaunchUtils;
import com.miritec.android.shared.base.LauncherActivity;
import com.miritec.android.shared.base.NewBaseFragmentActivity;
import com.miritec.android.shared.providers.FeaturesContract;
import com.miritec.android.shared.ui.ProgressDialogTask;
import com.miritec.android.shared.utils.FileLoggerApi;
import com.miritec.android.shared.utils.Metrics;
import com.miritec.branch.BranchResponseParser;
import com.miritec.android.shared.RateAppDialog;

import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DebugSettingsActivity extends NewBaseFragmentActivity {
    private static final String TAG = "DebugSettingsActivity";
    /**
     * Intent extra telling onCreate that the screen was opened as the only activity of a fresh
     * task, so there is no app screen to go back to.
     */
    private static final String EXTRA_TASK_CLEARED = "EXTRA_TASK_CLEARED";

    /**
     * Experiment state keyed by experiment name, filled once in onCreate; the same keys are used
     * in the spinners map and in the savedValues map, and the lookups that follow rely on that.
     */
    private HashMap<String, DebugExperiment> experiments;
    /**
     * Names from FeaturesContract, sorted in place so the rows appear alphabetically; it may be
     * null, in which case no rows are created.
     */
    private String[] experimentNames;
    /**
     * Kept as a field so the header row's click handler can toggle it.
     */
    private Switch experimentsSwitch;
    /**
     * Set whenever any control writes an experiment value; onBackPressed broadcasts a feature-flag
     * update only when it is true.
     */
    private boolean experimentsChanged;

    /**
     * Read from EXTRA_TASK_CLEARED in onCreate; when true, back logs out instead of returning.
     */
    private boolean taskCleared;

    /**
     * Opens the screen on top of the caller's existing task.
     */
    public static void start(Activity activity) {
        start(activity, false);
    }

    /**
     * With taskCleared true, the new task replaces everything, and the extra makes back run a
     * logout and the first-user experience instead of a plain finish.
     */
    public static void start(Activity activity, boolean taskCleared) {
        Intent intent = new Intent(activity, DebugSettingsActivity.class);
        if (taskCleared) {
            // CLEAR_TASK only takes effect together with NEW_TASK, so both flags are needed to
            // wipe the existing task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.putExtra(EXTRA_TASK_CLEARED, true);
        }
        activity.startActivity(intent);
        // Must follow startActivity so that it applies to this transition.
        activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //
        // ------ Init ------
        //

        taskCleared = getIntent().getBooleanExtra(EXTRA_TASK_CLEARED, false);

        PreferenceManager.getDefaultSharedPreferences(this);

        //
        // ----- API URL ------
        //
        final EditText editUrlText = (EditText) findViewById(R.id.edit_url_exit_text);
        // Saving a new URL is only applied through a full logout followed by the first-user
        // experience, so the new backend is used from a signed-out state.
        findViewById(R.id.ok_url_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // set URL to user input
                String url = editUrlText.getText().toString();
                // Input that fails Android's web URL pattern is neither saved nor followed by a
                // logout; only a toast is shown.
                if (Patterns.WEB_URL.matcher(url).matches()) {
                    SettingsProvider.setStrings(DebugSettingsActivity.this, "pref_key_debug_api_url", url);
                    // log out of current account, then start the FUE
                    new LogoutTask().execute();
                } else {
                    Toast.makeText(DebugSettingsActivity.this, "Invalid URL", Toast.LENGTH_SHORT).show();
                }
            }
        });
        String defaultUrl = AppConfig.BACKEND_BASE_URL;
        // Shows the stored debug URL, or if none is stored, the CloudFront base URL when the
        // cloudFront feature is on for any circle, else the normal backend base URL.
        editUrlText.setText(SettingsProvider.getString(this, "pref_key_debug_api_url", Features.isEnabledForAnyCircle(this, "cloudFront") ? AppConfig.CLOUDFRONT_BACKEND_BASE_URL : defaultUrl));

        // Captured once here, so a Branch mock sent later uses the auth state as it was when the
        // screen opened.
        final LauncherActivity.StartMode mode = User.isAuthenticated(this) ?
                LauncherActivity.StartMode.NORMAL : LauncherActivity.StartMode.START_INTRO;

        // Branch
        findViewById(R.id.inject_branch_cricle_code_text).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Builds a fake Branch payload carrying a circle-code campaign and hands it to the
                // real parser, as if a deep link had arrived.
                JSONObject response = new JSONObject();
                try {
                    response.put("~campaign", "circleCode");
                    response.put("circle_code", "LEGEND");
                    response.put("circle_id", "2f28f318-44c5-4856-9393-402b17579e30");
                    // A null is passed for the last argument; any JSONException from the puts
                    // above lands in the catch and only shows a toast.
                    BranchResponseParser.parse(DebugSettingsActivity.this, mode.toBranchStartMode(), response, null);
                } catch (JSONException e) {
                    Toast.makeText(DebugSettingsActivity.this, "Issue creating Json Object for mock Branch response.", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Send drive start.
        findViewById(R.id.send_drive_start).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // These two rows only hand the event off through SharedIntents; nothing here
                // tracks whether a drive is in progress.
                SharedIntents.sendDriveStart(DebugSettingsActivity.this);
            }
        });

        // Send drive end.
        findViewById(R.id.send_drive_end).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedIntents.sendDriveEnd(DebugSettingsActivity.this);
            }
        });

        //Unauthorize the user's access token
        findViewById(R.id.unauthorize_user_access_token).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rewrites the stored access token so that later requests fail authorization; see
                // corruptAccessToken.
                corruptAccessToken();
            }
        });

        //Send Mock Crash Response Event
        TextView sendMockCrashEventButton = (TextView) findViewById(R.id.send_mock_crash_event);
        sendMockCrashEventButton.setVisibility(View.VISIBLE);
        sendMockCrashEventButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirmation comes first because the test crash reaches real people; cancel only
                // closes the dialog.
                AlertDialog.Builder builder = new AlertDialog.Builder(DebugSettingsActivity.this);
                builder.setTitle(R.string.are_you_sure)
                        .setMessage("Sending a mock crash event will trigger a call from a Crash Response Center representative. Are you sure?");
                builder.setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.setPositiveButton(R.string.ok_caps, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Sent only from the positive button, so dismissing the dialog sends
                        // nothing.
                        CrashNotifications.sendTestCrash(DebugSettingsActivity.this);
                        dialog.dismiss();
                    }
                });
                builder.show();
            }
        });

        //Send Mock Free Collision Event
        TextView sendMockFreeCollisionEventButton = (TextView) findViewById(R.id.send_mock_free_collision_event);
        sendMockFreeCollisionEventButton.setVisibility(View.VISIBLE);
        sendMockFreeCollisionEventButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder dialog = new AlertDialog.Builder(DebugSettingsActivity.this);
                dialog.setTitle(R.string.are_you_sure)
                        .setMessage("Sending a mock free collision event will trigger a notification and free collision " +
                                "detected UI after a 10 second delay. Are you sure?");
                dialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Schedules the mock about ten seconds out through AlarmManager rather
                        // than sending it at once; see scheduleMockFreeCollision.
                        scheduleMockFreeCollision();
                        dialog.dismiss();
                    }
                });
                dialog.show();
            }
        });

        //Send Crash Notification to show Cancellation Screen
        TextView sendMockCrashNotification = (TextView) findViewById(R.id.show_crash_cancellation_screen);
        sendMockCrashNotification.setVisibility(View.VISIBLE);
        sendMockCrashNotification.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CrashNotifications.sendMockCrash(DebugSettingsActivity.this);
            }
        });

        //Send Crash Notification to show the crash question screen
        TextView sendOptimusWaitingForResponseScreen = (TextView) findViewById(R.id.show_crash_question_screen);
        sendOptimusWaitingForResponseScreen.setVisibility(View.VISIBLE);
        sendOptimusWaitingForResponseScreen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CrashNotifications.sendCrashQuestion(DebugSettingsActivity.this);
            }
        });

        //
        // ----- Reset URL -------
        //
        findViewById(R.id.reset_url_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only fills the text field; nothing is saved until the OK button accepts the URL.
                editUrlText.setText("https://api.backend.example/v3");
            }
        });

        final ViewGroup experimentsList = (ViewGroup) findViewById(R.id.experiments_list);
        // Tapping the header clicks the switch, which runs the same change listener as a direct
        // toggle.
        findViewById(R.id.experiments_hdr).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                experimentsSwitch.performClick();
            }
        });


        // get the list of experiment names
        experimentNames = FeaturesContract.getDebugExperimentsList(this);

        // create a spinner and row for each experiment
        experiments = new HashMap<>();
        final HashMap<String, Spinner> spinners = new HashMap<>();
        // When the provider returns null, no rows are built, and the experiments and spinners maps
        // stay empty.
        if (experimentNames != null) {
            Arrays.sort(experimentNames);
            for (String name : experimentNames) {
                // Each experiment carries its supported values and the current debug value read
                // from FeaturesContract.
                final DebugExperiment experiment =
                        new DebugExperiment(name, FeaturesContract.getSupportedDebugExperimentValues(this, name),
                                FeaturesContract.getCurrentDebugExperimentValue(this, name));
                experiments.put(name, experiment);
                View experimentView = getLayoutInflater().inflate(R.layout.debug_experiment_list_item, null);
                TextView experimentText = (TextView) experimentView.findViewById(R.id.experiment_name_text);
                experimentText.setText(name);
                // Arrays.asList wraps the options array without copying it, so the adapter's items
                // and experiment.options are the same array.
                ArrayAdapter<Integer> spinnerAdapter = new ArrayAdapter<>(this,
                        android.R.layout.simple_spinner_item,
                        Arrays.asList(experiment.options));
                spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

                final Spinner spinner = (Spinner) experimentView.findViewById(R.id.experiment_value_spinner);
                spinner.setAdapter(spinnerAdapter);
                // getPosition returns -1 when the current value is not among the options; the
                // check falls back to the first row in that case.
                int idx = spinnerAdapter.getPosition(experiment.value);
                if (idx < 0 || idx >= spinnerAdapter.getCount())
                    idx = 0;
                spinner.setSelection(idx);
                // Spinners report selections through this listener, including ones set by code, so
                // applyExperimentValues and the reset buttons also reach storage through it.
                spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                        // set the selected value
                        int oldValue = experiment.value;
                        experiment.value = (Integer) adapterView.getSelectedItem();
                        // Comparing with the previous value skips writes when the spinner reports
                        // the value it already shows; for example, value 2 reselected as 2 stores
                        // nothing and leaves experimentsChanged alone.
                        if (oldValue != experiment.value) {
                            FeaturesContract.setDebugExperimentValue(DebugSettingsActivity.this, experiment.name, experiment.value);
                            experimentsChanged = true;
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {
                    }
                });
                // A tap anywhere on the row opens that row's spinner dropdown.
                experimentView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        spinner.performClick();
                    }
                });
                // Keyed by the same name as experiments, so later loops over experiments.keySet()
                // can always find a spinner.
                spinners.put(name, spinner);
                experimentsList.addView(experimentView);
            }
        }

        //
        // ----- MANUAL INPUT OF EXPERIMENT NAME AND VALUE -----
        //

        final EditText experimentNameText = (EditText) findViewById(R.id.manual_entry_experiment_name);
        final EditText experimentValueText = (EditText) findViewById(R.id.manual_entry_experiment_value);
        Button manualEntryOkButton = (Button) findViewById(R.id.manual_entry_ok_btn);
        // Sets one experiment by typed name and value, accepting the value only if it is one of
        // that experiment's options. It writes straight to FeaturesContract without moving the
        // row's spinner.
        manualEntryOkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String experimentName = experimentNameText.getText().toString();
                String experimentValueString = experimentValueText.getText().toString();

                if (!TextUtils.isEmpty(experimentName) && !TextUtils.isEmpty(experimentValueString)) {
                    if (experiments.containsKey(experimentName)) {
                        int experimentValueInt;
                        try {
                            // Parses decimal text such as "07" to 7; non-numeric text such as
                            // "two" throws and ends the handler with a toast.
                            experimentValueInt = Integer.valueOf(experimentValueString);
                        } catch (NumberFormatException e) {
                            Toast.makeText(DebugSettingsActivity.this, "Invalid value", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        Integer[] validOptions = experiments.get(experimentName).options;
                        boolean validValue = false;
                        for (Integer validOption : validOptions) {
                            // Integer compared with int unboxes, so this is a numeric comparison,
                            // not a reference check.
                            if (validOption == experimentValueInt) {
                                validValue = true;
                                FeaturesContract.setDebugExperimentValue(DebugSettingsActivity.this, experimentName, experimentValueInt);
                                experimentsChanged = true;
                                Toast.makeText(DebugSettingsActivity.this, "Success!", Toast.LENGTH_SHORT).show();
                                break;
                            }
                        }
                        if (!validValue) {
                            Toast.makeText(DebugSettingsActivity.this, "Invalid value", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(DebugSettingsActivity.this, "Invalid experiment", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(DebugSettingsActivity.this, "Empty experiment/value not allowed", Toast.LENGTH_SHORT).show();
                }
            }
        });

        //
        // ----- Json String Entry method for Experiment Values -----
        //
        final EditText experimentJsonString = (EditText) findViewById(R.id.manual_json_entry_experiment_string);
        Button manualJsonEntryOk = (Button) findViewById(R.id.manual_json_entry_ok_btn);
        // Applies a JSON object of name-to-int pairs in one go. Unknown names each get an "Invalid
        // experiment" toast, values outside the options are skipped silently, and the count of
        // accepted pairs is reported at the end.
        manualJsonEntryOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String experimentJson = experimentJsonString.getText().toString();
                int includedCount = 0; //used to denote whether at least one entry was correct, to display a partial success

                if (TextUtils.isEmpty(experimentJson)) {
                    Toast.makeText(DebugSettingsActivity.this, "Empty experiment json not allowed", Toast.LENGTH_SHORT).show();
                    return;
                }

                JSONObject debugJSONObject;
                try {
                    debugJSONObject = new JSONObject(experimentJson);
                } catch (JSONException e) {
                    Toast.makeText(DebugSettingsActivity.this, "Unable to parse Json: " + e.toString()
                            , Toast.LENGTH_SHORT).show();
                    return;
                }

                // Keys are visited in the JSONObject's own order, and each accepted pair is
                // written at once, so pairs set before a failure stay set.
                for (Iterator<String> iter = debugJSONObject.keys(); iter.hasNext(); ) {
                    try {
                        String experimentName = iter.next();
                        // Throws JSONException when the value can't be read as an int, which lands
                        // in the catch below.
                        int experimentValueInt = debugJSONObject.getInt(experimentName);

                        if (experiments.containsKey(experimentName)) {
                            Integer[] validOptions = experiments.get(experimentName).options;
                            for (Integer validOption : validOptions) {
                                // For example, {"x":1} where x offers 0, 1 and 2 matches 1, writes
                                // it and counts one; {"x":5} matches nothing and is neither
                                // written nor counted.
                                if (validOption == experimentValueInt) {
                                    FeaturesContract.setDebugExperimentValue(DebugSettingsActivity.this, experimentName, experimentValueInt);
                                    experimentsChanged = true;
                                    includedCount++;
                                    break;
                                }
                            }
                        } else { //The experiment's key was not recognized as a valid experiment
                            Toast.makeText(DebugSettingsActivity.this, "Invalid experiment", Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) { //If there is a problem parsing the Json string's value
                        Toast.makeText(DebugSettingsActivity.this, "Unable to parse Json value: " + e.toString(),
                                Toast.LENGTH_SHORT).show();
                        // Stops at the first unreadable value; keys not yet visited are not
                        // applied.
                        break;
                    }
                }
                // When nothing was accepted, no summary is shown, only the per-key toasts.
                if (includedCount > 0) {
                    Toast.makeText(DebugSettingsActivity.this, includedCount + " experiments were set", Toast.LENGTH_SHORT).show();
                }
            }

        });

        //
        // ----- EXPERIMENTS -----
        //

        final String activeCircleId = CirclesManager.getInstance(this).getActiveCircleId();

        // experiment-free values of all features, used to reset to the user's defaults
        final Map<String,Integer> savedValues = new HashMap<String,Integer>();
        // Read before the temporary toggling below, so the switch shows the state as the user left
        // it.
        final boolean debugExperimentsEnabled = FeaturesContract.areDebugExperimentsEnabled(this);

        experimentsSwitch = (Switch) findViewById(R.id.experiments_switch);
        experimentsSwitch.setChecked(debugExperimentsEnabled);
        // Each change flips experiments in FeaturesContract, then moves every spinner back to the
        // captured experiment-free values, which writes them through the spinner listener.
        experimentsSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // toggle experiments and reapply the saved values
                FeaturesContract.toggleDebugExperiments(DebugSettingsActivity.this, isChecked);
                // Runs on both enabling and disabling, so a newly enabled override set starts from
                // the user's defaults.
                applyExperimentValues(savedValues, spinners);
                experimentsList.setVisibility(isChecked ? View.VISIBLE : View.GONE);
            }
        });

        // initially store the experiment-free value of all features, if experiments should be enabled,
        // but experiments are currently on
        if (debugExperimentsEnabled)
            FeaturesContract.toggleDebugExperiments(this, false);
        for (String experiment : experiments.keySet())
            savedValues.put(experiment, FeaturesContract.get(this, experiment, activeCircleId));
        // These toggles call FeaturesContract directly, not through the switch, so the change
        // listener above does not fire while savedValues is being filled.
        if (debugExperimentsEnabled)
            FeaturesContract.toggleDebugExperiments(this, true);

        findViewById(R.id.reset_user_defaults_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reapplies the experiment-free values captured during onCreate, not values read
                // again now.
                applyExperimentValues(savedValues, spinners);
            }
        });
        findViewById(R.id.reset_zeroes_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Selects position 0, the first option in each adapter, which is the value 0 only
                // when 0 is the first option listed.
                for (String experiment : experiments.keySet()) {
                    Spinner spinner = spinners.get(experiment);
                    spinner.setSelection(0);
                }
            }
        });
        // Hides the rows when experiments start disabled; the switch listener shows or hides them
        // afterwards.
        if (!experimentsSwitch.isChecked())
            experimentsList.setVisibility(View.GONE);

        //
        // ----- USER-ID -----
        //
        updateUserIdText();

        // Logged on every creation of this screen, after which metrics run in debug mode.
        Metrics.logEvent("debugger-open");
        Metrics.setDebugMode(true);

        // Network diagnostics
        if (FeaturesContract.get(this, "networkManager", activeCircleId) > 0) {
            // The entry stays hidden unless the networkManager feature value for the active circle
            // is positive.
            View networkDiagnosticView = findViewById(R.id.network_diagnostic);
            networkDiagnosticView.setVisibility(View.VISIBLE);
            networkDiagnosticView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    NetworkDiagnosticFragment.startActivity(DebugSettingsActivity.this);
                }
            });
        }

        //Switches to Koko and restarts the app

        TextView startKoko = (TextView) findViewById(R.id.start_koko);
        startKoko.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The flag is stored before the relaunch, so the fresh start can read it.
                SettingsProvider.setStrings(DebugSettingsActivity.this, "switched_to_koko", "1");
                Intent i = getBaseContext().getPackageManager()
                        .getLaunchIntentForPackage(getBaseContext().getPackageName());
                // These flags clear the existing task and start the app's launch activity on a new
                // one; finishing here drops this screen as well.
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(i);
                finish();
            }
        });


        //Paid Acquisition

        TextView resetPaidAcqSent = (TextView) findViewById(R.id.reset_sent_paidacq);
        resetPaidAcqSent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resets only data that has already been sent, by saving a copy with the same
                // media source and campaign but sent set to false, then reading it back to check
                // the save took effect.
                Context context = getApplicationContext();
                AttributionData attributionData = AttributionData.get(context);

                // Each of the three branches ends in a toast, telling apart a missing record, an
                // unsent one and a reset attempt.
                if (attributionData != null && attributionData.isSentToPlatform()) {
                    AttributionData.save(context, AttributionData.create(attributionData.mediaSource(),
                            attributionData.campaign(), false));

                    // Read back from storage rather than trusting the object just built, so the
                    // toast reflects what was actually saved.
                    attributionData = AttributionData.get(context);

                    if (attributionData != null && !attributionData.isSentToPlatform()) {
                        Toast.makeText(context, "Paid Acquisition data reset successful.", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(context, "Paid Acquisition data reset failed.", Toast.LENGTH_SHORT).show();
                    }
                } else if (attributionData == null) {
                    Toast.makeText(context, "Paid Acquisition data is null, organic install", Toast.LENGTH_SHORT).show();
                } else if (!attributionData.isSentToPlatform()) {
                    Toast.makeText(context, "Paid Acquisition data not sent yet to platform.", Toast.LENGTH_SHORT).show();
                }
            }

        });

        TextView checkPaidAcqSent = (TextView) findViewById(R.id.check_sent_paidacq);
        checkPaidAcqSent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Context context = getApplicationContext();
                AttributionData attributionData = AttributionData.get(context);
                if (attributionData != null) {
                    Toast.makeText(context, "~isSentToPlatform() = " + attributionData.isSentToPlatform(), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(context, "Invalid. Organic Install.", Toast.LENGTH_SHORT).show();
                }
            }
        });

        TextView forcePaidAcqData = (TextView) findViewById(R.id.mock_non_organic_install);
        forcePaidAcqData.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Context context = getApplicationContext();

                // Writes a fixed media source and campaign marked not sent, overwriting any
                // existing attribution record.
                AttributionData.save(context, AttributionData.create("test_media", "test_campaign", false));
                Toast.makeText(context, "Non-Organic Install Mocked.", Toast.LENGTH_SHORT).show();
            }
        });

        //Map Fue Upsell Dialog

        TextView launchMapFueUpsell = (TextView) findViewById(R.id.launch_upsell_dialog);
        launchMapFueUpsell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Shown without a fragment tag.
                new MapFueUpsellDialog().show(getSupportFragmentManager(), null);

            }
        });


        //Post Purchase Page

        TextView launchPostPurchase = (TextView) findViewById(R.id.launch_post_purchase);
        launchPostPurchase.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Opens the post-purchase page for the monthly plan from the application context.
                PremiumPostPurchasePLUSActivity.start(getApplicationContext(), CheckoutPremium.PlanType.MONTH);
            }
        });

        //Send Battery Logs

        TextView sendBatteryLogs = (TextView) findViewById(R.id.send_battery_logs);
        sendBatteryLogs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Only queues a battery report; the send itself happens wherever
                // BatteryStatReporter runs its work.
                BatteryStatReporter.enqueue(getApplicationContext());

            }
        });

        // The lambda passes the tapped view, whose context resetRateAppData uses.
        findViewById(R.id.forget_rate_the_app_data).setOnClickListener(view -> resetRateAppData(view));
    }

    /**
     * Static, taking its context from the clicked view, so it touches no activity state.
     */
    private static void resetRateAppData(View view) {
        RateAppDialog.reset(view.getContext());
        Toast.makeText(view.getContext(), "Rate the App Data Reset", Toast.LENGTH_SHORT).show();
    }

    @Override
    public int getLayout() {
        return R.layout.developer_debug_settings;
    }

    /**
     * Starts DriverBehaviorService with the mock free-collision action ten seconds after the tap,
     * using a wakeup alarm on wall-clock time.
     */
    private void scheduleMockFreeCollision() {
        AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);

        Intent intent = new Intent(this, DriverBehaviorService.class);
        intent.setAction(getPackageName() + ".DriverBehavior.MOCK_FREE_COLLISION_DETECTED");

        PendingIntent pendingIntent;
        // From Android O on, apps in the background may not start plain services, so the
        // PendingIntent targets a foreground-service start instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            pendingIntent = PendingIntent.getForegroundService(this, 0, intent, 0);
        } else {
            pendingIntent = PendingIntent.getService(this, 0, intent, 0);
        }

        Calendar alarmTime = Calendar.getInstance();
        alarmTime.setTimeInMillis(System.currentTimeMillis());
        alarmTime.add(Calendar.SECOND, 10);

        // Because the request code and Intent are the same on each tap, the PendingIntent is equal
        // each time and a second tap replaces the pending alarm instead of adding one.
        alarmManager.set(AlarmManager.RTC_WAKEUP, alarmTime.getTimeInMillis(), pendingIntent);
    }

    /**
     * Leaving the screen is where overrides are announced: a plain back sends one broadcast for
     * all experiment changes made during the visit.
     */
    @Override
    public void onBackPressed() {
        // The task was cleared when this screen opened, so instead of closing onto nothing it logs
        // out, and the callback starts the first-user experience.
        if (taskCleared) { // can't return back to app
            new LogoutTask().execute();
        } else {
            // When nothing changed, no log lines are written and no broadcast is sent.
            if (experimentsChanged) {
                // notify features changed
                FileLoggerApi.logMessage(this, TAG, "Debug Feature values");
                FileLoggerApi.logMessage(this, TAG, describeExperiments(experiments));
                String action = getPackageName() + ".SharedIntents.ACTION_FEATURE_FLAGS_UPDATED";
                Intent intent = new Intent(action);
                // Restricting the broadcast to this package keeps it from being delivered to other
                // apps.
                intent.setPackage(getPackageName());
                sendBroadcast(intent);
            }
            super.onBackPressed();
        }
    }

    /**
     * Builds "name : value" pairs joined by ", ", for example {a=1, b=0} gives "a : 1, b : 0" in
     * the map's iteration order.
     */
    private static String describeExperiments(HashMap<String, DebugExperiment> experiments) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, DebugExperiment> entry : experiments.entrySet()) {
            sb.append(entry.getKey());
            sb.append(" : ");
            sb.append(entry.getValue().value);
            sb.append(", ");
        }
        // Truncates at the last comma, removing the trailing ", " left by the loop; "a : 1, "
        // becomes "a : 1".
        sb.setLength(sb.lastIndexOf(","));
        return sb.toString();
    }

    /**
     * Runs the logout enqueue off the main thread under a progress dialog, and reports to
     * fueCallback when done.
     */
    class LogoutTask extends ProgressDialogTask<Void, Void, Void> {
        LogoutTask() {
            super(DebugSettingsActivity.this, false, fueCallback);
        }

        @Override
        protected Void doInBackground(Void... args) {
            // Only enqueues the logout; it returns as soon as the request is queued, and the
            // callback then fires.
            UserService.enqueueLogout(DebugSettingsActivity.this);
            return null;
        }
    }

    /**
     * Created with the activity instance, so it already exists when onCreate or onBackPressed
     * builds a LogoutTask.
     */
    private final ProgressDialogTask.TaskListener<Void> fueCallback = new ProgressDialogTask.TaskListener<Void>() {

        @Override
        public void onBackgroundTaskResult(Void result) {
            // A successful task always leads to the first-user experience and closes this screen.
            startFue(result);
        }

        // Errors and cancellation are ignored, leaving the user on this screen.
        @Override
        public void onBackgroundTaskError(Exception error) {

        }

        @Override
        public void onBackgroundTaskCancelled() {

        }


        // Starts the first-user experience the same way a launch would, then finishes this screen.
        public void startFue(Void result) {
            LaunchUtils.startFueFromLaunch(DebugSettingsActivity.this);
            finish();
        }
    };

    private void updateUserIdText() {
        TextView userIdText = (TextView) findViewById(R.id.user_id_text_view);
        // Reads the user id twice and shows "Empty" when it is null or empty.
        String user_id = !TextUtils.isEmpty(UserManager.getInstance(this).getUserId()) ? UserManager.getInstance(this).getUserId() : "Empty";
        userIdText.setText("User ID: " + user_id);

    }

    /**
     * Keeps the user id, token type and token length, and replaces the first three characters with
     * "BAD". For example "abc123xyz" becomes "BAD123xyz". A missing token or one shorter
     * than three characters is left unchanged.
     */
    private void corruptAccessToken() {

        String user_id = UserManager.getInstance(this).getUserId();
        String access_token = "Current User access token = " + SettingsProvider.getAccessToken(this);

        String bogus_access_token;
        String appendBad = "BAD";
        String rawToken = SettingsProvider.getAccessToken(this);
        if (rawToken == null || rawToken.length() < 3) {
            return;
        }
        // A token of exactly three characters such as "abc" leaves an empty remainder, so the
        // stored token becomes "BAD".
        String token = rawToken.substring(3);
        bogus_access_token = appendBad + token;

        SettingsProvider.setCredentials(this, UserManager.getInstance(this).getUserId(), bogus_access_token,
                SettingsProvider.getTokenType(this));
        access_token = "Modified User access token = " + SettingsProvider.getAccessToken(this);
    }

    /**
     * Holds one experiment's name, its selectable values and the value currently selected. The
     * spinner listener updates value, and applyExperimentValues may sort options in place.
     */
    private static class DebugExperiment {
        public int value;
        public Integer[] options;
        public String name;

        public DebugExperiment(String name, Integer[] options, int value) {
            this.value = value;
            this.options = options;
            this.name = name;
        }
    }

    /**
     * Moves each spinner to the option matching its saved value, or when no option matches, to the
     * option just below it. Setting the selection reports through each spinner's listener, which
     * stores the value when it differs.
     */
    private void applyExperimentValues(Map<String, Integer> savedValues, HashMap<String, Spinner> spinners) {
        for (String experiment : experiments.keySet()) {
            // Unboxing is safe here because onCreate puts an entry in savedValues for every key in
            // experiments.
            int savedValue = savedValues.get(experiment);
            DebugExperiment current = experiments.get(experiment);
            int found = -1;

            // Exact match first, in the options' current order, so a matching value selects its
            // own position.
            for (int i = 0; i < current.options.length; i++)
                if (savedValue == current.options[i].intValue()) {
                    found = i;
                    break;
                }
            if (found < 0) {
                // find the option value that is either equal or just under the read value
                Arrays.sort(current.options);
                int i;
                for (i = 0; i < current.options.length; i++)
                    if (savedValue < current.options[i])
                        break;

                // i is the first index whose option exceeds savedValue, so i - 1 is the largest
                // option not above it. For options 0, 2, 4 and a saved 3, the loop stops at i = 2
                // and picks index 1, value 2. A saved 9 runs to i = 3 and picks index 2, value 4.
                found = i - 1;
                if (found >= current.options.length)
                    found = current.options.length - 1;

                String info = "setting " + experiment + " value to " + savedValue + " idx " + found;
            }
            // Set through the spinner, so the listener persists the value and sets
            // experimentsChanged only when it differs from what the row held.
            spinners.get(experiment).setSelection(found);
        }
    }

}
