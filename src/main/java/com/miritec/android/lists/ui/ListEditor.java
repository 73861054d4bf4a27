/*
 * A press on the save button trims the typed title and shows an error when it is empty. Otherwise
 * it inserts one list row through the content resolver, with the account id from the launching
 * intent, the current user as owner and the active circle. It then asks for a sync with an empty
 * bundle and closes the screen.
 */
package com.miritec.android.lists.ui;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.belroria.android.friendlocator.R;
import com.miritec.android.circle.CirclesManager;
import com.miritec.android.core.UserManager;
import com.miritec.android.lists.ListSyncScheduler;
import com.miritec.android.lists.ToDosContract.ToDoListsContract;

/**
 * Adds a list to an account: the title typed here becomes a new list of the active circle, stored
 * locally and then sent by a sync.
 */
public class ListEditor extends AppCompatActivity {

	/**
	 * startAddList stores the account id under this key, and the click handler reads it back. The
	 * handler uses -1 when the screen was started without it.
	 */
	private static final String EXTRA_ACCOUNT_ID = "com.miritec.android.lists.EXTRA_ACCOUNT_ID";

	public static void startAddList(final Context context, final long accountId) {
		final Intent intent = new Intent(context, ListEditor.class);
		intent.putExtra(EXTRA_ACCOUNT_ID, accountId);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list_editor);
		final EditText title = (EditText) findViewById(R.id.list_title);
		findViewById(R.id.save_list_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View view) {
				// Trimming first means a title made only of spaces counts as empty and gets the
				// error instead of a row.
				final String text = title.getText().toString().trim();
				if (TextUtils.isEmpty(text)) {
					title.setError(getString(R.string.list_title_required));
					return;
				}
				final ContentValues values = new ContentValues();
				values.put(ToDoListsContract.TITLE, text);
				values.put(ToDoListsContract.ACCOUNT_ID, getIntent().getLongExtra(EXTRA_ACCOUNT_ID, -1));
				values.put(ToDoListsContract.OWNER_ID, UserManager.getInstance(ListEditor.this).getUserId());
				values.put(ToDoListsContract.CIRCLE_ID, CirclesManager.getInstance(ListEditor.this).getActiveCircleId());
				// The insert comes before the sync request, so the new row is already stored
				// locally when the sync is asked for.
				getContentResolver().insert(ToDoListsContract.CONTENT_URI, values);
				ListSyncScheduler.requestSync(ListEditor.this, new Bundle());
				finish();
			}
		});
	}
}
