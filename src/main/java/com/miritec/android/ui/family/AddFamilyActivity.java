/*
 * Collects a new member's first and last name, email, phone, smartphone choice and optional photo
 * for one circle, then sends an invitation through SendInviteTask2. The circle id arrives as an
 * intent extra built by createIntentForCircle; without it the screen shows a toast and closes.
 * Static accessors give the click listeners and the task access to private state and methods. A
 * request-107 result carries an image URI that goes to ZoomCropActivity under request 108, whose
 * result becomes the avatar. A request-109 result either passes OK or 110 back up and closes, or
 * refills email and phone.
 */
package com.miritec.android.ui.family;

import com.belroria.android.friendlocator.R;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.miritec.ActivityPresenter;
import com.miritec.AvatarClickListener2;
import com.miritec.BaseTaskActivity;
import com.miritec.CircleManager;
import com.miritec.kokocore.utils.ImageUtils;
import com.miritec.android.utils.Logger;
import com.miritec.android.utils.Analytics;
import com.miritec.NoSmartphoneClickListener2;
import com.miritec.RoundedDrawable;
import com.miritec.SendInviteClickListener;
import com.miritec.SendInviteTask2;
import com.miritec.SmartphoneClickListener2;
import com.miritec.android.data.family.FamilyMember;
import com.miritec.android.ui.emergency.ZoomCropActivity;

import java.io.File;

public class AddFamilyActivity extends BaseTaskActivity {

    /**
     * Target circle, read from the com.miritec.ui.CIRCLE_ID extra and handed out by getCircleId.
     */
    private String circleId;
    private EditText firstNameField;
    private EditText lastNameField;
    private EditText emailField;
    private EditText phoneField;
    private Button smartphoneButton;
    private Button noSmartphoneButton;
    private View noSmartphoneWarning;
    private Resources resources;
    /**
     * True while the smartphone option is chosen. submitInvitation turns it into the "0"/"1"
     * isFeaturePhone argument and picks its error message from it.
     */
    private boolean smartphone = true;

    /**
     * Id of the first action-bar item, captured in onCreateOptionsMenu so onOptionsItemSelected
     * can match taps on it.
     */
    private int sendItemId;
    /**
     * An AsyncTask runs only once, so after its first submission this task stays unusable unless
     * setInviteTask installs a new one.
     */
    private SendInviteTask2 inviteTask;
    /**
     * Cropped photo loaded from a request-108 result; null until a photo loads or when decoding
     * fails.
     */
    private Bitmap avatar;

    // Accessors used by the listeners and the invite task of this screen.
    public static Bitmap setAvatar(AddFamilyActivity activity, Bitmap avatar) {
        activity.avatar = avatar;
        return avatar;
    }

    public static SendInviteTask2 setInviteTask(AddFamilyActivity activity, SendInviteTask2 inviteTask) {
        activity.inviteTask = inviteTask;
        return inviteTask;
    }

    public static void showSmartphoneSelected(AddFamilyActivity activity) {
        activity.showSmartphoneSelected();
    }

    public static void showNoSmartphoneSelected(AddFamilyActivity activity) {
        activity.showNoSmartphoneSelected();
    }

    public static void submitInvitation(AddFamilyActivity activity) {
        activity.submitInvitation();
    }

    public static String getCircleName(AddFamilyActivity activity) {
        return activity.getCircleName();
    }

    public static String buildFullName(AddFamilyActivity activity) {
        return activity.buildFullName();
    }

    public static String getCircleId(AddFamilyActivity activity) {
        return activity.circleId;
    }

    public static Bitmap getAvatar(AddFamilyActivity activity) {
        return activity.avatar;
    }

    public static ActivityPresenter getPresenter(AddFamilyActivity activity) {
        return activity.presenter;
    }

    /**
     * Targets the active circle. The result is null for a null context, or when the active circle
     * id is null or empty.
     */
    public static Intent createIntent(final Context context) {
        return context == null ? null : createIntentForCircle(context, CircleManager.getInstance(context).getActiveCircleId());
    }

