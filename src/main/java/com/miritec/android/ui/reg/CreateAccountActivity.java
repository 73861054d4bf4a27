/*
 * Collects the new account's details (name, email, password, phone, photo) and routes the user on
 * through the registration flow. onCreate pre-fills fields from intent extras, with the phone
 * taken from the extras or the device's line number, and wires listeners that read and write the
 * private form fields through the static accessors. onActivityResult drives the photo flow (pick,
 * then crop, then load into a rounded avatar) and, for request 10201, picks between the
 * suggest-family screen and home setup. Both of those launches finish this activity, so it does
 * not stay in the back stack after the step.
 */
package com.miritec.android.ui.reg;

import com.belroria.android.friendlocator.R;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.miritec.ActivityHelper;
import com.miritec.AvatarClickListener;
import com.miritec.BackClickListener;
import com.miritec.BaseActivity;
import com.miritec.android.data.CircleStore;
import com.miritec.ContinueClickListener;
import com.miritec.kokocore.utils.ImageUtils;
import com.miritec.PhotoPicker;
import com.miritec.RoundedDrawable;
import com.miritec.ShowPasswordListener;
import com.miritec.SubmitEditorListener;
import com.miritec.android.utils.Analytics;
import com.miritec.android.models.PendingInvite;
import com.miritec.android.ui.emergency.ZoomCropActivity;

import java.io.File;
import java.util.List;

/**
 * An activity to create an account
 */
public class CreateAccountActivity extends BaseActivity
{
    /**
     * Filled only when the launching intent carries an invite list; stays null otherwise.
     */
    private List<PendingInvite> invites;
    private String firstName;
    private String lastName;
    private String email;
    private String password;
    private String phone;
    private String countryCode;
    private String activeIds;
    private Bitmap photo;
    
    // photo picker helper
    private PhotoPicker photoPicker;

    // accessors used by the listener and helper classes
    public static Bitmap setPhoto(CreateAccountActivity activity, Bitmap photo) {
        activity.photo = photo;
        return photo;
    }

    public static PhotoPicker getPhotoPicker(CreateAccountActivity activity) {
        return activity.photoPicker;
    }

    public static PhotoPicker setPhotoPicker(CreateAccountActivity activity, PhotoPicker photoPicker) {
        activity.photoPicker = photoPicker;
        return photoPicker;
    }

    public static String setEmail(CreateAccountActivity activity, String email) {
        activity.email = email;
        return email;
    }

    public static String getPassword(CreateAccountActivity activity) {
        return activity.password;
    }

    public static String setPassword(CreateAccountActivity activity, String password) {
        activity.password = password;
        return password;
    }

    public static String getEmail(CreateAccountActivity activity) {
        return activity.email;
    }

    public static String setFirstName(CreateAccountActivity activity, String firstName) {
        activity.firstName = firstName;
        return firstName;
    }

    public static String getFirstName(CreateAccountActivity activity) {
        return activity.firstName;
    }

    public static String setLastName(CreateAccountActivity activity, String lastName) {
        activity.lastName = lastName;
        return lastName;
    }

    public static String getLastName(CreateAccountActivity activity) {
        return activity.lastName;
    }

    public static String setCountryCode(CreateAccountActivity activity, String countryCode) {
        activity.countryCode = countryCode;
        return countryCode;
    }

    public static String getCountryCode(CreateAccountActivity activity) {
        return activity.countryCode;
    }

    public static String setActiveIds(CreateAccountActivity activity, String activeIds) {
        activity.activeIds = activeIds;
        return activeIds;
    }

    public static String getActiveIds(CreateAccountActivity activity) {
        return activity.activeIds;
    }

    public static String setPhone(CreateAccountActivity activity, String phone) {
        activity.phone = phone;
        return phone;
    }

    /**
     * This and the three other helper accessors all return the same inherited helper field.
     */
    public static ActivityHelper getHelper(CreateAccountActivity activity) {
        return activity.helper;
    }

