/*
 * Lets the user re-send a circle invitation to an existing member. createIntent carries a circle
 * id and a member id as extras, and onCreate uses them to look the member up through
 * CircleManager. It then fills the email and phone fields, draws the avatar with a badge on top,
 * and highlights the smartphone or no-smartphone choice from the member's smartphone flag. If
 * either id is empty or no member is found, it shows a toast and finishes. The two show*Choice
 * methods keep emailMode in step with the highlighted button, and onOptionsItemSelected reads that
 * flag to check the fields and start the one SendInviteTask.
 */
package com.miritec.android.ui.family;

import com.belroria.android.friendlocator.R;
import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.miritec.AddClickListener;
import com.miritec.NoSmartphoneClickListener;
import com.miritec.SendInviteTask;
import com.miritec.android.utils.Analytics;
import com.miritec.android.data.family.FamilyMember;
import com.miritec.android.core.models.gson.Circle;
import com.miritec.CircleManager;
import com.miritec.MemberBadgeDrawable;
import com.miritec.BaseTaskActivity;
import com.miritec.DrawerController;
import com.miritec.DrawerItem;
import com.miritec.RoundedDrawable;
import com.miritec.InitialsDrawable;
import com.miritec.ItemComposer;
import com.miritec.SmartphoneClickListener;

public class ResendInviteActivity extends BaseTaskActivity {
    private String circleId;
    private FamilyMember member;

    private EditText emailField;
    private EditText phoneField;
    private Button smartphoneButton;
    private Button noSmartphoneButton;
    private View noSmartphoneWarning;

    /**
     * Starts true, which is smartphone mode. Only showSmartphoneChoice and showNoSmartphoneChoice
     * change it, and onOptionsItemSelected reads it to pick the error message and the smartphone
     * argument.
     */
    private boolean emailMode = true;
    private ItemComposer avatarCache;
	/**
	 * Created once in onCreate and never replaced. An AsyncTask can execute only once, so at most
	 * one invite is sent per instance of this screen.
	 */
	private SendInviteTask inviteTask;

    /**
     * A null circle or member becomes a null id. onCreate then treats that id as empty, shows the
     * could-not-access toast and finishes.
     */
    public static Intent createIntent(Context ctxt, Circle circle, FamilyMember member) {
        return createIntent(ctxt, circle == null ? null : circle.getId(), member == null ? null : member.getUserID());
    }

