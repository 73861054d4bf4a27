/*
 * Hosts a debug settings screen that edits a stored debug API address and lists debug feature
 * experiments, each with a spinner of its values. onCreate reads the prefs and the Features
 * singleton, wires click and switch listeners, and builds one FeatureEntry per key of the debug
 * feature map for FeatureListAdapter. When start is called with clearTask, it records that in an
 * intent extra, and onBackPressed then logs the user out on a BackgroundTask instead of going
 * back.
 */
package com.miritec.android.ui.debug;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import com.belroria.android.friendlocator.R;
import com.miritec.android.models.gson.Features;
import com.miritec.android.core.models.gson.User;
import com.miritec.android.services.UserService;
import com.miritec.android.ui.BackgroundTask;
import com.miritec.android.shared.base.NewBaseFragmentActivity;

import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public class DebugSettingsActivity extends NewBaseFragmentActivity {

    private ListView experimentsListView;
    /**
     * True only when the activity was launched by start with clearTask set; it makes Back log out
     * instead of returning.
     */
    private boolean taskCleared;
    private HashMap<String, Features.DebugFeature> debugFeatures;
    /**
     * Shared by every LogOutTask, so each logout run reports to the same callback bound to this
     * activity.
     */
    private final BackgroundTask.BackgroundTaskListener<Void> resetCallback = new ResetCallback(this);

    @Override
    public int getLayout() {
        return R.layout.developer_debug_settings;
    }

    /**
     * Launch this activity
     *
     * @param activity the activity that's launching this activity
     * @param clearTask pass true if the task should be cleared
     */
    public static void start(Activity activity, boolean clearTask) {
        Intent intent = new Intent(activity, DebugSettingsActivity.class);
        // With both flags the new activity replaces the whole task, which leaves nothing to go
        // back to; the extra tells onCreate to treat Back as logout.
        if (clearTask) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.putExtra("EXTRA_TASK_CLEARED", true);
        }
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Defaults to false, so any launch not made through start with clearTask keeps normal Back
        // behaviour.
        taskCleared = getIntent().getBooleanExtra("EXTRA_TASK_CLEARED", false);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        final EditText editUrlEditText = (EditText) findViewById(R.id.edit_url_exit_text);

        final View urlOkButton = findViewById(R.id.ok_url_btn);
        urlOkButton.setOnClickListener(new SaveUrlClickListener(this, editUrlEditText, prefs));

        // Shows the stored debug API address, or the fixed default when that pref has never been
        // written.
        editUrlEditText.setText(prefs.getString(getString(R.string.pref_key_debug_api_url), "https://api.example/v3"));

        final TextView fueLaunch = (TextView) findViewById(R.id.launch_fue_questions);
        // The FUE entry is made visible and clickable only for an authenticated user; otherwise
        // its layout visibility is left unchanged.
        if (User.isAuthenticated(this)) {
            fueLaunch.setVisibility(View.VISIBLE);
            fueLaunch.setOnClickListener(new FueQuestionsClickListener(this));
        }

        experimentsListView = (ListView) findViewById(R.id.experiments_list_view);

        final View resetUrlBtn = findViewById(R.id.reset_url_btn);
        resetUrlBtn.setOnClickListener(new ResetUrlClickListener(this, editUrlEditText));

        Features features = Features.getInstance(this);

        Switch experimentSwitch = (Switch) findViewById(R.id.experiments_switch);
        // The switch starts from the stored experiment flag before its listener is attached, so
        // this initial setChecked does not reach ExperimentSwitchListener.
        experimentSwitch.setChecked(features.getDebugExperimentEnabled());
        experimentSwitch.setOnCheckedChangeListener(new ExperimentSwitchListener(this, features));

        final View experimentsHeader = findViewById(R.id.experiments_hdr);
        experimentsHeader.setOnClickListener(new ExperimentHeaderClickListener(this, experimentSwitch));

        // With a null map no adapter is set and the experiments list stays empty.
        debugFeatures = features.debugFeatureMap;
        if (debugFeatures != null) {

            List<FeatureEntry> list = new LinkedList<FeatureEntry>();
            // Rows follow HashMap key order, which is unspecified and can differ between runs.
            for (String featureName : debugFeatures.keySet()) {
                list.add(new FeatureEntry(featureName, debugFeatures.get(featureName)));
            }

            FeatureListAdapter adapter = new FeatureListAdapter(this, R.layout.feature_list_item, list);
            experimentsListView.setAdapter(adapter);
        }
    }


    /**
     * If the task was cleared, log out instead of going back
     */
    @Override
    public void onBackPressed() {
        if (taskCleared) {
            // The task receives an empty Void array, which doInBackground casts back to Void[]
            // before calling logout.
            final LogOutTask logoutTask = new LogOutTask();
            logoutTask.execute(new Void[0]);
            return;
        }
        super.onBackPressed();
    }

    class LogOutTask extends BackgroundTask {

        LogOutTask() {
            // false is passed through to BackgroundTask unchanged, and completion goes to the
            // shared resetCallback.
            super(DebugSettingsActivity.this, false, resetCallback);
        }

        @Override
        protected Object doInBackground(Object[] params) {
            logout((Void[]) params);
            return null;
        }

        /**
         * Logs out the user
         * @param voids The parameters if any
         * @return Void null since no result is expected
         */
        protected Void logout(Void... voids) {
            UserService.logout(DebugSettingsActivity.this);
            return null;
        }

    } // class LogOutTask

    /**
     * Pairs a map key with its DebugFeature, because the adapter needs both the display name and
     * the value list per row.
     */
    static class FeatureEntry {
        public String name;
        Features.DebugFeature feature;

        public FeatureEntry(String name, Features.DebugFeature feature) {
            this.feature = feature;
            this.name = name;
        }
    }

    static class FeatureListAdapter extends ArrayAdapter<FeatureEntry> {
        Activity activity;

        public FeatureListAdapter(Activity context, int resource, List<FeatureEntry> features) {
            super(context, resource, features);
            this.activity = context;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ExperimentViewHolder holder;

            FeatureEntry entry = getItem(position);
            if (convertView == null) {
                // Only a freshly inflated row gets a new holder; recycled rows reuse the holder
                // stored in their tag, which avoids repeated findViewById calls.
                convertView = activity.getLayoutInflater().inflate(R.layout.debug_experiment_list_item, null);

                holder = new ExperimentViewHolder();
                holder.spinner = (Spinner) convertView.findViewById(R.id.experiment_value_spinner);
                holder.nameText = (TextView) convertView.findViewById(R.id.experiment_name_text);
                convertView.setTag(holder);
            }
            else {
                holder = (ExperimentViewHolder) convertView.getTag();
            }

            holder.nameText.setText(entry.name);

            // A new spinner adapter is built on every call, since a recycled row may previously
            // have shown another feature with different values.
            ArrayAdapter dataAdapter = new ArrayAdapter<>(getContext(),
                    android.R.layout.simple_spinner_item, Arrays.asList(entry.feature.featureValues));

            dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            holder.spinner.setAdapter(dataAdapter);
            // feature.value is used as a position into featureValues; for example, with values
            // {off, on} and value 1 the spinner shows "on".
            holder.spinner.setSelection(entry.feature.value);

            Spinner spinner = holder.spinner;
            // The listeners are replaced on each bind, so a recycled row never keeps writing to
            // the entry it showed before.
            spinner.setOnItemSelectedListener(new SpinnerSelectionListener(this, entry));
            convertView.setOnClickListener(new RowClickListener(this, spinner));

            return convertView;
        }
    }

    private static class ExperimentViewHolder {
        public Spinner spinner;
        public TextView nameText;
    }


}
