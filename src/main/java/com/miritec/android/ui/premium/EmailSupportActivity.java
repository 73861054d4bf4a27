/*
 * Lets the user write an email to a fixed premium support address and hands it to a mail app.
 * onCreate fills in both addresses and keeps the subject and body fields. Choosing the action item
 * calls sendEmail, which reads those fields, and then the screen closes.
 */
package com.miritec.android.ui.premium;

import com.belroria.android.friendlocator.R;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.miritec.BaseActivity;

public class EmailSupportActivity extends BaseActivity
{
  private String fromEmail;
  private EditText subjectField;

  private EditText bodyField;

  protected void onCreate(Bundle paramBundle)
  {
    super.onCreate(paramBundle);
	setContentView(R.layout.email_form);
	getWindow().getDecorView().findViewById(android.R.id.content);
	getSupportActionBar().setTitle(getResources().getString(R.string.premium_support_email));
	TextView localTextView1 = (TextView)findViewById(R.id.to_email);
	TextView localTextView2 = (TextView)findViewById(R.id.from_email);
	localTextView1.setText("premium@support.example");
	Intent localIntent = getIntent();
	// The sender address comes from the "email" extra and is only displayed; the outgoing intent
	// does not carry it.
	String str = localIntent.getStringExtra("email");
	this.fromEmail = str;
	localTextView2.setText(fromEmail);
	EditText localEditText1 = (EditText)findViewById(R.id.subject_line);
	this.subjectField = localEditText1;
	EditText localEditText2 = (EditText)findViewById(R.id.email_body);
	this.bodyField = localEditText2;
  }

  public boolean onCreateOptionsMenu(Menu paramMenu)
  {
	MenuInflater localMenuInflater = getSupportMenuInflater();
	localMenuInflater.inflate(R.menu.action_button, paramMenu);
	// The send label goes on item 0, so the action_button menu must hold at least one item.
	MenuItem localMenuItem = paramMenu.getItem(0);
	int i = R.string.send_caps;
	localMenuItem.setTitle(i);
	return super.onCreateOptionsMenu(paramMenu);
  }

  public boolean onOptionsItemSelected(MenuItem paramMenuItem)
  {
    // Any selected item sends and then finishes, even after a failed send, which has already shown
    // its toast by then.
    sendEmail();
    finish();
    return true;
  }

  private void sendEmail()
  {
    // The message/rfc822 type aims the chooser at mail apps. The subject and body go out exactly
    // as typed, even when empty.
    Intent localIntent1 = new Intent("android.intent.action.SEND");
    localIntent1.setType("message/rfc822");
    String[] arrayOfString = new String[1];
    arrayOfString[0] = "premium@support.example";
    localIntent1.putExtra("android.intent.extra.EMAIL", arrayOfString);
    String str1 = subjectField.getText().toString();
    CharSequence localCharSequence2 = bodyField.getText();
    String str2 = localCharSequence2.toString();
    localIntent1.putExtra("android.intent.extra.SUBJECT", str1);
    localIntent1.putExtra("android.intent.extra.TEXT", str2);
    try
    {
      CharSequence localCharSequence3 = getResources().getString(R.string.sending_mail);
      Intent localIntent6 = Intent.createChooser(localIntent1, localCharSequence3);
      startActivity(localIntent6);
    }
    catch (ActivityNotFoundException localActivityNotFoundException)
    {
      // Reached when no app accepts the chooser intent; a duration of 0 is Toast.LENGTH_SHORT.
      Toast.makeText(this, R.string.no_email_client_installed, 0).show();
    }
  }

  protected void onStart()
  {
    super.onStart();
  }

  protected void onStop()
  {
    super.onStop();
  }

  protected void onDestroy()
  {
    super.onDestroy();
  }
}