    public static Intent createIntent(Context ctxt, String circleId, String memberId) {
        Intent intent;
        // With no context there is no component to target, so the intent returned has no class and
        // no extras.
        if (ctxt == null) {
            intent = new Intent();
        }
        else {
            intent = new Intent(ctxt, ResendInviteActivity.class);
            intent.putExtra(".CustomIntent.EXTRA_CIRCLE_ID", circleId);
            intent.putExtra(".CustomIntent.EXTRA_MEMBER_ID", memberId);
        }
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        circleId = getIntent().getStringExtra(".CustomIntent.EXTRA_CIRCLE_ID");
        String memberId = getIntent().getStringExtra(".CustomIntent.EXTRA_MEMBER_ID");

        // TextUtils.isEmpty is true for both null and "", so a missing extra and a blank extra are
        // both rejected before any lookup.
        boolean badMember = TextUtils.isEmpty(circleId) || TextUtils.isEmpty(memberId);

        if (!badMember)
            member = CircleManager.getInstance(this).findMember(circleId, memberId);

        if (member != null && !badMember) {
            // The findViewById calls below expect the resend_invite layout passed here to already
            // be in place, so this must come first.
            drawerController = new DrawerController(this, DrawerItem.map_drawer_item.ordinal(),
                R.layout.resend_invite);
            drawerController.addItem(R.string.resend_invite_title);
            setTitle(R.string.resend_invite_title);

            // Built here but started only from the action button, after the fields pass the check
            // there.
            inviteTask = new SendInviteTask(this);
            
            ((TextView) findViewById(R.id.resend_copy)).setText(String.format(getString(R.string.resend_copy),
                member.getFirstName()));

            emailField = (EditText) findViewById(R.id.edit_email);
            emailField.setText(member.getEmail());

            phoneField = (EditText) findViewById(R.id.edit_phone);
            // The formatting watcher is attached before setText, so the stored number is shown
            // already formatted.
            phoneField.addTextChangedListener(new PhoneNumberFormattingTextWatcher());
            phoneField.setText(member.getPhoneNumber());

            AddClickListener listener = new AddClickListener(this);
            findViewById(R.id.btn_add).setOnClickListener(listener);

            smartphoneButton = (Button) findViewById(R.id.smartphone_btn); 
            smartphoneButton.setOnClickListener(new SmartphoneClickListener(this));

            noSmartphoneButton = (Button) findViewById(R.id.no_smartphone_btn); 
            noSmartphoneButton.setOnClickListener(new NoSmartphoneClickListener(this));

            noSmartphoneWarning = findViewById(R.id.no_smartphone_warning);

            // Both buttons and the warning are found by this point. This sets the default
            // highlight and emailMode = true until the member's flag is applied at the end of
            // onCreate.
            showSmartphoneChoice();

            String email = member.getEmail();
            if (!TextUtils.isEmpty(email))
            	( (EditText) findViewById(R.id.edit_email) ).setText(email);

            String phone = member.getPhoneNumber();
            if (!TextUtils.isEmpty(phone))
            	( (EditText) findViewById(R.id.edit_phone) ).setText(phone);

            avatarCache = new ItemComposer();
            
            ImageView imgAvatar = (ImageView) findViewById(R.id.img_avatar);
            imgAvatar.setTag(member.uid);

            Drawable drawable = null;
            // These bounds are in raw pixels (64 by 64) and apply only to the rounded cached
            // bitmap. The initials fallback keeps its own bounds.
            Rect imgBounds = new Rect(0,0,64,64);
            Bitmap bitmap = avatarCache.getAvatar(this, member.uid);
            if (bitmap != null) {
                drawable = new RoundedDrawable(bitmap, 8.0F);
                drawable.setBounds(imgBounds);
            }
            // With no cached avatar for member.uid, the member's first name is drawn over a
            // silhouette instead.
            if (drawable == null) {
            	drawable = createInitialsDrawable(member.firstName);
            }
            // Layer the member badge over the avatar
            List<Drawable> layers = new ArrayList<Drawable>();
            layers.add(drawable);
            layers.add(new MemberBadgeDrawable(this, member));
            // LayerDrawable draws in array order, so the avatar is painted first and the badge
            // lands on top of it.
            LayerDrawable layerList = new LayerDrawable(layers.toArray(new Drawable[] {}));
            
            imgAvatar.setImageDrawable(layerList);

            // this needs to happen after all of the UI elements are instantiated
            if (!member.smartphone) showNoSmartphoneChoice();
            else showSmartphoneChoice();
        }
        else {
            Toast.makeText(this, R.string.could_not_access_circle, Toast.LENGTH_LONG).show();
            finish();
        }
    }
    
    @Override
	public void onStart() {
		super.onStart();
		// Runs on every onStart, so returning to this screen logs "reinvite" again.
		Analytics.logEvent("reinvite");
	}

