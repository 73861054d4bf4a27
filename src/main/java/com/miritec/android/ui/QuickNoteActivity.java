/*
 * Shows a quick-note screen that sends a short message to one circle, either typed or picked from
 * three preset buttons. The circle id arrives as an intent extra built by createIntent, and
 * onCreate closes the screen if it is empty, or shows only a dialog if airplane mode is on.
 * sendMessage locks the controls, registers a receiver for the completion broadcast and starts a
 * service with the message and a one-shot PendingIntent for that broadcast. onStop undoes both the
 * receiver and the PendingIntent, so a send still in flight no longer reaches this screen once it
 * stops.
 */
package com.miritec.android.ui;

import com.belroria.android.friendlocator.R;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.miritec.AppPreferences;
import com.miritec.android.utils.Analytics;
import com.miritec.BaseActivity;
import com.miritec.CancelClickListener2;
import com.miritec.CloseDialogListener;
import com.miritec.DialogDismissListener;
import com.miritec.EditClickListener;
import com.miritec.MessageReceiver;
import com.miritec.MessageTextWatcher;
import com.miritec.OpenSettingsListener;
import com.miritec.QuickNoteClickListener;
import com.miritec.EditorActionListener;
import com.miritec.SendClickListener;
import com.miritec.android.core.models.gson.Circle;

public class QuickNoteActivity extends BaseActivity
{
    public static Intent createIntent(Context context, Circle circle)
    {
        return createIntent(context, circle, null);
    }

    public static Intent createIntent(Context context, Circle circle, String metrics)
    {
        // A null circle becomes an empty id, which onCreate treats as an unreachable circle: it
        // toasts and finishes.
        return createIntent(context, circle == null ? "" : circle.getId(), metrics);
    }

    public static Intent createIntent(Context context, String circleId, String metrics)
    {
        // With no context an empty Intent is returned, with no target class and no extras.
        if (context == null)
        {
            return new Intent();
        }
        else
        {
            Intent intent = new Intent(context, QuickNoteActivity.class);
            intent.putExtra(".CustomIntent.EXTRA_CIRCLE_ID", circleId);
            intent.putExtra("com.miritec.ui.METRICS", metrics);
            return intent;
        }
    }

