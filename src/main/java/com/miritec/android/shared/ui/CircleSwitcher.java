/*
 * Shows a spinner as the action bar's custom view so the user can pick the active circle, with
 * extra rows for creating a circle or entering an invite code. The constructor wires spinner,
 * adapter and selection listener. registerReceivers subscribes to active-circle-switch and
 * circles-updated broadcasts, and both lead to updateCircles, which reloads the adapter and moves
 * the spinner to the active circle. A circle row switches the active circle through CirclesManager
 * only when that circle is initialized; otherwise the spinner reverts. Each registerReceivers call
 * should be paired with unregisterReceivers.
 */
package com.miritec.android.shared.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.belroria.android.friendlocator.R;
import com.miritec.android.circle.CirclesManager;
import com.miritec.android.core.models.gson.Circle;
import com.miritec.android.core.models.gson.Circles;
import com.miritec.android.first_user_experience.ui.OnboardingAddCircleOverviewActivity;
import com.miritec.android.invite.circle_codes.CircleCodeValidateActivity;
import com.miritec.android.shared.utils.Metrics;

@Deprecated
public class CircleSwitcher {
    private AppCompatActivity activity;
    private ActionBar actionBar;
    private CircleSpinnerAdapter adapter;
    private Spinner spinner;
    /**
     * Holds an index into the circle list, not a spinner position; adapter.getCirclePosition
     * converts one to the other. It is -1 until the first selection or update records it.
     */
    private int selectedPosition = -1;

    public CircleSwitcher(AppCompatActivity activity, ActionBar actionBar) {
        this.activity = activity;
        this.actionBar = actionBar;

        spinner = new Spinner(this.activity);
        // setBackground exists from API 16; older releases need the deprecated
        // setBackgroundDrawable. Either call removes the spinner's default background.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            spinner.setBackground(null);
        } else {
            spinner.setBackgroundDrawable(null);
        }

