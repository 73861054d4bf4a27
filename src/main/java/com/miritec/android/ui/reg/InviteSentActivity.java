/*
 * Shows the "invite sent" confirmation with the email or id used, a title built from the user's
 * name, and a line naming the admin from intent extras. The close button is wired on every resume.
 */
package com.miritec.android.ui.reg;

import com.belroria.android.friendlocator.R;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.miritec.BaseActivity;
import com.miritec.CloseClickListener;

public class InviteSentActivity extends BaseActivity
{

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.createWithLayout(savedInstanceState, R.layout.reg_invitefound_sent);
		
		setTitle(R.string.reg_invitefound_sent);
		
		getSupportActionBar().setTitle(R.string.reg_invitefound_sent);
		
		((TextView) findViewById(R.id.txt_email)).setText(getIntent()
		        .getStringExtra("com.miritec.ui.EMAIL_OR_ID"));
		
		String firstName = getIntent().getStringExtra("com.miritec.ui.FIRST_NAME");
        String lastName = getIntent().getStringExtra("com.miritec.ui.LAST_NAME");
        // Joins first and last name with a space; a missing first name with a last name "Lee"
        // gives " Lee", and both missing give an empty string.
        StringBuilder sb = new StringBuilder();
        if(!TextUtils.isEmpty(firstName)) {
        	sb.append(firstName);
        }
        if(!TextUtils.isEmpty(lastName)) {
        	sb.append(' ').append(lastName);
        }
		TextView txt = (TextView) findViewById(R.id.txt_title);
		String text = String.format(getString(R.string.reg_invite_verify_you), sb.toString());
				
		txt.setText(text);
		
		// Reuses lastName for the admin's name, preferring the admin's last name and falling back
		// to the first name; if both are missing, String.format writes "null".
		lastName = getIntent().getStringExtra("com.miritec.ui.ADMIN_LAST_NAME");
        if(TextUtils.isEmpty(lastName))
            lastName = getIntent().getStringExtra("com.miritec.ui.ADMIN_FIRST_NAME");
        TextView info = (TextView) findViewById(R.id.txt_info);
        String infoStr = String.format(getString(R.string.reg_invite_see_email), lastName);
        info.setText(infoStr);
        
		
	}
	
	@Override
	protected void onResume()
    {
        super.onResume();
        View closeButton = findViewById(R.id.btn_close);
        closeButton.setOnClickListener(new CloseClickListener(
                this, null));
    }

}