    /**
     * Builds a two-layer drawable: the member_silhouette bitmap underneath, and an
     * InitialsDrawable rendering firstName in black sans-serif on top.
     */
    private LayerDrawable createInitialsDrawable(String firstName) {
        
        Bitmap bm = BitmapFactory.decodeResource(getResources(), R.drawable.member_silhouette);
        
        BitmapDrawable silhouette = new BitmapDrawable(bm);

        TextPaint paint = new TextPaint();
        paint.setColor(Color.BLACK);
        // TextPaint sizes are in pixels, and this value is not scaled by screen density.
        paint.setTextSize(10.0F);
        paint.setTypeface(Typeface.SANS_SERIF);
        paint.setAntiAlias(true);
        paint.setSubpixelText(true);

        InitialsDrawable initialsDrawable = new InitialsDrawable(firstName, paint);

        List<Drawable> layers = new ArrayList<Drawable>();
        layers.add(silhouette);
        layers.add(initialsDrawable);

        LayerDrawable layerList = new LayerDrawable(layers.toArray(new Drawable[] {}));

        return layerList;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getSupportMenuInflater().inflate(R.menu.action_button, menu);
        (menu.getItem(0)).setTitle(R.string.resend_caps);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret = false;
        // The superclass handles its own items first. Only when it declines is the action button
        // handled here.
        if (super.onOptionsItemSelected(item))
            ret = true;
        else {
            switch (item.getItemId()) {
                case R.id.action_button:
                	// Once the task has been executed its status is no longer PENDING, so later
                	// taps fall through and return false.
                	if( inviteTask.getStatus() == AsyncTask.Status.PENDING ){
                		String email = emailField.getText().toString();
                        String phone = phoneField.getText().toString();

                        // keep only the digits of the phone number
                        StringBuilder striped = new StringBuilder(phone);
                        // Walking from the end keeps deleteCharAt from shifting characters that
                        // are not checked yet. For example, "(555) 123-4567" becomes "5551234567".
                        for (int i = striped.length() - 1; i >= 0; i--) {
                            if (!Character.isDigit(striped.charAt(i)))
                                striped.deleteCharAt(i);
                        }

                        // The invite is refused only when both are empty. In no-smartphone mode
                        // the toast asks for a valid phone, and in smartphone mode it asks for an
                        // email.
                        if (striped.toString().length() == 0 && TextUtils.isEmpty(email)) {
                            int resId = (!emailMode) ? R.string.invalid_phone_message : R.string.email_if_no_phone;
                            Toast.makeText(getApplicationContext(), getText(resId), Toast.LENGTH_LONG).show();
                            ret = true;
                        }
                        else {
                            // The fourth task argument is "1" while the no-smartphone choice is
                            // active and "0" while the smartphone choice is active.
                            String smartphone = !emailMode ? "1" : "0";
                            // The task is registered with the base activity before execute, then
                            // given the member uid, the trimmed email and the digits-only phone.
                            registerTask(inviteTask);
                            inviteTask.execute(member.uid, email.trim(), striped.toString(), smartphone);
                            ret = true;
                        }
                	}
                    break;
            }
        }
        return ret;
    }

    /**
     * Highlights the no-smartphone button in purple, dims the smartphone button to charcoal, shows
     * the warning, and switches emailMode off.
     */
    private void showNoSmartphoneChoice() {
        Resources r = getResources();
        Drawable frown = r.getDrawable(R.drawable.frown_purple);
        noSmartphoneButton.setCompoundDrawablesWithIntrinsicBounds(frown, null, null, null);
        noSmartphoneButton.setTextColor(r.getColor(R.color.purple));

        Drawable smile = r.getDrawable(R.drawable.smile_dark);
        smartphoneButton.setCompoundDrawablesWithIntrinsicBounds(smile, null, null, null);
        smartphoneButton.setTextColor(r.getColor(R.color.charcoal));

        noSmartphoneWarning.setVisibility(View.VISIBLE);

        emailMode = false;
    }

    /**
     * Mirror of showNoSmartphoneChoice: highlights the smartphone button in purple, dims the other
     * button, hides the warning with GONE so it takes no space, and sets emailMode back to true.
     */
    private void showSmartphoneChoice() {
        Resources r = getResources();

        Drawable smile = r.getDrawable(R.drawable.smile_purple);
        smartphoneButton.setCompoundDrawablesWithIntrinsicBounds(smile, null, null, null);
        smartphoneButton.setTextColor(r.getColor(R.color.purple));

        Drawable frown = r.getDrawable(R.drawable.frown_dark);
        noSmartphoneButton.setCompoundDrawablesWithIntrinsicBounds(frown, null, null, null);
        noSmartphoneButton.setTextColor(r.getColor(R.color.charcoal));

        noSmartphoneWarning.setVisibility(View.GONE);

        emailMode = true;
    }
}
