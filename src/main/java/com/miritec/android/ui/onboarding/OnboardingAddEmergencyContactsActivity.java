/*
 * Lets the user pick phone contacts as emergency contacts, texts each picked contact an invite
 * carrying a fresh share code, and passes the contacts whose texts went out to
 * ContactsSyncService. onCreate indexes circle members by email and phone and starts a contact
 * lookup whose result ContactsReceiver shows in a ContactsFragment. Taps toggle entries in
 * selectedContacts, and sendInvites texts each one. Sent-status broadcasts return through
 * SmsSentReceiver and SmsResultHandler to onSmsResult, which starts the save after every selected
 * contact has reported. An added-contacts broadcast closes the screen with RESULT_OK.
 */
package com.miritec.android.ui.onboarding;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.ResultReceiver;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.telephony.SmsManager;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.belroria.android.friendlocator.R;
import com.google.i18n.phonenumbers.Phonenumber.PhoneNumber;
import com.miritec.android.data.CircleStore;
import com.miritec.android.data.UserManager;
import com.miritec.android.emergencycontacts.ContactsSyncService;
import com.miritec.android.models.gson.FamilyMember;
import com.miritec.android.models.gson.User;
import com.miritec.android.ui.ResultHolder;
import com.miritec.android.ui.account.AccountLookupTask;
import com.miritec.android.ui.addmember.Contact;
import com.miritec.android.ui.base.NewBaseFragmentActivity;
import com.miritec.android.shared.base.ProgressFragment;
import com.miritec.android.ui.emergencycontacts.ContactJsonHelper;
import com.miritec.android.utils.Logger;
import com.miritec.android.utils.PhoneUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Implements ContactSelectListener so ContactsFragment reports taps through onContactSelected.
 * Several fields are package-visible because ContactsReceiver and the listener classes built with
 * this activity reach into them.
 */
public class OnboardingAddEmergencyContactsActivity extends NewBaseFragmentActivity implements ContactsFragment.ContactSelectListener
{
	private static final String TAG = "OnboardingAddEmergencyContactsActivity";
	@Override public int getLayout() { return R.layout.onboarding_add_emergency_contacts; }
	public static final String ACTION_EMERGENCY_CONTACT_ADD_SMS_SENT = "ACTION_EMERGENCY_CONTACT_ADD_SMS_SENT";

	private EditText searchField;
	private View skipButton;
	ScrollView scrollView;
	private Button addContactsButton;

	ContactsFragment contactsFragment;

	/**
	 * Circle member names keyed by email and by formatted phone number. addContact looks contacts
	 * up here to refuse circle members.
	 */
	private HashMap<String,String> emailNames;
	private HashMap<String,String> phoneNames;
	private ResultHolder contactsHolder;
	private String userId;
	private String circleId;

	/**
	 * Number of contacts whose send result has been counted in the current round. sendInvites
	 * resets it.
	 */
	private int sentCount;
	/**
	 * Incremented for every PendingIntent so each gets its own request code. Equal request codes
	 * with equal intents would resolve to one shared PendingIntent.
	 */
	private int smsRequestCode;
	boolean contactAdded;
	/**
	 * Send state of each contact in the current round, keyed by lookup key.
	 */
	private HashMap<String,ContactEntry> entries = new HashMap<String,ContactEntry>();
	/**
	 * Maps the lookup key to the first and last name. Its size sets the add button label and the
	 * number of results onSmsResult waits for.
	 */
	final HashMap<String,String> selectedContacts = new HashMap<String,String>();

	private View.OnFocusChangeListener focusListener = new SearchFocusListener(this);
	private TextWatcher textWatcher = new SearchTextWatcher(this);
	private View.OnClickListener skipClickListener = new SkipClickListener(this);
	private View.OnClickListener addClickListener = new AddClickListener(this);
	private TextView.OnEditorActionListener editorActionListener = new EditorActionListener(this);
	/**
	 * With a null Handler, ResultReceiver calls onReceiveResult directly on whichever thread calls
	 * send.
	 */
	private ResultReceiver contactsReceiver = new ContactsReceiver(this, null);
	ProgressFragment progressDialog;
	SmsResultHandler smsHandler;

