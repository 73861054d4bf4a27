/*
 * Shows one chat message in a dialog once the presenter service is bound. The dialog holds the
 * sender's first name, the text and the time, plus address, accuracy and coordinates when the
 * message has a valid location. The message comes from the launching intent and the sender is
 * looked up by user id in the circle store. If no member is found, the activity shows an error
 * toast and finishes. The dialog is built at most once, guarded by the dialog field.
 */
package com.miritec.android.ui;

import com.belroria.android.friendlocator.R;
import android.app.AlertDialog;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.miritec.android.shared.utils.Analytics;
import com.miritec.AddressLookupTask;
import com.miritec.AddressRefreshRunnable;
import com.miritec.BaseActivity;
import com.miritec.android.data.CircleStore;
import com.miritec.CloseButtonListener;
import com.miritec.DismissListener;
import com.miritec.DistanceFormatter;
import com.miritec.android.data.ChatMessage;
import com.miritec.android.data.family.FamilyMember;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class MessageViewActivity extends BaseActivity {
	/**
	 * Non-null after the first build, so later onServiceBound calls leave the dialog as it is.
	 */
	private AlertDialog dialog;

    @Override
	public void onServiceBound() {
    	if (dialog==null) {
            ChatMessage message = (ChatMessage)getIntent().getParcelableExtra("com.miritec.ui.MESSAGE");
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            FamilyMember member = CircleStore.getInstance(this).getMember(message.senderUserId);                
            
            if (member==null) {
	            finishWithError();
            } else {
	            builder.setTitle("Message Details");            
	            builder.setNeutralButton("Close", new CloseButtonListener(this));

		    	LayoutInflater factory = getLayoutInflater();
		    	View messageView = factory.inflate(R.layout.message_view, null);                  	    	  	
	            TextView tv = (TextView)messageView.findViewById(R.id.txt_sender);
		    	tv.setText(member.firstName);

		        tv = (TextView)messageView.findViewById(R.id.txt_message);
		        tv.setText(message.message);
		        
		        builder.setView(messageView);
		        dialog = builder.create();
		        // Forces the inverse background only on platform levels below Honeycomb.
		        if (Build.VERSION.SDK_INT<Build.VERSION_CODES.HONEYCOMB)
		        	dialog.setInverseBackgroundForced(true);
		        dialog.setOnDismissListener(new DismissListener(this));
		        dialog.show();
		        if (message.hasValidLocation()) {			        	
		            //address
		            AddressLookupTask addressLookupTask = new AddressLookupTask(this, member, (float)message.getLocation().getLatitude(),(float)message.getLocation().getLongitude());
		            trackTask(addressLookupTask);
		        	addressLookupTask.execute();			            
		            TextView txtAddress= (TextView)messageView.findViewById(R.id.txt_address);			        	
		            // When the message has no address yet, an address update starts and a refresh
		            // runnable for the address view is posted one second later. The view is filled
		            // right away with whatever getAddress returns, with lines joined by newlines.
		            if (!message.isAddressSpecified()) {
		            	message.startAddressUpdate(this, null);
		            	Handler handler = new Handler();
		            	handler.postDelayed(new AddressRefreshRunnable(this, txtAddress, message), 1000);			        	
			        } 			            
			        txtAddress.setText(message.getAddress("\n"));        
		            //accuracy
		            TextView txtAccuracy = (TextView)messageView.findViewById(R.id.txt_accuracy);
	                // Multiplying the accuracy by 3.28 gives feet, and the cast to int drops the
	                // fraction; for example, 10 becomes 32.8 and is shown as 32.
	                double accuracyInFeet = message.getLocation().getAccuracy()*3.28f;			        
		            txtAccuracy.setText(DistanceFormatter.format((int)accuracyInFeet));
		            TextView txtLatlong = (TextView)messageView.findViewById(R.id.txt_latlong);
                	
		            // Six decimals each, separated by a slash; for example, 37.5 and -122.25 show
		            // as "37.500000/-122.250000".
		            txtLatlong.setText(String.format("%.6f/%.6f", message.getLocation().getLatitude(), message.getLocation().getLongitude()));
		            
		            // The source row is shown only for messages without a valid location.
		            messageView.findViewById(R.id.txt_source).setVisibility(View.GONE);
		        } else {
		        	messageView.findViewById(R.id.viewanim).setVisibility(View.GONE);		        	
		        	messageView.findViewById(R.id.txt_title_address).setVisibility(View.GONE);
	                messageView.findViewById(R.id.txt_address).setVisibility(View.GONE);
		        	messageView.findViewById(R.id.txt_title_accuracy).setVisibility(View.GONE);
	                messageView.findViewById(R.id.txt_accuracy).setVisibility(View.GONE);
		        	messageView.findViewById(R.id.txt_title_latlong).setVisibility(View.GONE);
	                messageView.findViewById(R.id.txt_latlong).setVisibility(View.GONE);		        	             
	                
	                TextView tvSource = (TextView)messageView.findViewById(R.id.txt_source);
	                
	                // The source view's own text serves as a format pattern that receives the
	                // source, and the row is hidden when no source is present.
	                if (!TextUtils.isEmpty(message.source)) {
	                	String src = String.format(tvSource.getText().toString(), message.source);
	                	tvSource.setText(src);
		                tvSource.setVisibility(View.VISIBLE);
		            } else {
		            	tvSource.setVisibility(View.GONE);
		            }
		        }
		        
		        Calendar messageDateTime = Calendar.getInstance();
		        messageDateTime.setTimeInMillis(message.timestamp);
		        Calendar now = Calendar.getInstance();
		        now.setTimeInMillis(System.currentTimeMillis());
		        TextView txtTime = (TextView)messageView.findViewById(R.id.txt_time);        
		        // "Today" is decided by calendar day, so a message from before midnight does not
		        // show "Today".
		        if (now.get(Calendar.YEAR)==messageDateTime.get(Calendar.YEAR) && now.get(Calendar.DAY_OF_YEAR)==messageDateTime.get(Calendar.DAY_OF_YEAR)) {
		        	// Shows "Today" with a 12-hour time and AM/PM marker; older messages show the
		        	// full weekday and month names, a two-digit day and the time.
		        	txtTime.setText(new SimpleDateFormat("'Today' hh:mm aa").format(messageDateTime.getTime())); 					        	
		        } else {
		        	txtTime.setText(new SimpleDateFormat("EEEEEE, MMMMM dd h:mm aa").format(messageDateTime.getTime()));
		        }					        					
            }
    	}
    }

	/**
	 * Reports that the sender could not be loaded, then closes the activity without building a
	 * dialog.
	 */
	private void finishWithError() {
		Toast toast = Toast.makeText(this, R.string.unable_to_load_member, Toast.LENGTH_LONG);
		toast.show();
		finish();
	}

    @Override
    protected void onStart() {
        super.onStart();
		Analytics.sendEvent("message-view");	                                  
	}
  
}
