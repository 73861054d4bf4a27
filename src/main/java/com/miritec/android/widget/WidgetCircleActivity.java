/*
 * Configures a home-screen widget by letting the user pick one circle, then stores the choice and
 * refreshes the widget. Each onStart marks the result as cancelled and starts a CircleLoadTask to
 * fetch all circles; onStop cancels that task and dismisses any open chooser. When loading returns
 * several circles a list dialog is shown, and a single circle is chosen at once. Both paths end in
 * selectCircle, which saves the circle id in the widget's preferences, reports RESULT_OK with the
 * widget id, broadcasts an update and finishes. On failure a centred toast is shown and the
 * activity finishes; unauthenticated users are first sent to the intro screen.
 */
package com.miritec.android.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Toast;

import com.belroria.android.friendlocator.R;
import com.miritec.android.core.models.gson.Circle;
import com.miritec.android.core.models.gson.Circles;
import com.miritec.android.core.models.gson.User;
import com.miritec.android.first_user_experience.login_screens.FueNavigator;
import com.miritec.android.shared.ui.ProgressAsyncTask;
import com.miritec.android.shared.utils.ActivityUtils;
import com.miritec.android.shared.utils.ApiException;

public class WidgetCircleActivity extends Activity {
    private CircleLoadTask loadTask;
    private AlertDialog circleDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // A window feature must be requested before any content is added, so this and the
        // transparent background come first, leaving only the dialog or toast visible.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        ActivityUtils.onActivityStarted(this);
        // Starts as cancelled, so leaving before a circle is picked reports a cancelled
        // configuration to the widget host.
        setResult(Activity.RESULT_CANCELED);
        // A new task is made on each start because an AsyncTask instance can only be executed
        // once, and onStop cancels the previous one.
        loadTask = new CircleLoadTask();
        loadTask.execute();
    }

    @Override
    protected void onStop() {
        super.onStop();
        ActivityUtils.onActivityStopped(this);
        // The dialog reference is cleared, so the next onStart builds a fresh chooser from a new
        // load.
        loadTask.cancel(true);
        if (circleDialog != null) {
            circleDialog.dismiss();
            circleDialog = null;
        }
    }

    private void selectCircle(Circle circle) {
        // Without a widget id in the launch intent, nothing is saved and the activity just
        // finishes.
        int appWidgetId = getIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        // Check if the activity was launched by an AppWidgetProvider, and set our result appropriately.
        if (appWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
            // Bind the id of the newly configured widget to the circle id in SharedPreferences
            SharedPreferences.Editor prefs = LifeWidget.getWidgetPreferences(this, appWidgetId).edit();

            prefs.putString("com.miritec.widget.CIRCLE_ID", circle.getId());
            // commit() writes synchronously, so the circle id is stored before the refresh
            // broadcast below is sent.
            prefs.commit();

            // Show the user that we're syncing their new widget
            LifeWidget.showSyncing(this, appWidgetId);

            // Report a successful result to the launching widget host (i.e. a launcher)
            Intent result = new Intent();
            result.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
            setResult(RESULT_OK, result);

            // We're done
            finish();

            // Immediately refresh the widget
            Intent refresh = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE, null, this, LifeWidget.class);
            // Only this widget id is refreshed, not every instance of the widget.
            refresh.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{appWidgetId});

            sendBroadcast(refresh);
        }
        finish();
    }

    private class CircleLoadTask extends ProgressAsyncTask<Void, Void, Exception> {
        /**
         * Assigned on the background thread and read in onComplete on the main thread.
         */
        private Circles circles;

        public CircleLoadTask() {
            super(WidgetCircleActivity.this);
        }

        @Override
        protected Exception doInBackground(Void... params) {
            try {
                circles = Circles.getAllFromApi(WidgetCircleActivity.this);
                return null;
            } catch (ApiException e) {

                // Only ApiException is caught; returning it instead of throwing lets onComplete
                // take its error branch.
                return e;
            }
        }

        @Override
        protected void onComplete(Exception data) {
            int length;
            Toast toast;
            // Success requires no exception and a non-empty list; a null or empty list also falls
            // to the error branch.
            if (data == null && circles != null && circles.size() != 0) {
                if (circles.size() > 1) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(
                            WidgetCircleActivity.this);
                    builder.setTitle(getString(R.string.widget_choose_circle));

                    length = circles.size();
                    String[] names = new String[length];
                    for (int i = 0; i < length; ++i) {
                        names[i] = circles.get(i).getName();
                    }

                    // Fall back to the activity when the builder has no getContext()
                    Context dialogContext = null;
                    try {
                        dialogContext = builder.getContext();
                    } catch (NoSuchMethodError e) {
                        dialogContext = WidgetCircleActivity.this;
                    }

                    builder.setAdapter(new ArrayAdapter<>(
                                    dialogContext,
                                    android.R.layout.simple_dropdown_item_1line,
                                    names),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int item) {
                                    // item is the row index, which lines up with circles because
                                    // names was filled in the same order.
                                    WidgetCircleActivity.this.selectCircle(circles.get(item));
                                }
                            });
                    builder.setNegativeButton(getString(R.string.btn_cancel),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int item) {
                                    dialog.dismiss();
                                    finish();
                                }
                            });
                    // Kept so onStop can dismiss the dialog if the activity stops while it is
                    // open.
                    circleDialog = builder.show();
                } else {
                    WidgetCircleActivity.this.selectCircle(circles.get(0));
                }
            } else {
                // Select the proper error string based on authorization
                int msgId;
                // The message depends only on sign-in state, not on which exception occurred:
                // signed-out users also get the intro screen.
                if (!User.isAuthenticated(WidgetCircleActivity.this)) {
                    msgId = R.string.sign_in_to_view_circles;

                    // start intro screen so user can login
                    FueNavigator.startIntroScreen(WidgetCircleActivity.this);
                } else {
                    msgId = R.string.widget_get_circles_failed;
                }

                toast = Toast.makeText(WidgetCircleActivity.this,
                        getString(msgId), Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                finish();
            }
        }

    }

}
