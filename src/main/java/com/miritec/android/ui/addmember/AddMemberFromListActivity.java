/*
 * Lets the user pick a contact from a list and hands that contact's name, phone numbers and emails
 * to AddFamilyActivity. On each tap the contact's email and phone rows are read fresh from the
 * Contacts provider by lookup key, and the circle id and request code from this activity's intent
 * are passed on. When the service is bound it checks authorization, logs recommendation analytics
 * for the current user and refreshes the list. A RESULT_OK from the child screen closes this one
 * with RESULT_OK too.
 */
package com.miritec.android.ui.addmember;

import com.belroria.android.friendlocator.R;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.RemoteException;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.miritec.android.first_user_experience.Contact;
import com.miritec.android.utils.Analytics;
import com.miritec.BaseActivity;
import com.miritec.CircleManager;
import com.miritec.android.utils.Logger;
import com.miritec.ManualEntryClickListener;
import com.miritec.android.data.family.FamilyMember;
import com.miritec.android.core.models.gson.Circle;
import com.miritec.android.ui.family.AddFamilyActivity;
import com.miritec.android.ui.signin.IntroActivity;

import java.util.ArrayList;

public class AddMemberFromListActivity extends BaseActivity implements AdapterView.OnItemClickListener
{
    /**
     * Log tag for every Logger call in this class.
     */
    protected final String tag = "AddMemberFromListActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.createWithLayout(savedInstanceState, R.layout.add_family_contact_list);

        // Set the activity title
        setTitle(R.string.invite_member_recommender);

        setUpManualEntry();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // For request 104, any result other than 106 is passed on and this screen closes, e.g.
        // RESULT_CANCELED is returned as is; a 106 leaves the screen open.
        if (requestCode == 104 && resultCode != 106)
        {
            setResult(resultCode);
            finish();
        }

