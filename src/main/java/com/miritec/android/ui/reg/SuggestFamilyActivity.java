/*
 * Shows contacts to invite into a newly created circle during signup and records which ones the
 * user picks. onCreate puts up a blocking loading dialog, then reads the circle, active IDs and
 * analytics label from the launching intent. It wires the skip and continue buttons to one shared
 * listener and starts a task that loads suggestions from the intent's first name, last name and
 * email. Taps on list rows toggle entries in selectedContacts, and static accessors expose this
 * activity's private fields and methods to outside code.
 */
package com.miritec.android.ui.reg;

import com.belroria.android.friendlocator.R;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.miritec.android.utils.Analytics;
import com.miritec.BaseActivity;
import com.miritec.ContactAdapter;
import com.miritec.ContactListAdapter;
import com.miritec.LoadingDialog;
import com.miritec.android.utils.Logger;
import com.miritec.SkipContinueClickListener;
import com.miritec.SuggestionsLoadTask;
import com.miritec.android.models.User;
import com.miritec.android.models.gson.Circle;
import com.miritec.android.ui.addmember.Contact;
import com.miritec.android.ui.signin.IntroActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SuggestFamilyActivity extends BaseActivity implements android.widget.AdapterView.OnItemClickListener {
    ArrayList<String> pendingNames;
    public ArrayList<String> suggestionNames;
    /**
     * Maps a contact's ID to its "First Last" display name; a key being present is what marks that
     * contact as chosen.
     */
    public HashMap<String, String> selectedContacts;
    public LoadingDialog progressDialog;
    private String metrics;
    String activeIds;
    public User.SignupAbResult signupAbResult;
    /**
     * Built during field initialization with this activity as its argument, so it exists before
     * onCreate runs.
     */
    public ContactAdapter adapter = new ContactAdapter(this);
    public ContactListAdapter contactAdapter;
    private Circle circle;
    
    /**
     * activeIds starts empty, but onCreate replaces it with the intent extra, which is null when
     * that extra is absent.
     */
    public SuggestFamilyActivity() {
        activeIds = "";
        pendingNames = new ArrayList<String>();
        suggestionNames = new ArrayList<String>();
        selectedContacts = new HashMap<String, String>();
        metrics = "circle-new";
    }

    public static int accessSubmitContacts(SuggestFamilyActivity activity, String first, String second, String third, List list, HashMap map) {
        return activity.submitContacts(first, second, third, list, map);
    }

    public static String accessMetrics(SuggestFamilyActivity activity) {
        return activity.metrics;
    }

    public static void accessAttachItemClickListener(SuggestFamilyActivity activity, AdapterView.OnItemClickListener listener, boolean enabled) {
        activity.attachItemClickListener(listener, enabled);
    }

    public static HashMap accessContactMap(SuggestFamilyActivity activity) {
        return activity.contactMap;
    }

    public static ContactListAdapter accessContactAdapter(SuggestFamilyActivity activity) {
        return activity.contactAdapter;
    }

    public static Circle accessCircle(SuggestFamilyActivity activity) {
        return activity.circle;
    }
    
    @Override
    public void onCreate(Bundle bundle) {
        super.createWithLayout(bundle, R.layout.reg_suggestions);
        progressDialog = new LoadingDialog(this, this);
        // Not cancelable, so the back key cannot dismiss the dialog while suggestions load.
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getString(R.string.intro_loading));
        progressDialog.show();
        getSupportActionBar().setTitle(R.string.intro_invite_members);
        Intent intent = getIntent();
        if(intent != null) {
            activeIds = intent.getStringExtra("com.miritec.ui.ACTIVE_IDs");
            circle = (Circle)intent.getParcelableExtra("com.miritec.ui.CIRCLE");
            // A missing circle is only logged; setup goes on with circle left null.
            if(circle == null)
                Logger.error("SuggestFamilyActivity", "Circle is null");
            // Only an explicit extra overrides the "circle-new" default set in the constructor.
            if(intent.hasExtra("com.miritec.ui.METRICS"))
                metrics = intent.getStringExtra("com.miritec.ui.METRICS");
            // Skip and Continue share a single listener instance.
            SkipContinueClickListener listener = new SkipContinueClickListener(this);
            findViewById(R.id.btn_skip).setOnClickListener(listener);
            findViewById(R.id.btn_continue).setOnClickListener(listener);
            (new SuggestionsLoadTask(this, intent.getStringExtra("com.miritec.ui.FIRST_NAME"), intent.getStringExtra("com.miritec.ui.LAST_NAME"), intent.getStringExtra("com.miritec.ui.EMAIL"))).execute(new Void[0]);
        } else {
            // Without a launching intent there is nothing to load, so the screen hands off to
            // IntroActivity.finishToMain instead.
            IntroActivity.finishToMain(this);
        }
    }
    
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }
    
    @Override
    protected void onStop() {
        super.onStop();
        // Each time the screen stops, logs the event named in the METRICS_ON_STOP extra, with no
        // properties; without that extra nothing is logged.
        if(getIntent() != null && getIntent().hasExtra("com.miritec.ui.METRICS_ON_STOP"))
            Analytics.trackEvent(getIntent().getStringExtra("com.miritec.ui.METRICS_ON_STOP"),
     new Object[]{
            
            });
    }
    
    @Override
    public void onItemClick(AdapterView<?> adapterview, View view, int i, long l) {
        Logger.debug("SuggestFamilyActivity", "onItemClick selected");
        Contact contact = contactAdapter.getContact(i);
        // Toggles the selection: remove returns the stored name when the contact was chosen and
        // null when it was not, and only then is it added. Example: a first tap on ID "7" for Ann
        // Lee stores "7" mapped to "Ann Lee", and a second tap removes it. A null first or last
        // name would be appended as the text "null".
        if(selectedContacts.remove(contact.getId()) == null)
            selectedContacts.put(contact.getId(), (new StringBuilder()).append(contact.getFirstName()).append(" ").append(contact.getLastName()).toString());
        // Asks the list to redraw after the selection map changes.
        contactAdapter.notifyDataSetChanged();
    }

}
