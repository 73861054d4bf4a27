/*
 * Message composer that sends text to a circle, either to every member or to a chosen subset.
 * Recipient state is the recipients list plus the allRecipients flag: selecting all copies the
 * selector's selected members and sets the flag, and toggling a member while in that state
 * replaces the list with that one member. The list is first filled in onServiceBound, which also
 * applies a member passed in the launching intent. Sending starts a service with the circle id,
 * the trimmed text and, unless sending to all, the receiver ids. The sending toast then appears
 * when the screen stops.
 */
package com.miritec.android.ui;

import com.belroria.android.friendlocator.R;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.miritec.android.shared.ui.EditTextBackEvent;
import com.miritec.android.shared.utils.Analytics;
import com.miritec.ComposerFocusListener;
import com.miritec.DrawerController;
import com.miritec.DrawerItem;
import com.miritec.FamilyMemberSelectListener;
import com.miritec.GroupRecipientListener;
import com.miritec.ImeBackListener;
import com.miritec.ItemComposer;
import com.miritec.android.utils.Logger;
import com.miritec.MemberSelector;
import com.miritec.MessageTextWatcher;
import com.miritec.RecipientListener;
import com.miritec.BaseActivity;
import com.miritec.android.data.family.FamilyMember;
import com.miritec.android.models.gson.Circle;

import java.util.ArrayList;
import java.util.List;

public class GroupMessageActivity extends BaseActivity implements FamilyMemberSelectListener {
	/**
	 * Analytics event names: this one is for a send to all, and the next two are for exactly one
	 * chosen recipient and for more than one.
	 */
	private static String analyticsEventSend = "message-view-send";	
	private static String analyticsEventSendOne = "message-view-send-1";	
	private static String analyticsEventSendMany = "message-view-send-2";
	protected final String logTag = "GroupMessageActivity";
	/**
	 * Set after a send and consumed in onStop, which shows the sending toast once and clears the
	 * flag.
	 */
	protected boolean showSentToast;
	private TextView toListView;		
	private List<FamilyMember> recipients;
	/**
	 * When true, the To line reads "All" and no receiver ids are attached on send.
	 */
	private boolean allRecipients;
	private Toast sendingToast;
	private String circleId;
	private MenuItem sendMenuItem;	
	private MemberSelector memberSelector;
	RecipientListener recipientListener = new GroupRecipientListener(this);

    public static Intent newIntent(Context context, Circle circle) {
        return newIntent(context, circle, null);
    }

