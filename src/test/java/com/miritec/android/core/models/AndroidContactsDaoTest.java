/*
 * Registers a contacts provider from another test class under the contacts authority and inserts
 * one contact as two rows, a name row and a phone row, sharing a lookup key. It then checks that
 * AndroidContactsDao merges the two rows into a single entry keyed by that lookup key, with the
 * contact's name and number.
 */
package com.miritec.android.core.models;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.ContentValues;
import android.provider.ContactsContract;

import com.miritec.android.emergency_contacts.AddEmergencyContactFromPickerTest;

import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Invite recommendations: the device's contacts, read with their names and numbers. */
@RunWith(RobolectricTestRunner.class)
public class AndroidContactsDaoTest {

    @Test
    public void contactsLoadWithTheirNamesAndNumbers() {
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(AddEmergencyContactFromPickerTest.DeviceContacts.class, ContactsContract.AUTHORITY);
        // Both rows carry the lookup key bob-kim, so they describe one contact and give a map of
        // size 1.
        insert(app, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE, "Bob Kim");
        insert(app, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE, "4155550199");

        // The result maps each contact's lookup key to its name and phone list.
        HashMap<String, RecommenderContactInfo> contacts = new AndroidContactsDao(app, "Lee", "4155550100").getContacts(false);

        assertEquals(1, contacts.size());
        assertEquals("Bob Kim", contacts.get("bob-kim").name);
        assertEquals("[4155550199]", contacts.get("bob-kim").phones.toString());
    }

    /**
     * Writes one Data row with the columns the DAO reads. By the platform's convention, data1
     * holds the name in a name row and the number in a phone row.
     */
    private static void insert(Application app, String mimetype, String data1) {
        ContentValues row = new ContentValues();
        row.put("lookup", "bob-kim");
        row.put("display_name", "Bob Kim");
        row.put("mimetype", mimetype);
        row.put("data1", data1);
        row.put("has_phone_number", 1);
        row.put("is_primary", 0);
        app.getContentResolver().insert(ContactsContract.Data.CONTENT_URI, row);
    }
}