        spinner.setOnItemSelectedListener(itemSelectedListener);
        adapter = new CircleSpinnerAdapter(this.activity, spinner);
        spinner.setAdapter(adapter);
        this.actionBar.setCustomView(spinner);
        this.actionBar.setDisplayShowCustomEnabled(true);
    }

    public void registerReceivers() {
        IntentFilter filter = new IntentFilter();
        // The action name is prefixed with the package name, and the receiver matches it by suffix
        // with endsWith.
        filter.addAction(activity.getPackageName() + ".CustomIntent.ACTION_ACTIVE_CIRCLE_SWITCH");
        LocalBroadcastManager.getInstance(activity).registerReceiver(activeCircleReceiver, filter);

        IntentFilter filter2 = new IntentFilter();
        filter2.addAction(activity.getPackageName() + ".CustomIntent.ACTION_CIRCLES_UPDATED");
        // The flagged overload exists from API 33. RECEIVER_NOT_EXPORTED keeps other apps'
        // broadcasts from reaching this receiver.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // This receiver is registered on the context, not through LocalBroadcastManager, so
            // only broadcasts sent with sendBroadcast reach it.
            activity.registerReceiver(circlesUpdatedReceiver, filter2, Context.RECEIVER_NOT_EXPORTED);
        } else {
            activity.registerReceiver(circlesUpdatedReceiver, filter2);
        }
    }

    public void unregisterReceivers() {
        try {
            // Unregistering a receiver that was never registered throws IllegalArgumentException.
            // The catch lets this run before registerReceivers without crashing.
            LocalBroadcastManager.getInstance(activity).unregisterReceiver(activeCircleReceiver);
            activity.unregisterReceiver(circlesUpdatedReceiver);
        } catch (IllegalArgumentException e) {
            // skip
        }
    }

    private final BroadcastReceiver activeCircleReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context c, Intent i) {
            String action = i.getAction();
            if (action.endsWith(".CustomIntent.ACTION_ACTIVE_CIRCLE_SWITCH")) {
                refreshActiveCircle();
            }
        }
    };

    private final BroadcastReceiver circlesUpdatedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context c, Intent i) {
            String action = i.getAction();
            if (action.endsWith(".CustomIntent.ACTION_CIRCLES_UPDATED")) {
                // If the extra is absent, circles is null and updateCircles returns right after
                // setting the navigation mode.
                final Circles circles = (Circles) i.getParcelableExtra(".CustomIntent.EXTRA_CIRCLES");
                CircleSwitcher.this.updateCircles(circles);
            }
        }
    };

    public void refreshActiveCircle() {
        // Ignores any intent payload and reloads the list held by CirclesManager.
        CirclesManager manager = CirclesManager.getInstance(activity);
        final Circles circles = manager.getCircles();
        updateCircles(circles);
    }

    public void updateCircles(Circles circles) {
        Circle activeCircle = CirclesManager.getInstance(activity).getActiveCircle();
        // With no active circle, neither the action bar nor the spinner is touched.
        if (activeCircle != null) {
            if (actionBar.getNavigationMode() != 1) {
                actionBar.setNavigationMode(1);
            }

            // refresh circles adapter
            if (circles == null) {
                return;
            }
            adapter.setCircles(circles);
            adapter.notifyDataSetChanged();

            // init selection
            selectedPosition = circles.indexOf(activeCircle);
            if (selectedPosition == -1) {
                return;
            }
            // set spinner selection for real position
            spinner.setSelection(adapter.getCirclePosition(selectedPosition));
            // move selection to highlighted, if necessary
            adapter.selectCircle(selectedPosition);
        }
    }

    private AdapterView.OnItemSelectedListener itemSelectedListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> spinner, View view, int position, long id) {
            // Action rows are checked before circle rows; any other position goes to
            // adapter.onOtherItemSelected.
            if (adapter.isCreateCircleItem(position)) {
                OnboardingAddCircleOverviewActivity.start(activity);
            } else if (adapter.isInviteCodeItem(position)) {
                CircleCodeValidateActivity.launch(activity, false);
            } else if (adapter.isCirclePosition(position)) {
                // The spinner's first callback only records the index, so the initial automatic
                // selection never switches circles.
                if (!isSelectionChanged(position)) {
                    return;
                }

                CirclesManager manager = CirclesManager.getInstance(activity);
                // Looks up the manager's own copy by id; the initialization check applies to that
                // copy, not to the adapter's entry.
                Circle wholeCircle = manager.getCircle(adapter.getCircle(position).getId());
                if (manager.getMeFamilyMember() == null || wholeCircle == null || !wholeCircle.isInitialized()) {
                    // Moves the spinner back to the previous circle's row. selectedPosition is
                    // left as it was.
                    int disabledPosition = adapter.getCirclePosition(selectedPosition);
                    CircleSwitcher.this.spinner.setSelection(disabledPosition);
                    Toast.makeText(activity, R.string.wait_initializing, Toast.LENGTH_LONG).show();
                } else { // isInitialized

                    // current active circle
                    Circle c1 = manager.getActiveCircle();
                    // set new active circle
                    manager.setActiveCircleById(wholeCircle.getId());
                    Metrics.logEvent("circletoforeground");
                    Metrics.logTaggedEvent("circletoforeground");

                    // show toast only if the active circle has changed
                    if (c1 != null && wholeCircle != null && !c1.getId().equals(wholeCircle.getId())) {
                        showSwitchingToast(wholeCircle);
                        Metrics.logEvent("circle-switch");
                    }
                    // Stores the circle index, so later comparisons in isSelectionChanged use the
                    // same units.
                    selectedPosition = adapter.getCircleIndex(position);
                }
                adapter.selectCircle(selectedPosition);
            } else {
                adapter.onOtherItemSelected(position);
            }
        }

        // Returns true only when a selection is already known and differs. For example, with
        // selectedPosition 0, picking the row for circle index 2 gives true; while
        // selectedPosition is -1, the call records the index and gives false.
        private boolean isSelectionChanged(int position) {
            if (selectedPosition == -1) {
                selectedPosition = adapter.getCircleIndex(position);
                return false;
            } else if (selectedPosition != adapter.getCircleIndex(position)) {
                return true;
            }
            return false;
        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {
            // Empty method
        }
    };

    protected void showSwitchingToast(Circle circle) {
        Toast toast = Toast.makeText(
                activity,
                String.format(activity.getResources().getString(R.string.switching_circle), circle.getName()),
                Toast.LENGTH_SHORT
        );

        // AppCompatActivity extends Activity, so this branch runs whenever activity is non-null.
        if (activity instanceof Activity) {
            DisplayMetrics displayMetrics = new DisplayMetrics();
            ((Activity) activity).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            int height = displayMetrics.heightPixels;
            // Places the toast a quarter of the screen height from the top; a 2000 px tall display
            // gives a 500 px offset.
            toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, (int) (height / 4.0D));
        } else {
            toast.setGravity(Gravity.CENTER, 0, 0);
        }
        toast.show();

    }
}
