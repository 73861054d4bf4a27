/*
 * Troubleshooting guide for a member whose location has stopped updating. createIntent passes the
 * member and circle as Parcelable extras, and onCreate reads them back and lays out the screen
 * through DrawerController. populateViews fills the connection-lost messages with the member's
 * first name and links the four guide sections and the profile and send-instructions actions to
 * their listeners. It also draws a 50dp avatar from the cached bitmap or from initials, with the
 * member badge on top.
 */
package com.miritec.android.ui.help;

import com.belroria.android.friendlocator.R;
import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.TextPaint;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.miritec.ViewPersonClickListener;
import com.miritec.ViewProfileClickListener;
import com.miritec.SendInstructionsClickListener;
import com.miritec.LoadAvatarTask;
import com.miritec.android.data.family.FamilyMember;
import com.miritec.android.core.models.gson.Circle;
import com.miritec.MemberBadgeDrawable;
import com.miritec.BaseTaskActivity;
import com.miritec.DrawerController;
import com.miritec.DrawerItem;
import com.miritec.RoundedDrawable;
import com.miritec.InitialsDrawable;
import com.miritec.ItemComposer;

public class TroubleshootingStaleLocationActivity extends BaseTaskActivity {
    private ItemComposer avatarCache;
    private Circle circle;
    private FamilyMember member;

    /**
     * Both objects travel as Parcelable extras, and onCreate reads them back with
     * getParcelableExtra under the same keys.
     */
    public static Intent createIntent(Context ctxt, Circle circle, FamilyMember member) {
        Intent intent = new Intent(ctxt, TroubleshootingStaleLocationActivity.class);
        intent.putExtra("com.miritec.ui.FAMILY_MEMBER", member);
        intent.putExtra("com.miritec.ui.CIRCLE", circle);

        return intent;
    }
    
    /**
     * Returns a LoadAvatarTask for the given circle and member without starting it, so the caller
     * must call execute.
     */
    public static AsyncTask<Void, Void, Exception> createLoadTask(Context ctxt, String circleId, String memberId) {
        LoadAvatarTask task = new LoadAvatarTask(ctxt, circleId, memberId);
        return task;
    }
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Either value is null if the intent lacks that extra.
		circle = getIntent().getParcelableExtra("com.miritec.ui.CIRCLE");
		member = getIntent().getParcelableExtra("com.miritec.ui.FAMILY_MEMBER");
		
