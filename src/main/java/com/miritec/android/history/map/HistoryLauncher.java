/*
 * Loads one day of a member's history at a time through a background task and hands the result to
 * the map manager, which draws the records along with a period seek bar. Navigation shifts a
 * selected date held in the fragment. Both day buttons are disabled while a load runs and are
 * re-enabled from the task's result or error callback. A null result keeps back disabled and may
 * open a premium upsell dialog, while an empty list shows the no-records notice over the map.
 */
package com.miritec.android.history.map;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;

import com.belroria.android.friendlocator.R;
import com.google.android.gms.maps.MapView;
import com.miritec.android.circle.CirclesManager;
import com.miritec.android.core.models.gson.FamilyMember;
import com.miritec.android.history.HistoryRecord;
import com.miritec.android.map.base.MapFragment2;
import com.miritec.android.map.base.MapManager;
import com.miritec.android.premium.ui.PremiumUpsellHookDialog;
import com.miritec.android.shared.base.MainFragmentActivity;
import com.miritec.android.shared.ui.ProgressDialogTask;
import com.miritec.android.shared.utils.Metrics;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Displays a member's location history on a map, one day at a time.  The user moves between
 * days with the back and forward buttons.
 */
public class HistoryLauncher extends MapFragment2 implements ProgressDialogTask.TaskListener {

    // Manager that controls map content
    private HistoryMapManager controller;

    private MapView mapView;

    private String circleId;
    private String memberId;
    /**
     * Starts at the current moment and moves by whole days; it is reset to now when the fragment
     * is destroyed.
     */
    private Date selectedDate = new Date();

    private String memberName;

    private ImageView dayBackButton;
    private ImageView dayForwardButton;
    private TextView topBarText;

    private View noRecordsView;
    private View upgradeHistory;
    private View mapContainer;

    private PremiumUpsellHookDialog upsellDialog;
    /**
     * Toggles on each upsell attempt, so the dialog is offered on alternate null loads rather than
     * on every one.
     */
    private boolean upsellShown = false;

    /**
     * The circle and member ids travel under these two keys, which onCreate reads back.
     */
    public static Bundle createArguments(String circleId, String memberId) {
        Bundle args = new Bundle();
        args.putString(".CustomIntent.EXTRA_CIRCLE", circleId);
        args.putString(".CustomIntent.EXTRA_MEMBER", memberId);
        return args;
    }

    public static void launch(Context context, String cid, String mid) {
        start(context, HistoryLauncher.class, createArguments(cid, mid));
    }

    public static Intent buildIntent(Context context, String cid, String mid) {
        Bundle args = createArguments(cid, mid);
        Intent i = MainFragmentActivity.createIntent(context, HistoryLauncher.class, args);
        // The added category differs for each circle and member pair, and Intent.filterEquals
        // compares categories, so intents for different members are not treated as the same.
        i.addCategory(i.getAction() + cid + mid);
        return i;
    }

    @Override
    protected String[] getActionListenerList() {
        return new String[] {};
    }

    @Override
    public void onBackgroundTaskResult(Object result) {
        // The task result is cast unchecked to a record list; a null result is passed through to
        // onRecordsLoaded.
        onRecordsLoaded((List<HistoryRecord>)result);
    }

    @Override
    public void onBackgroundTaskCancelled() {
        // Cancelling the load leaves the screen entirely.
        mActivity.onBackPressed();
    }

    @Override
    public void onBackgroundTaskError(Exception ex) {
        // After a failed load, back is re-enabled unconditionally and forward follows the same
        // negative-day test as onRecordsLoaded. The selected date stays shifted even though that
        // day failed to load.
        Toast.makeText(mActivity, R.string.error_loading_alert, Toast.LENGTH_LONG).show();
        setBackEnabled(true);
        setForwardEnabled(HistoryDates.daysUntil(selectedDate) < 0);
    }

    @Override
    protected void invalidateData(Intent intent) {
    }

    @Override
    public MapManager getMapManager() {
        return controller;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Without arguments the fragment shows an error and finishes. memberName stays null when
        // the member is not active, which makes onResume use the generic title.
        super.onCreate(savedInstanceState);

        final Bundle args = getArguments();
        if (args != null) {
            circleId = args.getString(".CustomIntent.EXTRA_CIRCLE");
            memberId = args.getString(".CustomIntent.EXTRA_MEMBER");

            FamilyMember temp = CirclesManager.getInstance(mActivity).getActiveFamilyMember(memberId);
            if (temp != null) {
                memberName = temp.getFirstName();
            }

        }
        else {
            Toast.makeText(mActivity, R.string.error_loading_alert, Toast.LENGTH_LONG).show();
            finish();
        }
    }