    public static ActivityHelper helperOf(CreateAccountActivity activity) {
        return activity.helper;
    }

    public static Bitmap getPhoto(CreateAccountActivity activity) {
        return activity.photo;
    }

    public static ActivityHelper helperFor(CreateAccountActivity activity) {
        return activity.helper;
    }

    public static String getPhone(CreateAccountActivity activity) {
        return activity.phone;
    }

    public static ActivityHelper getActivityHelper(CreateAccountActivity activity) {
        return activity.helper;
    }

    public static List getInvites(CreateAccountActivity activity) {
        return activity.invites;
    }

    /**
     * Gives listener classes a way into the private, synchronized launchSuggestFamily.
     */
    public static void launchSuggestFamily(CreateAccountActivity activity) {
        activity.launchSuggestFamily();
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.createWithLayout(savedInstanceState, R.layout.reg_create_account);
        setTitle(R.string.reg_create);
        
        Intent intent = getIntent();
        getSupportActionBar().setTitle(R.string.reg_create);

        EditText emailEditText = (EditText) findViewById(R.id.edit_email);
        // Pre-fills the email box with whatever email or id the previous screen passed; a missing
        // extra leaves it empty.
        emailEditText.setText(intent.getCharSequenceExtra("com.miritec.ui.EMAIL_OR_ID"));
        ((ImageView) findViewById(R.id.img_avatar)).setImageResource(R.drawable.member_silhouette);
                
        View backButton = findViewById(R.id.btn_back);
        backButton.setOnClickListener(new BackClickListener(this));

        CheckBox chkShowPasswordView = (CheckBox) findViewById(R.id.chk_show_password);
        chkShowPasswordView.setOnCheckedChangeListener(new ShowPasswordListener(this));

        TextView mTosView = (TextView) findViewById(R.id.tos_on_submit);
        mTosView.setMovementMethod(LinkMovementMethod.getInstance());
        mTosView.setText(Html.fromHtml(getResources().getString(R.string.reg_tos_on_submit)));

        if (intent.hasExtra("com.miritec.ui.INVITE_LIST")) {
            invites = intent
                    .getParcelableArrayListExtra("com.miritec.ui.INVITE_LIST");
        }
        
        if(intent.hasExtra("com.miritec.ui.FIRST_NAME")) {
            EditText firstNameEditText = (EditText) findViewById(R.id.edit_first_name);
            firstNameEditText.setText(intent
                    .getStringExtra("com.miritec.ui.FIRST_NAME"));
        }

        if(intent.hasExtra("com.miritec.ui.LAST_NAME")) {
            EditText lastNameEditText = (EditText) findViewById(R.id.edit_last_name);
            lastNameEditText.setText(intent
                    .getStringExtra("com.miritec.ui.LAST_NAME"));
        }
        
        EditText phoneEditText = (EditText) findViewById(R.id.edit_phone);
        // The formatter is attached before any text is set, so both an intent phone and a device
        // number get formatted as they are inserted.
        phoneEditText.addTextChangedListener(new PhoneNumberFormattingTextWatcher());

        if(intent.hasExtra("com.miritec.ui.PHONE")) {
            phoneEditText.setText(intent.getStringExtra("com.miritec.ui.PHONE"));
        }
        else{
            // Falls back to the number the telephony service reports for the device, used only
            // when it is non-empty.
            String phone = ((TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE)).getLine1Number();
            if(!TextUtils.isEmpty(phone)) {
            	phoneEditText.setText(phone);
            }
        }
        
        if (intent.hasExtra("com.miritec.ui.PHOTO")) {
            // A passed-in photo becomes both the stored bitmap and the avatar image, with no
            // rounding applied.
            photo = intent.getParcelableExtra("com.miritec.ui.PHOTO");
            ((ImageView) findViewById(R.id.img_avatar)).setImageBitmap(photo);            
        }
        
        // Created in onCreate, before any pick result can arrive, because the avatar listener and
        // its accessors rely on it.
        photoPicker = new PhotoPicker(this);
        findViewById(R.id.img_avatar).setOnClickListener(new AvatarClickListener(this, null));
                
        EditText pwEditText = (EditText) findViewById(R.id.edit_password);
        pwEditText.setOnEditorActionListener(new SubmitEditorListener(this));
    }
        