	/**
	 * Type 1 slides the screen in from the top and any other value from the right. The same extra
	 * picks the matching exit animation in onBackPressed.
	 */
	public static void launch(Fragment fragment, int requestCode, int type, String clickMetric) {
		Intent intent = new Intent(fragment.getActivity(), OnboardingAddEmergencyContactsActivity.class);
		intent.putExtra("EXTRA_ANIM_TYPE", type);
		intent.putExtra("EXTRA_METRIC_ADD_BUTTON_CLICK_CONTACTS_ADDED", clickMetric);
		fragment.startActivityForResult(intent, requestCode);
		if(1 == type) {
			fragment.getActivity().overridePendingTransition(R.anim.slide_in_from_top, R.anim.slide_out_from_bottom);
		} else {
			fragment.getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		UserManager userManager = UserManager.getInstance(this);
		String uid = userManager.getUserId();
		// Both ids are passed to the contact save later, so the screen closes at once when either
		// one is empty.
		if(TextUtils.isEmpty(uid)) {
			Logger.error(TAG, "user id not available!");
			finish();
			return;
		}
		userId = uid;

		CircleStore store = CircleStore.getInstance(this);
		String cid = store.getCircleId();
		if(TextUtils.isEmpty(cid)) {
			Logger.error(TAG, "circle id not available!");
			finish();
			return;
		}
		circleId = cid;

		emailNames = new HashMap<String,String>();
		phoneNames = new HashMap<String,String>();

		List<FamilyMember> members = store.getCircle(circleId).getFamilyMembers();
		Logger.debug(TAG, "Family members found: " + members.size());
		// A member without an email or phone gets no entry for that key. A later member with the
		// same key overwrites the earlier name.
		for(FamilyMember m : members) {
			String name = m.getFullName();
			String email = m.getEmail();
			if(email != null) emailNames.put(email, name);
			PhoneNumber phoneNumber = m.getPhoneNumber();
			if(phoneNumber != null) {
				// addContact matches numbers by exact string equality, so only numbers in this
				// same formatted form find a member.
				String phone = PhoneUtils.formatPhoneNumber(phoneNumber);
				phoneNames.put(phone, name);
			}
		}

		ActionBar actionBar = getSupportActionBar();
		if(actionBar != null) {
			actionBar.hide();
		}

		skipButton = findViewById(R.id.button_skip);
		skipButton.setOnClickListener(skipClickListener);
		addContactsButton = (Button)findViewById(R.id.add_contacts_button);
		addContactsButton.setText(getString(R.string.button_add_x, 0));
		addContactsButton.setOnClickListener(addClickListener);

		// Stays shown until ContactsReceiver delivers the contact list and dismisses it.
		progressDialog = ProgressFragment.newInstance(false);
		progressDialog.show(getSupportFragmentManager(), null);
		scrollView = (ScrollView)findViewById(R.id.scrollview);

		searchField = (EditText)findViewById(R.id.search_field);
		searchField.setOnEditorActionListener(editorActionListener);
		searchField.setOnFocusChangeListener(focusListener);
		searchField.addTextChangedListener(textWatcher);

		contactsHolder = new ResultHolder();
		User user = userManager.getUser();
		AccountLookupTask contactsTask = new AccountLookupTask(this,
				user.getFirstName(), user.getLastName(), user.getEmail(), true,
				false, contactsHolder);
		contactsTask.execute(new Void[0]);
		contactsHolder.setReceiver(contactsReceiver);

		// Bound to the main looper so SMS results reach onSmsResult on the UI thread, where the
		// toasts and receiver unregistering happen.
		smsHandler = new SmsResultHandler(Looper.getMainLooper(), this);
	}

	@Override
	public void onBackPressed() {
		setResult(RESULT_CANCELED);
		finish();
		if(1 == getIntent().getIntExtra("EXTRA_ANIM_TYPE", 0)) {
			overridePendingTransition(R.anim.slide_in_from_top, R.anim.slide_out_from_bottom);
		} else {
			overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// If contactAdded is already set when the screen resumes, the screen returns RESULT_OK and
		// closes instead of showing again.
		if(contactAdded) {
			setResult(RESULT_OK);
			finish();
		}
	}

	@Override
	public void onDestroy() {
		// Unregisters the receivers of contacts whose send never reported back. onSmsResult nulls
		// the field for contacts that did report, so no receiver is unregistered twice.
		for(ContactEntry e : entries.values()) {
			if(e.receiver != null) {
				unregisterReceiver(e.receiver);
				e.receiver = null;
			}
		}
		super.onDestroy();
	}

	@Override
	protected void invalidateData(Intent intent) {
		String action = intent.getAction();
		// Matches by suffix, the same suffix listed in getActionListenerList, so any prefix before
		// it is accepted.
		if(action != null
				&& action.endsWith(".CustomIntent.ACTION_EMERGENCY_CONTACTS_ADDED")) {
			contactAdded = true;
			if(progressDialog != null && progressDialog.isResumed()) {
				progressDialog.dismiss();
			}
			Toast.makeText(this, R.string.emergency_contacts_message_contact_added, Toast.LENGTH_LONG).show();
			setResult(RESULT_OK);
			finish();
		}
	}

	@Override
	protected String[] getActionListenerList() {
		return new String[] { ".CustomIntent.ACTION_EMERGENCY_CONTACTS_ADDED" };
	}

	@Override
	public void onContactSelected(Contact contact) {
		Logger.debug(TAG, "onContactSelect: " + contact.toString());
		addContact(contact);
		contactsFragment.refresh();
		updateAddButton();
	}

	/**
	 * Toggles the contact's selection; contacts that match a circle member are
	 * not added and an error dialog is shown instead.
	 */
	private void addContact(Contact contact) {
		if(contact == null) return;

		String lookupKey = contact.getLookupKey();
		// A non-null removal means the contact was already selected, so this tap only deselects
		// it. Otherwise the contact is checked against circle members before it is added.
		if(selectedContacts.remove(lookupKey) == null) {

			List<String> emails = new ArrayList<String>();
			List<String> phones = new ArrayList<String>();
			ContactJsonHelper.loadContactInfo(this, lookupKey, emails, phones);
			// Any email that matches a circle member rejects the contact.
			for(String email : emails) {
				String familyMemberName = emailNames.get(email);
				if(familyMemberName != null) {
					Logger.debug(TAG, "Possible duplicate based on email " + email
							+ " name: " + contact.getDisplayName());
					showErrorDialog(R.string.emergency_contacts_alert_text_cannot_add_circle_members);
					return;
				}
			}

			for(String phoneNumber : phones) {
				String familyMemberName = phoneNames.get(phoneNumber);
				// A phone match rejects the contact only when the member's full name also equals
				// the contact's display name. A number shared with a member under another name is
				// still accepted.
				if(familyMemberName != null
						&& familyMemberName.equals(contact.getDisplayName())) {
					Logger.debug(TAG, "Possible duplicate based on phone " + phoneNumber
							+ " name: " + contact.getDisplayName());
					showErrorDialog(R.string.emergency_contacts_alert_text_cannot_add_circle_members);
					return;
				}
			}

			selectedContacts.put(lookupKey, contact.getFirstName() + " " + contact.getLastName());
		}
	}

	private void updateAddButton() {
		int count = selectedContacts.size();
		// For example, three selections render button_add_x with 3.
		addContactsButton.setText(getString(R.string.button_add_x, count));
	}

	final void sendInvites() {

		progressDialog.show(getSupportFragmentManager(), null);
		// Both are reset so results and saves from an earlier round do not count toward this one.
		sentCount = 0;
		contactAdded = false;

		TimerTask timeoutTask = new SendTimeoutTask(this);
		// After 10000 ms (10 s) the timeout task runs on the Timer's own thread, not on the UI
		// thread.
		new Timer().schedule(timeoutTask, 10000L);

		for(String lookupKey : selectedContacts.keySet()) {
			sendInviteSms(lookupKey);
		}
	}

	private void sendInviteSms(String lookupKey) {
		// Any entry from an earlier round is replaced, so an old sent flag or share code cannot
		// carry into this save.
		entries.remove(lookupKey);
		ContactEntry entry = new ContactEntry();
		entries.put(lookupKey, entry);

		// Kept on the entry so onSmsResult can save the code together with the contact.
		String code = ContactJsonHelper.generateShareCode(8);
		entry.shareCode = code;
		StringBuilder builder = new StringBuilder();
		builder.append("link.example/e?c=")
				.append(code);
		Uri uri = Uri.parse(builder.toString());
		String message = getResources().getString(
				R.string.emergency_contacts_add_copy_with_link, uri);
		Logger.debug(TAG, "Generated message: " + message);

		List<String> phones = ContactJsonHelper.getPhoneNumbers(this, lookupKey);
		// No receiver is registered here, so this contact is counted at once as a failed result.
		if(phones.size() == 0) {
			Logger.error(TAG, "No phone numbers found for contact with lookupKey: " + lookupKey);
			onSmsResult(lookupKey, false);
		} else {
			Logger.debug(TAG, "Found phones: " + phones.size());

			// Expects one result per phone number. Every contact's receiver listens for the same
			// action, so each receiver filters the broadcasts by lookup key.
			SmsSentReceiver receiver = new SmsSentReceiver(phones.size(), smsHandler, lookupKey);
			registerReceiver(receiver, new IntentFilter(ACTION_EMERGENCY_CONTACT_ADD_SMS_SENT));
			entry.receiver = receiver;

			Intent intent = new Intent(ACTION_EMERGENCY_CONTACT_ADD_SMS_SENT);
			// Limiting the broadcast to this package keeps the sent-status intent inside the app.
			intent.setPackage(getPackageName());
			intent.putExtra("lookup_id", lookupKey);

			SmsManager sms = SmsManager.getDefault();
			// Every number of the contact gets the same text, and one successful number is enough
			// for the contact to count as sent.
			for(int i = 0; i < phones.size(); i++) {
				String phone = phones.get(i);
				PendingIntent sentIntent = PendingIntent.getBroadcast(this, smsRequestCode++,
						intent, PendingIntent.FLAG_ONE_SHOT);
				Logger.debug(TAG, "Sending to: " + phone);
				ArrayList<String> parts = sms.divideMessage(message);
				// SmsManager splits long text into parts. A single part goes out through
				// sendTextMessage.
				if(parts.size() > 1) {
					String lastPart = parts.get(parts.size() - 1);
					// A last part shorter than the link means the link was split; send it as its own part
					if(lastPart.length() < builder.length()) {
						Logger.debug(TAG, "Link broken in last part: " + lastPart);
						// Rebuilds the text with an empty link so the earlier parts carry only the
						// copy. The whole link is then added as the final part.
						parts = sms.divideMessage(getResources().getString(
								R.string.emergency_contacts_add_copy_with_link, ""));
						parts.add(uri.toString());
					}
					// sendMultipartTextMessage takes one sent intent per part, so the same
					// PendingIntent is listed once for each part.
					ArrayList<PendingIntent> sentIntents = new ArrayList<PendingIntent>();
					for(String part : parts) {
						sentIntents.add(sentIntent);
						Logger.debug(TAG, "   " + part);
					}
					sms.sendMultipartTextMessage(phone, null, parts, sentIntents, null);
				} else {
					sms.sendTextMessage(phone, null, message, sentIntent, null);
				}
			}
		}
	}

	private void showErrorDialog(int messageId) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(messageId);
		builder.setPositiveButton(R.string.got_it_all_caps, new AlertOkListener(this));
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	/**
	 * Counts one result per contact and saves the contacts that were sent once the counted results
	 * equal the selection size. For example, with three selected where two texts go out and one
	 * contact has no phone, the third call starts the save with two keys and two codes.
	 */
	private void onSmsResult(String lookupKey, boolean success) {
		Logger.debug(TAG, "Sms Send result: " + success + " lookupId: " + lookupKey);
		if(!success) {
			Toast.makeText(this, R.string.emergency_contacts_message_send_error, Toast.LENGTH_LONG).show();
		}
		ContactEntry entry = entries.get(lookupKey);
		if(entry != null) {
			// Later results for a contact already counted are ignored, so a contact with several
			// numbers is counted once.
			if(entry.handled) {
				return;
			}
			entry.handled = true;
			entry.sent = success;
			if(entry.receiver != null) {
				unregisterReceiver(entry.receiver);
				entry.receiver = null;
			}
		} else {
			// The contact is still counted below, so a missing entry does not stop the total from
			// being reached.
			Logger.error(TAG, "Unexpected error Extra data for contact is missing: " + lookupKey);
		}
		sentCount++;
		if(sentCount == selectedContacts.size()) {

			Logger.debug(TAG, "All results received, saving contacts...");
			List<String> lookupKeys = new ArrayList<String>();
			List<String> shareCodes = new ArrayList<String>();
			for(String key : entries.keySet()) {
				ContactEntry e = entries.get(key);
				if(e.sent) {
					lookupKeys.add(key);
					shareCodes.add(e.shareCode);
				}
			}
			// ids[i] and codes[i] belong to the same contact, because both lists are filled in the
			// same pass.
			String[] ids = lookupKeys.toArray(new String[lookupKeys.size()]);
			String[] codes = shareCodes.toArray(new String[shareCodes.size()]);
			ContactsSyncService.startSaveContacts(this, userId, circleId,
					ids, codes);
		}
	}

	/**
	 * Ends the whole attempt. The screen still returns RESULT_OK after showing the send error.
	 */
	private void abortOnSendError() {
		if(progressDialog != null && progressDialog.isResumed()) {
			progressDialog.dismiss();
		}
		Toast.makeText(this, R.string.emergency_contacts_message_send_error, Toast.LENGTH_LONG).show();
		setResult(RESULT_OK);
		finish();
	}

	/**
	 * Message what 0 carries lookup_id and success for onSmsResult, and what 1 aborts the send.
	 * Both are acted on only while the activity is resumed; otherwise the message has no effect.
	 */
	static class SmsResultHandler extends Handler {

		private OnboardingAddEmergencyContactsActivity activity;

		public SmsResultHandler(Looper looper, OnboardingAddEmergencyContactsActivity activity) {
			super(looper);
			this.activity = activity;
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 0:
					Bundle extras = msg.getData();
					String lookupKey = extras.getString("lookup_id");
					boolean success = extras.getBoolean("success");
					if(activity.isRezumed()) {
						activity.onSmsResult(lookupKey, success);
					}
					break;

				case 1:
					if(activity.isRezumed()) {
						activity.abortOnSendError();
					}
					break;

				default:
					super.handleMessage(msg);
					break;
			}
		}
	}

	private static class ContactEntry {
		String shareCode;
		/**
		 * True once a successful result was counted for this contact.
		 */
		boolean sent;
		/**
		 * Set on the first counted result so later results for the same contact are skipped.
		 */
		boolean handled;
		SmsSentReceiver receiver;
	}

	/**
	 * Turns the sent-status broadcasts for one contact into what-0 messages for SmsResultHandler.
	 */
	private static class SmsSentReceiver extends BroadcastReceiver {

		/**
		 * Number of phone numbers texted. Failure is reported only after this many failed results.
		 */
		private int expectedCount = 1;
		private int failureCount;
		private Handler handler;
		private String lookupKey;

		public SmsSentReceiver(int expectedCount, Handler handler, String lookupKey) {
			this.expectedCount = expectedCount;
			this.handler = handler;
			this.lookupKey = lookupKey;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			// Every registered receiver gets every broadcast for this action, so results for other
			// lookup keys are dropped.
			if(!lookupKey.equals(intent.getStringExtra("lookup_id"))) {
				return;
			}
			int resultCode = getResultCode();
			Logger.debug(TAG, "Received sms result broadcast--- resultCode: " + resultCode);
			// Success is reported on each OK result, and onSmsResult keeps only the first one.
			if(resultCode == Activity.RESULT_OK) {
				Logger.debug(TAG, "Sms successfully sent, save contact...");
				Message message = Message.obtain();
				message.what = 0;
				Bundle data = new Bundle();
				data.putString("lookup_id", lookupKey);
				data.putBoolean("success", true);
				message.setData(data);
				handler.sendMessage(message);
			} else {
				Logger.error(TAG, "Message sent failed! resultCode: " + resultCode);
				failureCount++;
				// For example, with two numbers, the first failure sends nothing and the second
				// reports the contact as failed. A failure followed by an OK still reports
				// success.
				if(failureCount == expectedCount) {
					Logger.debug(TAG, "Failed to send to all phone numbers");
					Message message = Message.obtain();
					message.what = 0;
					Bundle data = new Bundle();
					data.putString("lookup_id", lookupKey);
					data.putBoolean("success", false);
					message.setData(data);
					handler.sendMessage(message);
				}
			}
		}
	}

}