    @Override
    public View onCreateView(LayoutInflater li, ViewGroup parent, Bundle args) {
        View v = li.inflate(R.layout.history_selector, parent, false);

        upgradeHistory = v.findViewById(R.id.upgrade_history);
        noRecordsView = v.findViewById(R.id.no_records_map_txt);
        mapContainer = v.findViewById(R.id.history_map_container);

        // init map view and controller
        mapView = (MapView)v.findViewById(R.id.mapview);
        // The controller is created before super.onCreateView, so any getMapManager call made
        // during that call returns this manager rather than null.
        controller = new HistoryMapManager(
                    (MainFragmentActivity) mActivity,
                    mapView,
                    (SeekBar)v.findViewById(R.id.period_selector));

        v.findViewById(R.id.period_container).setVisibility(View.VISIBLE);

        super.onCreateView(li, parent, args);

        dayBackButton = (ImageView)v.findViewById(R.id.day_back_button);
        dayForwardButton = (ImageView)v.findViewById(R.id.day_forward_button);
        topBarText = (TextView)v.findViewById(R.id.txt_top_bar);

        dayBackButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Disabling both buttons keeps a second shift from starting while this load runs.
                setBackEnabled(false);
                setForwardEnabled(false);
                loadDay(-1);
            }
        });

        dayForwardButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                setBackEnabled(false);
                setForwardEnabled(false);
                loadDay(1);
            }
        });

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();

        // A zero shift reloads the current selection, so returning to the screen refreshes the
        // same day.
        loadDay(0);

        ActionBar ab = mActivity.getSupportActionBar();
        if (ab != null) {
            if (!TextUtils.isEmpty(memberName)) {
                ab.setTitle(memberName);
            }
            else {
                ab.setTitle(getString(R.string.history));
            }
        }

        // Remember that history has been used
        SharedPreferences.Editor editor = getContext().getSharedPreferences("life360Prefs", Context.MODE_PRIVATE).edit();
        editor.putBoolean("L360HistoryUsed", true);
        // commit writes the flag synchronously before onResume returns.
        editor.commit();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Resets the selection so that reuse of this instance starts from the current day.
        selectedDate = new Date();
    }

    /**
     * Calendar carries the shift across month and year ends, so one day back from the first of a
     * month gives the last day of the previous month. The date is updated before the task starts,
     * so the result callbacks read the new day.
     */
    private void loadDay(int daysToShift) {
        // Shift the selected day and load its records
        Calendar c = Calendar.getInstance();
        c.setTime(selectedDate);
        c.add(Calendar.DAY_OF_MONTH, daysToShift);

        selectedDate = c.getTime();
        new HistoryLoadTask(mActivity, this, circleId, memberId, selectedDate).execute();
    }

    private void setForwardEnabled(boolean enabled) {
        if (enabled) {
            dayForwardButton.setImageResource(R.drawable.history_forward_time);
        }
        else {
            dayForwardButton.setImageResource(R.drawable.history_forward_time_grey);
        }

        dayForwardButton.setEnabled(enabled);
    }

    private void setBackEnabled(boolean enabled) {
        if (enabled) {
            dayBackButton.setImageResource(R.drawable.history_back_time);
        }
        else {
            dayBackButton.setImageResource(R.drawable.history_back_time_grey);
        }

        dayBackButton.setEnabled(enabled);
    }

    /**
     * Trace: the first null load shows the dialog and sets upsellShown; the next null load only
     * clears the flag; the third shows the dialog again. The dialog is created once and reused,
     * and it is not shown again while it is still added.
     */
    private void showUpsellIfNeeded() {
        if (upsellShown) {
            upsellShown = false;
            return;
        }

        if (upsellDialog == null) {
            upsellDialog = PremiumUpsellHookDialog.newInstance(
                    PremiumUpsellHookDialog.PremiumPromoType.HISTORY,
                    "history-map-premium-show",
                    "history-map-premium-click",
                    "history-map-premium-click-trial");
        }

        if (!upsellDialog.isAdded()) {
            upsellDialog.show(getActivity().getSupportFragmentManager(), "PremiumUpsellHookDialog");
            upsellShown = true;
        }
    }

    /**
     * Only the non-null path calls this, so the upgrade view and map container keep their last
     * visibility after a null result.
     */
    private void showMapContent() {
        upgradeHistory.setVisibility(View.GONE);
        mapContainer.setVisibility(View.VISIBLE);

        setBackEnabled(true);
    }

    public void onRecordsLoaded(List<HistoryRecord> records) {
        Metrics.logEvent("history-loaded");

        // Zero is labelled as today; any other value shows the selected date as weekday, short
        // month and day number in the default locale.
        int daysDiff = HistoryDates.daysUntil(selectedDate);
        if (daysDiff != 0) {
            SimpleDateFormat formatter = new SimpleDateFormat("EEEE, MMM d");
            String timeText = formatter.format(selectedDate);
            topBarText.setText(timeText);
        }
        else {
            topBarText.setText(com.miritec.inapppurchase.R.string.today);
        }

        // Forward is enabled only for a negative difference, so it stays off when the selected day
        // is today.
        setForwardEnabled(daysDiff < 0);

        if (records == null) {
            // A null list is replaced by an empty one so the map manager still receives a list,
            // but the no-records notice is not shown.
            records = new ArrayList<HistoryRecord>(0);

            setBackEnabled(false);
            controller.showRecords(selectedDate, records);

            showUpsellIfNeeded();
        }
        else {
            setBackEnabled(true);
            showMapContent();

            // Both branches pass the same list to the map; they differ only in the no-records
            // notice.
            if (records.size() == 0) {
                noRecordsView.setVisibility(View.VISIBLE);
                controller.showRecords(selectedDate, records);
            }
            else {
                noRecordsView.setVisibility(View.GONE);
                controller.showRecords(selectedDate, records);
            }
        }
    }

}