		drawerController = new DrawerController(this, DrawerItem.premium_drawer_item.ordinal(), R.layout.stale_location_troubleshooting_guide);
 		drawerItem = drawerController.addItem(R.string.troubleshooting_guide_title);
 		((Button)findViewById(R.id.sendInstructionsBtn)).setEnabled(false);
		populateViews();
	}
	
    @Override
    protected void onResume() {
        super.onResume();
    }

   private void populateViews() {
    	TextView tv;
    	
    	tv = (TextView)findViewById(R.id.connection_status_line2);
    	
    	tv.setText( getString(R.string.member_view_connection_has_been_lost_line2) );
    	
    	((LinearLayout)findViewById(R.id.check_the_basics_layout)).setOnClickListener(new CheckBasicsClickListener(this));
    	((LinearLayout)findViewById(R.id.confirm_proper_settings_layout)).setOnClickListener(new ConfirmSettingsClickListener(this));
    	((LinearLayout)findViewById(R.id.restart_and_reinstall_layout)).setOnClickListener(new RestartClickListener(this));
    	((LinearLayout)findViewById(R.id.contact_support_layout)).setOnClickListener(new ContactSupportClickListener(this));
    	((Button)findViewById(R.id.sendInstructionsBtn)).setEnabled(true);
    	
    	// This local shadows the member field for the rest of the method, so every name, tag and
    	// badge below comes from resolveMember's result.
    	final FamilyMember member = resolveMember();
    	tv = (TextView)findViewById(R.id.connection_status_line1);
    	tv.setText( String.format(getString(R.string.member_view_connection_has_been_lost_line1), member.firstName) );
    	
    	
   	 	tv = (TextView)findViewById(R.id.send_instructions);
   	 	String x = getString(R.string.troubleshooting_guide_view_send_instructions_question);
   	 	tv.setText( String.format(x,member.firstName) );
    	
   	 	tv = (TextView)findViewById(R.id.txt_view_this_person);
   	 	x = String.format(getString(R.string.member_view_view_this_person), member.firstName);
   	 	tv.setText( Html.fromHtml("<u>" + x + "</u>") );
		// The underlined HTML text plus a blue colour make this line look like a link, and the
		// listener on the next line makes it one.
		tv.setTextColor( Color.BLUE );
		tv.setOnClickListener( new ViewPersonClickListener(this) );
    	
    	avatarCache = new ItemComposer();

        ImageView imgAvatar = (ImageView) findViewById(R.id.img_avatar);
        imgAvatar.setBackgroundColor(Color.TRANSPARENT);
   	 	// density converts dp to pixels. At a density of 2.0, the 50 by 50 layout size becomes 100
   	 	// by 100 pixels.
   	 	final float scale = imgAvatar.getResources().getDisplayMetrics().density;
   	 	LinearLayout.LayoutParams mLayoutParams = new LinearLayout.LayoutParams((int)(50*scale),(int)(50*scale));
   	 	// setMargins takes raw pixels, so unlike the size these margins are not scaled by density.
   	 	mLayoutParams.setMargins(4, 2, 4, 4);
   	 	imgAvatar.setLayoutParams(mLayoutParams);
        imgAvatar.setTag(member.uid);

        Drawable drawable = null;
        // These 50 by 50 bounds are in raw pixels and apply only to the rounded cached bitmap.
        Rect imgBounds = new Rect(0,0,50,50);
        Bitmap bitmap = avatarCache.getAvatar(this, member.uid);
        if (bitmap != null) {
            drawable = new RoundedDrawable(bitmap, 8.0F);
            drawable.setBounds(imgBounds);
        }
        // Reached when ItemComposer has no bitmap for member.uid. The first name is then drawn
        // over the silhouette resource.
        if (drawable == null) {
            Resources res = imgAvatar.getResources();

            Drawable silhouette = res.getDrawable(R.drawable.member_silhouette);
            String title = member.firstName;

            TextPaint paint = new TextPaint();
            paint.setColor(Color.BLACK);
            // Scaled by density, so at 2.0 the initials are drawn at 20 pixels.
            paint.setTextSize(10 * scale);
            paint.setTypeface(Typeface.SANS_SERIF);
            paint.setAntiAlias(true);
            paint.setSubpixelText(true);

            InitialsDrawable initialsDrawable = new InitialsDrawable(title, paint);

            List<Drawable> layers = new ArrayList<Drawable>();
            layers.add(silhouette);
            layers.add(initialsDrawable);

            LayerDrawable layerList = new LayerDrawable(layers.toArray(new Drawable[] {}));

            drawable = layerList;
        }

        // Layer the member badge over the avatar
        List<Drawable> layers = new ArrayList<Drawable>();
        layers.add(drawable);
        layers.add(new MemberBadgeDrawable(this, member));
        // The array order puts the avatar underneath and the badge drawn over it.
        LayerDrawable layerList = new LayerDrawable(layers.toArray(new Drawable[] {}));
        
        // Set as the view's background rather than its image content.
        imgAvatar.setBackgroundDrawable(layerList);
    	
    	
	    findViewById(R.id.viewThisPersonProfileLinearLayout).setOnClickListener( new ViewProfileClickListener(this) );
	    // This listener is attached only after the avatar is built, at the end of populateViews.
	    findViewById(R.id.sendInstructionsBtn).setOnClickListener( new SendInstructionsClickListener(this) );
	}
}
