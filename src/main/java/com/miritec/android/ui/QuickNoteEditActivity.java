/*
 * Lets the user change the three preset quick-note texts, loading each from preferences with the
 * same defaults QuickNoteActivity uses. All three fields share a single text watcher, and the
 * final click listeners on done and cancel are the ones set at the end of onCreate.
 */
package com.miritec.android.ui;

import com.belroria.android.friendlocator.R;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;

import com.miritec.AppPreferences;
import com.miritec.BaseActivity;
import com.miritec.EditCancelListener;
import com.miritec.EditDismissCancelListener;
import com.miritec.EditDoneClickListener;
import com.miritec.EditTextWatcher;
import com.miritec.SaveQuickNotesListener;

public class QuickNoteEditActivity extends BaseActivity
{
    private String circleId;

    public static Intent createIntent(Context context, String circleId)
    {
        // Returns null when context is null or circleId is empty, so callers must check before
        // starting it.
        Intent intent = null;
        if (context != null && !TextUtils.isEmpty(circleId))
        {
            intent = new Intent(context, QuickNoteEditActivity.class);
            intent.putExtra(".CustomIntent.EXTRA_CIRCLE_ID", circleId);
        }
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.createWithLayout(savedInstanceState, R.layout.quicknote_edit);

        circleId = getIntent().getStringExtra(".CustomIntent.EXTRA_CIRCLE_ID");

        // Set button actions
        findViewById(R.id.btn_cancel).setOnClickListener(new EditCancelListener(this));
        // setOnClickListener keeps only the last listener per view, so the ones set at the end of
        // onCreate replace these two.
        findViewById(R.id.btn_done).setOnClickListener(new EditDoneClickListener(this));

        // Set listener for edit text
        EditTextWatcher textWatcher = new EditTextWatcher(this);

        // Set initial values
        String dictionaryName = "quicknote1";
        String dictionaryDefault = "Running late";
        String message = AppPreferences.getString(this, dictionaryName, dictionaryDefault);
        EditText messageText = (EditText)findViewById(R.id.edit_quicknote1);
        // Newlines are removed so each note shows as one line, e.g. "On my\nway" becomes "On
        // myway".
        messageText.setText(message.replaceAll("\n", ""));
        // The same watcher instance is attached to all three fields.
        messageText.addTextChangedListener(textWatcher);

        // Set initial values
        dictionaryName = "quicknote2";
        dictionaryDefault = "On my way";
        message = AppPreferences.getString(this, dictionaryName, dictionaryDefault);
        messageText = (EditText)findViewById(R.id.edit_quicknote2);
        messageText.setText(message.replaceAll("\n", ""));
        messageText.addTextChangedListener(textWatcher);

        // Set initial values
        dictionaryName = "quicknote3";
        dictionaryDefault = "What's for dinner?";
        message = AppPreferences.getString(this, dictionaryName, dictionaryDefault);
        messageText = (EditText)findViewById(R.id.edit_quicknote3);
        messageText.setText(message.replaceAll("\n", ""));
        messageText.addTextChangedListener(textWatcher);

        // Set button actions
        findViewById(R.id.btn_done).setOnClickListener(new SaveQuickNotesListener(this));
        findViewById(R.id.btn_cancel).setOnClickListener(new EditDismissCancelListener(this));
    }
}