        // Covers request 109 from onItemClick; a RESULT_OK for 104 meets both branches and still
        // ends with RESULT_OK.
        if (resultCode == RESULT_OK)
        {
            setResult(RESULT_OK);
            finish();
        }
    }

    private void setUpManualEntry()
    {
        // Runs the base list setup with false before the manual-entry button is wired.
        setUpList(this, false);

        View v = findViewById(R.id.btn_manual_entry);
        // The layout may lack this button, so the listener is set only when it exists.
        if (v != null)
        {
            v.setOnClickListener(new ManualEntryClickListener(this));
        }
    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View v, int index, long arg3)
    {
        // Index is the tapped list position, mapped to a Contact by the adapter.
        Contact selected = contactAdapter.getContact(index);

        Logger.debug(tag, "onItemClick selected");
        // Clearing first stops repeated taps on the same contact from adding duplicate entries.
        selected.getEmails().clear();
        selected.getPhoneNumbers().clear();

        String[] columns = {ContactsContract.CommonDataKinds.Email.DATA1};
        String[] selectionArgs = {selected.getLookupKey()};
        // All email rows sharing the contact's lookup key, one address per row.
        Cursor emailCursor = getContentResolver().query(ContactsContract.CommonDataKinds.Email.CONTENT_URI, columns,
                                                        ContactsContract.CommonDataKinds.Email.LOOKUP_KEY + "=?",
                                                        selectionArgs, null);
        if (emailCursor != null)
        {
            while (emailCursor.moveToNext())
            {
                String result = emailCursor.getString(emailCursor.getColumnIndex(
                    ContactsContract.CommonDataKinds.Email.DATA1));
                Logger.debug(tag, result);

                selected.getEmails().add(result);
            }
            // Closed after the loop; the cursor is not closed if reading a row throws.
            emailCursor.close();
        }

        columns = new String[] {ContactsContract.CommonDataKinds.Phone.NUMBER};
        selectionArgs = new String[] {selected.getLookupKey()};
        // Same lookup as for emails, reading phone numbers.
        Cursor numberCursor =
            getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, columns,
                                       ContactsContract.CommonDataKinds.Phone.LOOKUP_KEY + "=?",
                                       selectionArgs, null);
        if (numberCursor != null)
        {
            while (numberCursor.moveToNext())
            {
                String result = numberCursor.getString(numberCursor.getColumnIndex(
                    ContactsContract.CommonDataKinds.Phone.NUMBER));
                Logger.debug(tag, result);

                selected.getPhoneNumbers().add(result);
            }
            numberCursor.close();
        }

        Circle circle = null;
        if (getIntent().hasExtra("com.miritec.ui.CIRCLE"))
        {
            circle = getIntent().getParcelableExtra("com.miritec.ui.CIRCLE");
        }

        Intent addFamilyIntent;
        // A circle with a non-empty id gives a circle-specific add intent; otherwise the plain one
        // is used.
        if (circle != null && !TextUtils.isEmpty(circle.getId()))
        {
            addFamilyIntent = AddFamilyActivity.createIntent(this, circle.getId());
        }
        else
        {
            addFamilyIntent = AddFamilyActivity.createIntent(this);
        }

        if (getIntent().hasExtra("com.miritec.ui.REQUEST_CODE"))
        {
            // The caller's request code is forwarded, with 0 if it cannot be read as an int.
            addFamilyIntent.putExtra("com.miritec.ui.REQUEST_CODE",
                                     getIntent().getIntExtra("com.miritec.ui.REQUEST_CODE", 0));
        }
        addFamilyIntent.putExtra("com.miritec.ui.FIRST_NAME", selected.getFirstName());
        addFamilyIntent.putExtra("com.miritec.ui.LAST_NAME", selected.getLastName());

        // One number is sent as PHONE_NUMBER; more are also sent as PHONE_NUMBERS, e.g. three
        // numbers give a three-item array and PHONE_NUMBER is the first; none sends neither extra.
        if (selected.getPhoneNumbers().size() == 1)
        {
            addFamilyIntent.putExtra("com.miritec.ui.PHONE_NUMBER", selected.getPhoneNumbers().get(0));
        }
        else if (selected.getPhoneNumbers().size() > 1)
        {
            String[] numbers = new String[selected.getPhoneNumbers().size()];
            selected.getPhoneNumbers().toArray(numbers);
            addFamilyIntent.putExtra("com.miritec.ui.PHONE_NUMBERS", numbers);
            addFamilyIntent.putExtra("com.miritec.ui.PHONE_NUMBER", selected.getPhoneNumbers().get(0));
        }

        // Emails follow the same single, many or none rule as phone numbers.
        if (selected.getEmails().size() == 1)
        {
            addFamilyIntent.putExtra("com.miritec.ui.EMAIL", selected.getEmails().get(0));
        }
        else if (selected.getEmails().size() > 1)
        {
            String[] emails = new String[selected.getEmails().size()];
            selected.getEmails().toArray(emails);
            addFamilyIntent.putExtra("com.miritec.ui.EMAILS", emails);
            addFamilyIntent.putExtra("com.miritec.ui.EMAIL", selected.getEmails().get(0));
        }

        // Request code 109 brings the result back to onActivityResult, where RESULT_OK closes this
        // screen.
        startActivityForResult(addFamilyIntent, 109);
    }

    @Override
    public void onServiceBound()
    {
        Logger.debug(tag, "onServiceConnected");

        super.onServiceBound();

        // Filled by findRecommendations; its return value is what gets logged as the titles event
        // value.
        ArrayList<String> titles = new ArrayList<String>();
        // When not authorized, checkAuthorized has already finished this screen, yet the list
        // below is still refreshed.
        if (checkAuthorized())
        {
            FamilyMember member = CircleManager.getInstance(this).getCurrentUser();
            if (member == null)
            {
                // With no current user the screen closes and the list is not refreshed.
                finish();
                return;
            }
            Analytics.trackEvent("add-fm-recommender", "titles",
                        findRecommendations(member.getFirstName(), member.getLastName(), member.getEmail(), titles, contacts),
                        "surname", member.getLastName());
        }

        updateContactList();

        // Tells the list to redraw after the contact data is updated.
        listView.getAdapter().notifyDataSetChanged();
    }

    private boolean checkAuthorized()
    {
        getIntent().getData();
        try
        {
            // Unauthorized users are sent to IntroActivity and this screen is closed.
            if (!getService().isAuthorized())
            {
                finish();
                startActivity(new Intent(getApplicationContext(), IntroActivity.class));
                return false;
            }
        }
        catch (RemoteException e)
        {
            // A failed remote call is only logged and counts as authorized, since true is
            // returned.
            Logger.error(tag, "Couldn't check authorized state", e);
        }
        return true;
    }
}
