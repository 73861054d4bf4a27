/*
 * Shows one emergency contact's details (name, icon and a list of phone and email entries) and
 * lets the user delete that contact. A caller launches it through start, passing the row id, user
 * id, circle id, first name and an optional bitmap as intent extras. onCreate reads the extras and
 * wires the views, and onStart asks the loader manager for loader 1. DetailContactsLoader queries
 * the row on a background thread, and onLoadFinished hands the cursor to loadDetails, which fills
 * the header and the adapter. Once a load succeeds, the loadPending flag stops onStart from
 * initializing the loader again.
 */
package com.miritec.android.ui.emergencycontacts;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.belroria.android.friendlocator.R;
import com.miritec.android.emergencycontacts.ContactsDatabase;
import com.miritec.android.network.ImageLoaderProvider;
import com.miritec.android.shared.base.NewBaseFragmentActivity;
import com.miritec.android.ui.messages.BaseContextLoader;
import com.miritec.android.utils.Analytics;
import com.miritec.android.utils.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DetailActivity extends NewBaseFragmentActivity implements LoaderManager.LoaderCallbacks {

    /**
     * Stays -1 when the intent carries no extras at all; onCreate and deleteContact treat any
     * negative value as "no contact".
     */
    private long rowId = -1;
    private String circleId;
    private String userId;
    String firstName;
    /**
     * Either the bitmap passed by the caller or one fetched later from the row's image URL; when
     * it is already set, loadDetails shows it instead of fetching.
     */
    Bitmap icon;

    private ListView contactMethodList;
    private ImageView iconView;
    private TextView displayName;
    private View deleteButton;

    private ContactMethodAdapter adapter;
    private ImageLoader imageLoader;

    /**
     * True until loadDetails handles a non-empty cursor; onStart only initializes the loader while
     * it is true.
     */
    private boolean loadPending = true;

    /**
     * Packs the identifiers, name and icon under the extra keys that onCreate reads back, then
     * opens the screen sliding in from the right; onBackPressed plays the reverse slide.
     */
    public static void start(Activity activity, String userId, String circleId, long rowId, String firstName, Bitmap bitmap) {
        Intent i = new Intent(activity, DetailActivity.class);
        i.putExtra("contact_row_id", rowId);
        i.putExtra("contact_user_id", userId);
        i.putExtra("contact_circle_id", circleId);
        i.putExtra("contact_first_name", firstName);
        i.putExtra("contact_icon", bitmap);
        activity.startActivity(i);
        activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    /**
     * The raw LoaderCallbacks signature hands over an Object; it is cast to Cursor because
     * DetailContactsLoader produces one.
     */
    @Override
    public void onLoadFinished(Loader loader, Object data) {
        loadDetails(loader, (Cursor) data);
    }

    @Override
    public int getLayout() {
        return R.layout.emergency_contacts_detail;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        Analytics.trackEvent("emergency_contacts_profile_view");

        // If the extras bundle is absent, every field keeps its default and the rowId check below
        // closes the screen.
        Bundle b = getIntent().getExtras();
        if (null != b) {
            rowId = b.getLong("contact_row_id");
            userId = b.getString("contact_user_id");
            circleId = b.getString("contact_circle_id");
            firstName = b.getString("contact_first_name");
            // Only a Bitmap under the icon key is kept; any other Parcelable leaves icon null, so
            // the image URL from the loaded row is used instead.
            Parcelable bitmap = b.getParcelable("contact_icon");
            if (bitmap != null) {
                if (bitmap instanceof Bitmap) {
                    icon = (Bitmap) bitmap;
                }
            }
            Logger.debug("DetailsActivity", "Extras: "+rowId+" "+firstName);
        }

        // A negative row id leaves nothing to show: the user gets a toast, the result is
        // RESULT_CANCELED and the screen finishes, and the views and adapter are never set up.
        if (rowId < 0) {
            Logger.debug("DetailsActivity", "RowId is invalid or not passed in!");
            showErrorAndFinish(R.string.emergency_contacts_error_loading_alert);
            finish();
        } else {
            // The first name from the extras titles the bar at once; without one a loading string
            // is shown.
            if (!TextUtils.isEmpty(firstName)) {
                getSupportActionBar().setTitle(firstName);
            } else {
                getSupportActionBar().setTitle(R.string.loading);
            }

            contactMethodList = (ListView) findViewById(R.id.contact_method_list);
            iconView = (ImageView) findViewById(R.id.icon);
            displayName = (TextView) findViewById(R.id.display_name);
            deleteButton = findViewById(R.id.delete_button);
            deleteButton.setOnClickListener(deleteClickListener);

            // Used by loadDetails to fetch the icon when neither the caller nor an earlier load
            // supplied a bitmap.
            imageLoader = ImageLoaderProvider.getImageLoader(this);
            adapter = new ContactMethodAdapter(this);
            contactMethodList.setAdapter(adapter);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Id 1 must match the case in onCreateLoader and loadDetails.
        if (loadPending) {
            getSupportLoaderManager().initLoader(1, null, this);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    private View.OnClickListener deleteClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View arg0) {
            deleteContact();
        }
    };

    /**
     * Deletes by circle id and row id, then closes the screen; with a negative row id it only logs
     * an error and stays open.
     */
    final void deleteContact() {
        if (rowId < 0) {
            Logger.error("DetailsActivity", "doDelete, mRowId is not set: " + rowId);
        } else {
            Analytics.trackEvent("emergency_contacts_profile_delete");
            ContactsDatabase helper = ContactsDatabase.getInstance(this);
            helper.deleteContact(circleId, rowId);
            finish();
        }
    }

    private void showErrorAndFinish(int stringResourceId) {
        Toast.makeText(this, stringResourceId, Toast.LENGTH_LONG).show();
        setResult(RESULT_CANCELED);
        finish();
    }

    final void showIcon() {
        if (icon != null) {
            iconView.setImageBitmap(icon);
        }
    }

    /**
     * Joins the non-empty parts with one space: "Ann" and null give "Ann", "Ann" and "Lee" give
     * "Ann Lee", and two empty parts give empty text.
     */
    private void setDisplayName(String firstName, String lastName) {
        StringBuffer sb = new StringBuffer();
        if (!TextUtils.isEmpty(firstName)) {
            sb.append(firstName);
        }
        if (!TextUtils.isEmpty(lastName)) {
            if (sb.length() > 0) {
                sb.append(" ");
            }
            sb.append(lastName);
        }
        displayName.setText(sb.toString());
    }

    /**
     * Expects a JSON array of objects with "phone" and "type" strings and adds each one as a
     * method of kind 1. Null input adds nothing. An unparseable array is logged and dropped whole,
     * while a bad element is skipped and the rest are kept:
     * [{"phone":"555","type":"home"},{"phone":"1"}] adds only the first entry. The adapter is not
     * notified here; loadDetails does that after both lists are added.
     */
    private void addPhones(String jsonPhoneNumbers) {
        if (jsonPhoneNumbers == null) {
            return;
        }
        JSONArray a;
        try {
            a = new JSONArray(jsonPhoneNumbers);
        } catch (JSONException e) {
            Logger.error("DetailsActivity", "Error converting phone numbers json array representation: "+jsonPhoneNumbers);
            return;
        }
        String phone;
        String type;
        JSONObject entry;
        for (int i = 0; i < a.length(); i++) {
            try {
                entry = a.getJSONObject(i);
            } catch (JSONException e) {
                Logger.error("DetailsActivity", "Error converting a phone number object from json representation.");
                continue;
            }
            try {
                phone = entry.getString("phone");
                type = entry.getString("type");
            } catch (JSONException e) {
                Logger.error("DetailsActivity", "Error converting a phone number or type from json representation.");
                continue;
            }
            Logger.debug("DetailsActivity", "Phone: " + phone + " type: " + type);
            adapter.addContactMethod(new ContactMethodAdapter.ContactMethod(1, type, phone));
        }
    }
    
    /**
     * Same parsing rules as addPhones, reading the "email" and "type" keys and adding entries as
     * methods of kind 2.
     */
    private void addEmails(String jsonEmails) {
        if (jsonEmails == null) {
            return;
        }
        JSONArray a;
        try {
            a = new JSONArray(jsonEmails);
        } catch (JSONException e) {	
            Logger.error("DetailsActivity", "Error converting emails from json array representation: "+jsonEmails);
            return;
        }
        String email;
        String type;
        JSONObject entry;
        for (int i = 0; i < a.length(); i++) {
            try {
                entry = a.getJSONObject(i);
            } catch (JSONException e) {
                Logger.error("DetailsActivity", "Error converting an email object from json representation.");
                continue;
            }
            try {
                email = entry.getString("email");
                type = entry.getString("type");
            } catch (JSONException e) {
                Logger.error("DetailsActivity", "Error converting an email or type from json representation.");
                continue;
            }
            Logger.debug("DetailsActivity", "Email: " + email + " type: " + type);
            adapter.addContactMethod(new ContactMethodAdapter.ContactMethod(2, type, email));
        }
    }

    
    /**
     * Only id 1 builds a loader, from the identifiers read in onCreate; any other id gets null.
     */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
      switch (id) {
        case 1:
            Logger.debug("DetailsActivity", "onCreateLoader: ");
            return new DetailContactsLoader(this, userId, circleId, rowId);
        default:
            return null;
      }
    }

    // Columns: 4 first name, 5 last name, 6 phones (JSON), 7 emails (JSON), 8 image URL.
    public void loadDetails(Loader<Cursor> loader, Cursor data) {
        switch(loader.getId()) {
            case 1:
                Logger.debug("DetailsActivity", "onLoaderFinished: ");
                // A null or empty result leaves the screen untouched and loadPending still true.
                if (data == null || data.getCount() == 0) {
                    Logger.debug("DetailsActivity", "null or empty cursor returned!");
                    return;
                }
                // Only the first row is read, since the query targets a single row id.
                data.moveToFirst();
                String firstName = data.isNull(4) ? null : data.getString(4);
                String lastName = data.isNull(5) ? null : data.getString(5);
                String jsonPhones = data.isNull(6) ? null : data.getString(6);
                String jsonEmails = data.isNull(7) ? null : data.getString(7);
                String imageUrl = data.isNull(8) ? null : data.getString(8);                
                // Clearing first keeps entries from doubling when the loader delivers again, for
                // example after its content observer forces a reload.
                adapter.clearContactMethods();

                this.firstName = firstName;
                // An icon already in hand wins; otherwise the URL is fetched asynchronously. Fetch
                // errors are ignored, which leaves the icon view as laid out.
                if (icon != null) {
                    showIcon();
                } else if (imageUrl != null) {
                    imageLoader.get(imageUrl, new ImageLoader.ImageListener() {

                        @Override
                        public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                            // Volley can call back without a bitmap while the request is still in
                            // flight, so only a real bitmap is stored and shown.
                            if (response.getBitmap() != null) {
                                icon = response.getBitmap();
                                showIcon();
                            }
                        }

                        @Override
                        public void onErrorResponse(VolleyError error) {
                        }

                    });
                }
                setDisplayName(firstName, lastName);
                addPhones(jsonPhones);
                addEmails(jsonEmails);
                adapter.notifyDataSetChanged();
                loadPending = false;
                Logger.debug("DetailsActivity", "Loaded details, firstName: "+firstName+", lastName; "+lastName);
                Logger.debug("DetailsActivity", "                phones: "+jsonPhones);
                Logger.debug("DetailsActivity", "                emails: "+jsonEmails);
                
                break;
            default:
                break;
        }
    }

    @Override
    public void onLoaderReset(Loader loader) {
        adapter.clearContactMethods();
        adapter.notifyDataSetChanged();
    }

    /**
     * Background loader for one contact row, selected by user id, circle id and row id;
     * loadInBackground just delegates to loadCursor.
     */
    private static class DetailContactsLoader extends BaseContextLoader {

        private ContactsDatabase contactsHelper;
        /**
         * Registered on each returned cursor so that changes to the underlying data force a new
         * load, which delivers to loadDetails again.
         */
        private final ForceLoadContentObserver contentObserver = new Loader.ForceLoadContentObserver();
        private String userId;
        private String circleId;
        private long rowId;

        @Override
        public Object loadInBackground() {
            return loadCursor();
        }
        
        public DetailContactsLoader(Context context, String userId, String circleId, long rowId) {
            super(context);
            contactsHelper = ContactsDatabase.getInstance(context);
            this.userId = userId;
            this.circleId = circleId;
            this.rowId = rowId;
        }

        @Override
        public Cursor loadCursor() {
            Logger.debug("DetailsActivity", "loadInBackground...");
            Cursor data = null;
            // An empty user or circle id yields null, which loadDetails treats as an empty result.
            if (TextUtils.isEmpty(userId) || TextUtils.isEmpty(circleId)) {
                Logger.error("DetailsActivity", "Invalid UserId or CircleId provided, userId: " + userId + ", circleId: "
                        + circleId);
                return null;
            }
            Logger.debug("DetailsActivity", "Get Contacts from Helper, userId: "+userId+", circleId: "+circleId);
            data = contactsHelper.queryContact(userId, circleId, rowId);
            if (data != null) {
                // Fills the cursor window on the loader thread.
                data.getCount();
                data.registerContentObserver(contentObserver);
            } else {
                Logger.debug("DetailsActivity", " !!! null cursor returned");
            }
            return data;
        }
    }
}