    /**
     * The member extra is optional; when present, onServiceBound makes that member the only
     * recipient after first selecting all.
     */
    public static Intent newIntent(Context context, Circle circle, FamilyMember member) {
        Intent intent = new Intent(context, GroupMessageActivity.class);
        intent.putExtra(".CustomIntent.EXTRA_CIRCLE_ID", circle.getId());
        if (member != null) {
            intent.putExtra(".CustomIntent.EXTRA_MEMBER", member);
        }
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    	Intent intent = getIntent();
    	circleId = intent.getStringExtra(".CustomIntent.EXTRA_CIRCLE_ID");   
        drawer = new DrawerController(this, DrawerItem.messages_drawer_item.ordinal(), R.layout.group_message_composer);
        drawer.setTitle(R.string.new_message);
    	Bundle intentExtras = new Bundle();
    	intentExtras.putBoolean("com.miritec.ui.OPEN_MESSAGES", true);			
    	// The drawer targets the main screen with a flag asking it to open messages.
    	drawer.setTarget(MainActivity.class, intentExtras);             
        showSentToast = false;
        toListView = (TextView)findViewById(R.id.to_list); 
        
        //configure message compose box
        EditTextBackEvent composerText = (EditTextBackEvent)findViewById(R.id.msg_composer_text);
        composerText.addTextChangedListener(new MessageTextWatcher(this));
        composerText.setOnEditTextImeBackListener(new ImeBackListener(this));
        composerText.setOnFocusChangeListener(new ComposerFocusListener(this));
        
        // Built once here and shown from onStop after a send.
        sendingToast = Toast.makeText(getApplicationContext(), getResources().getString(R.string.sending_message), Toast.LENGTH_SHORT);
        sendingToast.setGravity(Gravity.CENTER, 0, 0);           
        
        // The selector is built with the shared composer from the map base class and gets it again
        // in onServiceBound.
        memberSelector = new MemberSelector(this, this, recipientListener, BaseMapActivity.getSharedState(), false);
        
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
     	MenuInflater menuInflater = getSupportMenuInflater();
    	menuInflater.inflate(R.menu.action_button, menu);
    	sendMenuItem = menu.getItem(0);
    	sendMenuItem.setTitle(R.string.send_caps);
        EditTextBackEvent composerText = (EditTextBackEvent)findViewById(R.id.msg_composer_text);    	
    	// Send starts enabled only when the composer already holds text.
    	sendMenuItem.setEnabled(composerText.getText().length()>0);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {  
     	boolean isHandled = true;
    	if (item.getItemId()==R.id.action_button) {                
            EditTextBackEvent composerText = (EditTextBackEvent)findViewById(R.id.msg_composer_text);
            String message = composerText.getText().toString();            
    		// Whitespace-only text sends nothing, but the item still counts as handled.
    		if (TextUtils.isEmpty(message.trim())) {
    		} else {
        		Intent intent = new Intent(getPackageName() + ".CustomIntent.ACTION_SEND_MESSAGE");
        		intent.putExtra(".CustomIntent.EXTRA_CIRCLE_ID", circleId);
    			intent.putExtra(".CustomIntent.EXTRA_MESSAGE", message.trim());
    			String analyticsEvent = analyticsEventSend;
    			// Receiver ids are attached only for a chosen subset. For example, members Ann and
    			// Bob give a two-id list and the send-2 event, while Ann alone gives the send-1
    			// event.
    			if (!allRecipients) {
    	    	    ArrayList<String> receiverIdList = new ArrayList<String>();    	    	    
    	    	    for(FamilyMember member:recipients) {    	    	        
    	    	    	receiverIdList.add(member.getUserID());
        			}
    	    	    intent.putStringArrayListExtra(".CustomIntent.EXTRA_RECEIVER_IDS", receiverIdList);
    	    	    analyticsEvent = recipients.size()==1?analyticsEventSendOne:analyticsEventSendMany;
    			} 
    				 
    			startService(intent);
    			Analytics.sendEvent(analyticsEvent);
    			showSentToast = true;
    			// The composer is emptied and unfocused only after the service has been started.
    			composerText.setText("");
                composerText.clearFocus();                        			
    		}    
            isHandled = true;		 
        } else {
        	// Every other item, such as the drawer toggle, is left to the drawer controller.
        	isHandled = drawer.onOptionsItemSelected(item);
        }
        return isHandled;
    }    
    
    @Override
    protected void onResume() {
        super.onResume();
        EditTextBackEvent composerText = (EditTextBackEvent)findViewById(R.id.msg_composer_text);
        composerText.requestFocus();        
    }
    
    /**
     * Copies the selector's selected members into a new list, turns off per-member selection,
     * marks the state as all, and redraws the To line.
     */
    public void selectAllRecipients() {
        Logger.debug(logTag, "sendToAll");    		    	
	    recipients = new ArrayList<FamilyMember>(memberSelector.getSelectedMembers());
        memberSelector.setSelectionEnabled(false);
    	allRecipients = true;
    	memberSelector.setAllSelected(true);
    	updateRecipientToList();
    }
    
    protected void removeAllRecipients() {
        Logger.debug(logTag, "removeAllRecipients");    		    	
	    recipients.clear();
    }

    protected void addRecipient(FamilyMember member) {
        Logger.debug(logTag, "addRecipient:" + member.getFirstName());
  	    recipients.add(member);
    }
    
    protected void removeRecipient(FamilyMember member) {
        Logger.debug(logTag, "removeRecipient:" + member.getFirstName());
	    recipients.remove(member);
    }    

    /**
     * Joins first names with commas, adding the separator only once the builder is non-empty; for
     * example, Ann then Bob gives "Ann, Bob".
     */
    protected void updateRecipientToList() {               
        Logger.debug(logTag, "updateRecipientToList");    	
    	if (allRecipients) {
            Logger.debug(logTag, "recipient list: All");    		    	
    		toListView.setText(R.string.all);
    	} else {
            StringBuilder listSb = new StringBuilder();
		    for(FamilyMember member:recipients) {
		    	if (!TextUtils.isEmpty(listSb))
		    		listSb.append(", ");
                Logger.debug(logTag, "adding recipient: " + member.getFirstName());            	
		    	listSb.append(member.getFirstName());		    	
		    }
            Logger.debug(logTag, "recipient list: " + listSb);
		    toListView.setText(listSb);
    	}                
    }

    @Override
	public void onServiceBound() {
		ItemComposer sharedState = BaseMapActivity.getSharedState();
		memberSelector.setComposer(sharedState);			

        selectAllRecipients();
        Intent intent = getIntent();
        if (intent.hasExtra(".CustomIntent.EXTRA_MEMBER")) {
           	onMemberSelected((FamilyMember)getIntent().getParcelableExtra(".CustomIntent.EXTRA_MEMBER"));
       	}
    }    

	private void onMemberSelected(FamilyMember member) {
		View memberView = memberSelector.getMemberView(member.uid);
		toggleRecipient(member, memberView);
	}

	/**
	 * While in the all state, the tapped member becomes the sole recipient. Otherwise the member
	 * is removed if present or added if absent, and removing the last one returns to the all
	 * state. Trace: all, tap Ann gives [Ann]; tap Bob gives [Ann, Bob]; tap Ann then Bob empties
	 * the list and switches back to all.
	 */
	private void toggleRecipient(FamilyMember member, View memberView) {        
		Logger.debug(logTag, "singleMemberSelection:" + member.getFirstName());   
		if (allRecipients) {
	        removeAllRecipients();
	    	allRecipients = false;
	        memberSelector.setSelectionEnabled(false);
	        addRecipient(member);
	        memberSelector.setMemberSelected(memberView, member, true);
		} else {
			if (recipients.contains(member)) {
				removeRecipient(member);
		        memberSelector.setMemberSelected(memberView, member, false);
		        Logger.debug(logTag, "mRecipients cnt:" + recipients.size());       	
				if (recipients.size() == 0) {
					selectAllRecipients();
					memberSelector.setAllSelected(true);
				}
			} else {
		        addRecipient(member);
		        memberSelector.setMemberSelected(memberView, member, true);
			}		
		}                 
		updateRecipientToList();
	}


    @Override
    protected void onStop() {
    	super.onStop();
    	// The toast shows on the first stop after a send, then the flag is cleared, so later stops
    	// stay silent.
    	if (showSentToast) {
    		sendingToast.show();
    		showSentToast = false;
    	}
	}
}
