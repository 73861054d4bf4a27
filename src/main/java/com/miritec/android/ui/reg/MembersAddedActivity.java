/*
 * Lists the names of added members from an intent string array, one per line, and finishes through
 * a done button or a back press with a slide animation.
 */
package com.miritec.android.ui.reg;

import com.belroria.android.friendlocator.R;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.miritec.BaseActivity;
import com.miritec.DoneClickListener;

public class MembersAddedActivity extends BaseActivity
{
	/**
	 * Shows the names of the added members, which are sent to us via an Intent extra.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.createWithLayout(savedInstanceState, R.layout.reg_members_added);
		String[] addedMembers = getIntent().getStringArrayExtra("com.miritec.ui.ADDED_NAMES");
		TextView txtMembers = (TextView) findViewById(R.id.txt_members);
		// A null or empty array shows a fixed message instead of a blank list.
		if(addedMembers == null || addedMembers.length == 0) {
			txtMembers.setText("No members added");
		}
		else {
			StringBuilder sb = new StringBuilder();
			for(String member : addedMembers) {
				// Every name, including the last, is followed by a newline, so {"Ann","Bo"}
				// becomes "Ann\nBo\n".
				sb.append(member).append("\n");
			}
			txtMembers.setText(sb.toString());
		}
		
		View doneButton = findViewById(R.id.btn_done);
		doneButton.setOnClickListener(new DoneClickListener(this));
	}
	
	@Override
	public void onBackPressed() {
	    super.onBackPressed();
	    overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}

	
}