    /**
     * Read from the intent in onCreate and forwarded with each send; it stays null on the
     * airplane-mode path.
     */
    public String circleId;
    /**
     * Non-null only between a sendMessage call and the next onStop, which is what lets onStop know
     * a receiver is registered.
     */
    private MessageReceiver _receiver;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // A missing setting counts as 0, so the normal screen is shown.
        if (Settings.System.getInt(getContentResolver(), "airplane_mode_on", 0) == 1)
        {
            // Plain super.onCreate with no layout, so only the dialog is visible and none of the
            // views below exist.
            super.onCreate(savedInstanceState);

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Cannot send quick notes");
            builder.setMessage("Messages cannot be sent while your phone is in airplane mode.");
            builder.setCancelable(true);
            builder.setNegativeButton("Close", new CloseDialogListener(this));
            builder.setPositiveButton("Settings", new OpenSettingsListener(this));

            AlertDialog alert = builder.show();
            alert.setOnDismissListener(new DialogDismissListener(this));
        }
        else
        {
            // Loads the quick-note layout; every findViewById in this class expects these ids from
            // it.
            super.createWithLayout(savedInstanceState, R.layout.quicknote);

            circleId = getIntent().getStringExtra(".CustomIntent.EXTRA_CIRCLE_ID");
            if (TextUtils.isEmpty(circleId))
            {
                Toast.makeText(this, R.string.could_not_access_circle, Toast.LENGTH_LONG).show();
                finish();
            }
            else
            {
                // Clearing the window animation and using slide_down for both enter and exit makes
                // the screen slide rather than use the default transition.
                getWindow().setWindowAnimations(0);
                overridePendingTransition(R.anim.slide_down, R.anim.slide_down);

                findViewById(R.id.btn_edit).setOnClickListener(new EditClickListener(this));
                findViewById(R.id.btn_cancel).setOnClickListener(new CancelClickListener2(this));

                Button sendButton = (Button)findViewById(R.id.btn_send);
                sendButton.setOnClickListener(new SendClickListener(this));
                // Send starts disabled; nothing in this class turns it back on.
                sendButton.setEnabled(false);

                EditText messageText = (EditText)findViewById(R.id.edit_message);
                messageText.addTextChangedListener(new MessageTextWatcher(this));
                messageText.setOnEditorActionListener(new EditorActionListener(this));

                setUpQuickNoteButtons();
            }
        }
    }

    @Override
    protected void onStart()
    {
        super.onStart();

        Analytics.trackEvent("quick-note");
    }

    @Override
    protected void onStop()
    {
        // Nulling after unregistering keeps a later onStop from unregistering the same receiver
        // twice, which would throw IllegalArgumentException.
        if (_receiver != null)
        {
            unregisterReceiver(_receiver);
            _receiver = null;
        }

        // FLAG_NO_CREATE only looks up a PendingIntent matching the one sendMessage made (same
        // action, request code 0) and returns null if none exists.
        PendingIntent pi = PendingIntent.getBroadcast(this, 0, new Intent("com.miritec.ui.MESSAGE_COMPLETE"), PendingIntent.FLAG_NO_CREATE);
        if (pi != null)
        {
            // Cancelling it means a send that finishes after this point cannot deliver the
            // completion broadcast through it.
            pi.cancel();
        }

        super.onStop();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // Re-reads the three labels, since the preferences may have changed on the screen that
        // just returned.
        setUpQuickNoteButtons();

        // Makes main_layout visible again in case it was hidden before another activity was
        // opened.
        findViewById(R.id.main_layout).setVisibility(View.VISIBLE);
    }

    private void setUpQuickNoteButtons()
    {
        // One listener instance is shared by all three buttons.
        QuickNoteClickListener listener = new QuickNoteClickListener(this);

        Button btn1 = (Button)findViewById(R.id.btn_quicknote1);
        // The defaults match those in QuickNoteEditActivity, so both screens show the same text
        // until a note is saved.
        btn1.setText(AppPreferences.getString(this, "quicknote1", "Running late"));
        btn1.setOnClickListener(listener);

        Button btn2 = (Button)findViewById(R.id.btn_quicknote2);
        btn2.setText(AppPreferences.getString(this, "quicknote2", "On my way"));
        btn2.setOnClickListener(listener);

        Button btn3 = (Button)findViewById(R.id.btn_quicknote3);
        btn3.setText(AppPreferences.getString(this, "quicknote3", "What's for dinner?"));
        btn3.setOnClickListener(listener);
    }

    /**
     * Static entry point so code outside this class can reach the private send.
     */
    public static void sendMessage(QuickNoteActivity quickNote, String message)
    {
        quickNote.sendMessage(message);
    }

    /**
     * Turns on the progress bar and disables every button and the text field so no second message
     * can be started while this one is out.
     */
    private void sendMessage(String message)
    {
        ((ProgressBar)findViewById(R.id.progress)).setVisibility(View.VISIBLE);
        ((Button)findViewById(R.id.btn_quicknote1)).setEnabled(false);
        ((Button)findViewById(R.id.btn_quicknote2)).setEnabled(false);
        ((Button)findViewById(R.id.btn_quicknote3)).setEnabled(false);
        ((Button)findViewById(R.id.btn_cancel)).setEnabled(false);
        ((Button)findViewById(R.id.btn_send)).setEnabled(false);
        ((Button)findViewById(R.id.btn_edit)).setEnabled(false);
        ((EditText)findViewById(R.id.edit_message)).setEnabled(false);

        TextView title = (TextView)findViewById(R.id.txt_title);
        title.setText("Sending Quick Note...");

        // Registered before the service starts so the completion broadcast cannot arrive before
        // anything listens for it.
        _receiver = new MessageReceiver(this, null);
        IntentFilter filter = new IntentFilter("com.miritec.ui.MESSAGE_COMPLETE");
        registerReceiver(_receiver, filter);

        Intent send = new Intent(getPackageName() + ".CustomIntent.ACTION_SEND_MESSAGE");
        // Setting the package limits the action to a service inside this app.
        send.setPackage(getPackageName());
        send.putExtra(".CustomIntent.EXTRA_CIRCLE_ID", circleId);
        send.putExtra(".CustomIntent.EXTRA_MESSAGE", message);
        send.putExtra(".CustomIntent.EXTRA_DELETE_ON_FAIL", true);
        // FLAG_ONE_SHOT lets it be sent only once; request code 0 and the action match the lookup
        // in onStop.
        send.putExtra(".CustomIntent.EXTRA_LISTENER_INTENT",
                      PendingIntent.getBroadcast(this, 0,
                                                 new Intent("com.miritec.ui.MESSAGE_COMPLETE"),
                                                 PendingIntent.FLAG_ONE_SHOT));
        startService(send);

        InputMethodManager inputManager =
                (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        // Any view's window token works here; the title's is used to hide the keyboard after the
        // send starts.
        inputManager.hideSoftInputFromWindow(title.getWindowToken(), 0);
    }
}
