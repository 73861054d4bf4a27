/*
 * Edit form for a family member's profile: name, email, phone and avatar. onCreate fills the
 * fields from getFamilyMember, getFirstName and getLastName and keeps copies in the public fields,
 * which helper classes given this activity can reach. The avatar is replaced in two steps through
 * onActivityResult: a picked image goes to ZoomCropActivity, and its cropped result is decoded,
 * shown rounded and its file deleted. The save menu item runs the single EditMemberSaveTask built
 * in the constructor, and the task is tracked through the base class.
 */
package com.miritec.android.ui.settings;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.miritec.ChangeLabelClickListener;
import com.miritec.EditMemberSaveTask;
import com.miritec.AvatarClickListener;
import com.miritec.kokocore.utils.ImageUtils;
import com.miritec.android.data.family.FamilyMember;
import com.miritec.android.ui.MainActivity;
import com.miritec.android.ui.emergency.ZoomCropActivity;
import com.belroria.android.friendlocator.R;
import com.miritec.BaseTaskActivity;
import com.miritec.DrawerController;
import com.miritec.DrawerItem;
import com.miritec.RoundedDrawable;
import com.miritec.ItemComposer;

import java.io.File;

/**
 * Activity for allowing the user to edit information about family members
 */
public class EditFamilyMemberActivity extends BaseTaskActivity {

    private ItemComposer avatarLoader;
    /**
     * Holds the most recently cropped avatar and stays null until a crop result decodes to a
     * bitmap.
     */
    private Bitmap avatarBitmap;
	
	public String firstName = "";
	public String lastName = "";
	public String email = "";
	public String phoneNumber = "";
	
	private static final int RESULT_SELECT_IMAGE = 107;
	private static final int RESULT_CROP_IMAGE = 108;
	
	private EditMemberSaveTask saveTask;
	
	/**
	 * The save task is created once per activity instance, and an AsyncTask can execute only once,
	 * which is why the save handler checks for PENDING.
	 */
	public EditFamilyMemberActivity() {
		super();
		saveTask = new EditMemberSaveTask(this);
	}
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		drawerController = new DrawerController(this, DrawerItem.settings_drawer_item.ordinal(), R.layout.member_edit);
		drawerController.setTitle(R.string.edit_profile);
		drawerController.setUpActivity(MainActivity.class);
		
		final FamilyMember m = getFamilyMember();
		
        ImageView avatar = (ImageView) findViewById(R.id.img_avatar);
        
		avatarLoader = new ItemComposer();
		// If no avatar is found for the member's uid, the layout's default image stays in place.
		Bitmap avatarImage = avatarLoader.getAvatar(this, m.uid);
		if(avatarImage != null) {
			avatar.setImageBitmap(avatarImage);
		}
        avatar.setOnClickListener(new AvatarClickListener(this, null));
        
        findViewById(R.id.txt_change_label).setOnClickListener(new ChangeLabelClickListener(this));
        
		final EditText editFirstName = (EditText)findViewById(R.id.edit_name_first);
		firstName = getFirstName();
		editFirstName.setText(firstName);
		// Puts the cursor at the end of the prefilled first name.
		editFirstName.setSelection(getFirstName().length());
		
		final EditText editLastName = (EditText)findViewById(R.id.edit_name_last);
		lastName = getLastName();
		editLastName.setText(lastName);
		
		final TextView emailLabel = (TextView)findViewById(R.id.txt_email_label);
		// The label tells whether this address is the one the member logs in with, based on the
		// member's isEmailLogin flag.
		if (m.isEmailLogin) {
			emailLabel.setText("Login Email");
		}
		else {
			emailLabel.setText("Contact Email");
		}
		
		final EditText editEmail = (EditText)findViewById(R.id.edit_email);
		if(!TextUtils.isEmpty(m.email)) {
			editEmail.setText(m.email);
			email = m.email;
		}
		
		final EditText editPhone = (EditText)findViewById(R.id.edit_phone);
		// The field shows the formatted number, while phoneNumber keeps the raw stored value; the
		// watcher added below formats what is typed later.
		if(!TextUtils.isEmpty(m.phoneNumber)) {
			editPhone.setText(PhoneNumberUtils.formatNumber(m.phoneNumber));
			phoneNumber = m.phoneNumber;
		}
		editPhone.addTextChangedListener(new PhoneNumberFormattingTextWatcher());
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result other than RESULT_OK, such as a cancelled pick or crop, is ignored, and the
        // current avatar stays.
        if (resultCode == RESULT_OK) {
        	if(requestCode == RESULT_SELECT_IMAGE) {
				// The picked image's Uri goes on to the crop screen, and its result returns under
				// RESULT_CROP_IMAGE.
				Intent intent = new Intent(getApplicationContext(), ZoomCropActivity.class);
	            intent.setData(data.getData());
	            startActivityForResult(intent, RESULT_CROP_IMAGE);
        	} else if(requestCode == RESULT_CROP_IMAGE) {
        		// The crop screen returns the cropped file's location in the "img_uri" extra.
        		final Uri imgUri = data.getParcelableExtra("img_uri");
        		final File imgFile = new File(imgUri.getPath());
        		avatarBitmap = ImageUtils.loadBitmap(this, Uri.fromFile(imgFile)); 
        		// The cropped file is deleted right after decoding, so avatarBitmap is the only
        		// copy this activity keeps.
        		imgFile.delete();
        	    if(avatarBitmap != null) {
        	    	Drawable cropDrawable = new RoundedDrawable(avatarBitmap, 13.0F);
		        	((ImageView) findViewById(R.id.img_avatar)).setImageDrawable(cropDrawable);
        	    }
        	}
        }
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
    	this.getSupportMenuInflater().inflate(R.menu.save_menu, menu);
    	return super.onCreateOptionsMenu(menu);
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	if (drawerController.handleMenuItem(item)) {
    		return true;	//item click handled, stop here
    	} else if (item.getItemId() == R.id.action_save) {
    		// Only a task that has not started is executed, so taps after the first save starts do
    		// nothing but still count as handled.
    		if (saveTask.getStatus() == AsyncTask.Status.PENDING) {
				trackTask(saveTask);
				saveTask.execute();
			}
    		return true;
    	} else {
    		return super.onOptionsItemSelected(item);
    	}
    }

}