    public static Intent createIntentForCircle(final Context context, final String circleId) {
        // An anonymous Intent subclass puts the circle id in its initializer. Because null comes
        // back for a null context or an empty id, callers need to check before startActivity.
        return context == null || TextUtils.isEmpty(circleId) ? null : new Intent(context,
                AddFamilyActivity.class) { { putExtra("com.miritec.ui.CIRCLE_ID", circleId); } };
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.createWithLayout(savedInstanceState, R.layout.add_family);
        setTitle(R.string.invite_member);

        resources = getResources();

        Intent intent = getIntent();

        circleId = intent.getStringExtra("com.miritec.ui.CIRCLE_ID");
        // An empty or missing id leaves every field, listener and inviteTask unset before the
        // screen finishes.
        if (TextUtils.isEmpty(circleId))
        {
            Toast.makeText(this, R.string.could_not_access_circle, Toast.LENGTH_LONG).show();
            finish();
        }
        else
        {
            firstNameField = (EditText) findViewById(R.id.edit_first_name);
            String firstName = getPrefillFirstName();
            firstNameField.setText(firstName);

            lastNameField = (EditText) findViewById(R.id.edit_last_name);
            String lastName = getPrefillLastName();
            lastNameField.setText(lastName);

            emailField = (EditText) findViewById(R.id.edit_email);
            String email = getPrefillEmail();
            emailField.setText(email);

            phoneField = (EditText) findViewById(R.id.edit_phone);
            // The watcher is added before setText, so the prefilled number is formatted too.
            // submitInvitation later strips every non-digit.
            phoneField.addTextChangedListener(new PhoneNumberFormattingTextWatcher());
            String phone = getPrefillPhone();
            phoneField.setText(phone);

            smartphoneButton = (Button) findViewById(R.id.smartphone_btn);
            smartphoneButton.setOnClickListener(new SmartphoneClickListener2(this));

            noSmartphoneButton = (Button) findViewById(R.id.no_smartphone_btn);
            noSmartphoneButton.setOnClickListener(new NoSmartphoneClickListener2(this));

            noSmartphoneWarning = findViewById(R.id.no_smartphone_warning);

            Button sendButton = (Button) findViewById(R.id.send_invitation_btn);
            sendButton.setOnClickListener(new SendInviteClickListener(this));

            // Putting the buttons, warning and smartphone flag into the smartphone state before
            // any tap keeps them consistent.
            showSmartphoneSelected();

            // When a FamilyMember is supplied, its non-empty email replaces the prefilled email
            // set above.
            FamilyMember member = getFamilyMember();
            if (member != null)
            {
                String memberEmail = member.getEmail();
                if (!TextUtils.isEmpty(memberEmail))
                {
                    EditText emailEdit = (EditText) findViewById(R.id.edit_email);
                    emailEdit.setText(memberEmail);
                }
            }

            Analytics.logEvent("add-fm");

            inviteTask = new SendInviteTask2(this);
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // A new listener is attached on every resume, and the avatar image and the add-photo text
        // share it.
        AvatarClickListener2 listener = new AvatarClickListener2(this, null);
        findViewById(R.id.img_avatar).setOnClickListener(listener);
        findViewById(R.id.txt_add_photo).setOnClickListener(listener);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getSupportMenuInflater().inflate(R.menu.action_button, menu);
        final MenuItem item = menu.getItem(0);
        item.setTitle(R.string.send_caps);
        sendItemId = item.getItemId();
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int itemId = item.getItemId();
        // Home closes the screen, and the send item runs the same validation as the on-screen
        // button. Every item reports handled by returning true.
        if (itemId == android.R.id.home) { Logger.debug("AddFamilyActivity", "home"); finish(); }
        else if (itemId == sendItemId)
        {
            Logger.debug("AddFamilyActivity", "item:" + item.getItemId());
            submitInvitation();
        }
        return true;
    }

    /**
     * Marks the smartphone button purple and the other charcoal, hides the warning, and sets the
     * flag that submitInvitation reads.
     */
    private void showSmartphoneSelected()
    {
        Drawable smile = resources.getDrawable(R.drawable.smile_purple);
        smartphoneButton.setCompoundDrawablesWithIntrinsicBounds(smile, null, null, null);
        smartphoneButton.setTextColor(resources.getColor(R.color.purple));

        Drawable frown = resources.getDrawable(R.drawable.frown_dark);
        noSmartphoneButton.setCompoundDrawablesWithIntrinsicBounds(frown, null, null, null);
        noSmartphoneButton.setTextColor(resources.getColor(R.color.charcoal));

        noSmartphoneWarning.setVisibility(View.GONE);

        smartphone = true;
    }

    /**
     * Mirror of showSmartphoneSelected: it marks the no-smartphone button purple, shows the
     * warning and clears the flag.
     */
    private void showNoSmartphoneSelected()
    {
        Drawable frown = resources.getDrawable(R.drawable.frown_purple);
        noSmartphoneButton.setCompoundDrawablesWithIntrinsicBounds(frown, null, null, null);
        noSmartphoneButton.setTextColor(resources.getColor(R.color.purple));

        Drawable smile = resources.getDrawable(R.drawable.smile_dark);
        smartphoneButton.setCompoundDrawablesWithIntrinsicBounds(smile, null, null, null);
        smartphoneButton.setTextColor(resources.getColor(R.color.charcoal));

        noSmartphoneWarning.setVisibility(View.VISIBLE);
        smartphone = false;
        noSmartphoneWarning = findViewById(R.id.no_smartphone_warning);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // For request 109, RESULT_OK and result code 110 are both handed on to this screen's
        // caller before closing. Any other result with data refills email and phone, and a field
        // stays unchanged when its extra is empty.
        if (requestCode == 109)
        {
            if (resultCode == Activity.RESULT_OK)
            {
                setResult(Activity.RESULT_OK);
                finish();
            }
            else if (resultCode == 110)
            {
                setResult(110);
                finish();
            }
            else if (data != null)
            {
                // Pull back the email and phone returned with the result.
                String email = data.getStringExtra("com.miritec.ui.EMAIL");
                if (!TextUtils.isEmpty(email))
                {
                    EditText emailField = (EditText)findViewById(R.id.edit_email);
                    emailField.setText(email);
                }
                String phone = data.getStringExtra("com.miritec.ui.PHONE_NUMBER");
                if (!TextUtils.isEmpty(phone))
                {
                    EditText phoneField = (EditText)findViewById(R.id.edit_phone);
                    phoneField.setText(phone);
                }
            }
        }
        else if (resultCode == Activity.RESULT_OK)
        {
            if (requestCode == 107)
            {
                // Crop the picked image.
                Intent intent = new Intent(getApplicationContext(), ZoomCropActivity.class);
                // The crop screen's own result returns under request code 108.
                intent.setData(data.getData());
                startActivityForResult(intent, 108);
            }
            else if (requestCode == 108)
            {
                // The img_uri extra names a file. Its bitmap is loaded and the file is deleted
                // right away, so the image then lives only in avatar.
                File file = new File(((Uri)data.getParcelableExtra("img_uri")).getPath());
                avatar = ImageUtils.loadBitmap(this, Uri.fromFile(file));
                file.delete();

                // If decoding gives null, the add-photo text stays visible and the image view is
                // left unchanged.
                if (avatar != null)
                {
                    RoundedDrawable rounded = new RoundedDrawable(avatar, 13f);
                    ImageView avatarImageView = (ImageView) findViewById(R.id.img_avatar);
                    avatarImageView.setImageDrawable(rounded);
                    findViewById(R.id.txt_add_photo).setVisibility(View.GONE);
                    avatarImageView.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Joins the trimmed names with a space, or returns the last name alone when there is no first
     * name. For example, "Ann" and "Lee" give "Ann Lee", "" and "Lee" give "Lee", and "Ann" with
     * an empty last name gives "Ann ".
     */
    private String buildFullName() {
        String fullname = firstNameField.getText().toString().trim();
        String lastName = lastNameField.getText().toString().trim();
        if (!TextUtils.isEmpty(fullname)) {
            fullname += " " + lastName;
        } else {
            fullname = lastName;
        }
        return fullname;
    }

    private void submitInvitation()
    {
        // Once the task has started or finished, its status is no longer PENDING, so repeated taps
        // are ignored and one task never executes twice.
        if (inviteTask.getStatus() != AsyncTask.Status.PENDING)
            return;
        // No first name entered (required).
        if (TextUtils.isEmpty(firstNameField.getText().toString().trim()))
        {
            AlertDialog.Builder dlg = new AlertDialog.Builder(this);
            dlg.setNeutralButton(R.string.ok_caps, null);
            dlg.setMessage(getString(R.string.err_first_name_noenter));
            dlg.show();
            return;
        }

        // Remove non-digit characters from phone.
        String email = emailField.getText().toString();
        StringBuilder strippedNumber = new StringBuilder(phoneField.getText().toString());
        // Walking backwards means a deletion never shifts an index still to be visited. For
        // example, "+1 (555) 010-2030" becomes "15550102030".
        for (int i = strippedNumber.length() -1; i >= 0; i--) {
            if (!Character.isDigit(strippedNumber.charAt(i))) {
                strippedNumber.deleteCharAt(i);
            }
        }

        // No digits entered and no email.
        if (strippedNumber.toString().length() == 0 && TextUtils.isEmpty(email))
        {
            AlertDialog.Builder dlg = new AlertDialog.Builder(this);
            dlg.setNeutralButton(R.string.ok_caps, null);
            dlg.setIcon(null);
            // The message resource differs by the smartphone flag.
            if (smartphone)
                dlg.setMessage(getString(R.string.email_if_no_phone));
            else
                dlg.setMessage(getString(R.string.invalid_phone_message));
            dlg.show();
            return;
        }

        // Invitation is valid, start the invite task.

        String isFeaturePhone = smartphone ? "0" : "1";
        trackTask(inviteTask);
        // Arguments are passed in this order: first name, last name, trimmed email, digits-only
        // phone, then "1" for no smartphone or "0" otherwise.
        inviteTask.execute(firstNameField.getText().toString().trim(), lastNameField.getText().toString().trim(), email.trim(), strippedNumber.toString(), isFeaturePhone);
    }
}