    @Override
    protected void onResume()
    {
        super.onResume();
        View continueButton = findViewById(R.id.btn_continue);
        // The continue listener is attached again on every resume, replacing the previous one.
        continueButton.setOnClickListener(new ContinueClickListener(this, null));
    }
    
    @Override
    protected void onStart() {
    	super.onStart();
    	Analytics.track("create-account");
    }
    
    @Override
    public void onBackPressed() 
    {
        super.onBackPressed();
        // custom animation
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);     
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed result is ignored for every request except 10201, which still
        // moves on to the suggest-family screen.
        if (resultCode != RESULT_OK)
        {
            if(requestCode == 10201) {
                launchSuggestFamily();
            }
                
            return;
        }

        // launch crop image for the picked photo
        if (requestCode == 107)
        {   
            Intent intent = new Intent(getApplicationContext(), ZoomCropActivity.class);
            intent.setData(data.getData());
            startActivityForResult(intent, 108);
            ((ImageView) findViewById(R.id.img_avatar)).setOnClickListener(new AvatarClickListener(this, null));
        }
        else if (requestCode == 108)
        {   
            // The crop screen returns a file path in "img_uri". The file is deleted once loaded,
            // so the bitmap lives only in memory, and a failed load leaves photo and the
            // avatar unchanged.
            File file = new File(((Uri) data.getParcelableExtra("img_uri")).getPath());
            Bitmap loaded = ImageUtils.loadBitmap(CreateAccountActivity.this, Uri.fromFile(file));
            file.delete();
            if(loaded == null)
                return;
            photo = loaded;

            Drawable d = new RoundedDrawable(photo, 13.0F);
            ((ImageView) findViewById(R.id.img_avatar)).setImageDrawable(d);            
        }
        else if(requestCode == 10201) {
        	launchAddHome();
        }
        else {
        	// Any other successful request, for example one started with 10101, passes OK back to
        	// the caller and closes this screen.
        	setResult(RESULT_OK);
        	finish();
        }
        
    }
    
    /**
     * Synchronized on the activity, so two listener calls cannot run the launch at the same
     * moment.
     */
    private synchronized void launchSuggestFamily() {
    	Intent intent = newIntent(SuggestFamilyActivity.class);
        // Copies every original extra first, so the explicit puts below override any keys with the
        // same name.
        intent.putExtras(getIntent().getExtras());
        intent.putExtra("com.miritec.ui.FIRST_NAME", firstName);
        intent.putExtra("com.miritec.ui.LAST_NAME", lastName);
        intent.putExtra("com.miritec.ui.EMAIL", email);
        intent.putExtra("com.miritec.ui.CIRCLE", CircleStore.getInstance(this).getActiveCircle());
        intent.putExtra("com.miritec.ui.ACTIVE_IDs", activeIds);
        startActivityForResult(intent, 10101);
        
    	// Finishes right after starting the next screen, passing OK back to this activity's own
    	// caller.
    	setResult(RESULT_OK);
        finish();
        
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }
    
    private void launchAddHome() {
    	Intent intent = newIntent(AddHomeActivity.class);
    	intent.putExtra(".CustomIntent.EXTRA_CIRCLE_ID", 
        		CircleStore.getInstance(this).getActiveCircleId());
        // Like launchSuggestFamily, it finishes right away, so the home screen's later result
        // cannot come back to this finished activity.
        startActivityForResult(intent, 10101);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        finish();
    }
}
