/*
 * Premium member hub inside the navigation drawer, with buttons for a stolen phone, emailing
 * support, calling support and calling a live advisor. onCreate builds the drawer and wires each
 * button to a listener that receives this activity. The static accessors let those listeners read
 * the account email, read or replace the PremiumHelper, and start a feedback email.
 */
package com.miritec.android.ui.premium;

import com.belroria.android.friendlocator.R;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActionBarDrawerToggle;
import android.view.View;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.miritec.android.utils.Analytics;
import com.miritec.BaseActivity;
import com.miritec.CallLiveAdvisorClickListener;
import com.miritec.CallSupportClickListener;
import com.miritec.DrawerController;
import com.miritec.DrawerItem;
import com.miritec.EmailSupportClickListener;
import com.miritec.PremiumHelper;
import com.miritec.StolenPhoneClickListener;

public class PremiumActivity extends BaseActivity
{
  private ActionBar actionBar;
  private ActionBarDrawerToggle drawerToggle;
  /**
   * Replaced in onCreate by the "email" intent extra, which is null if that extra is absent.
   */
  private String email = "";

  private PremiumHelper premiumHelper;

  // Accessors used by the click listeners
  public static PremiumHelper setPremiumHelper(PremiumActivity activity, PremiumHelper helper)
  {
    activity.premiumHelper = helper;
    return helper;
  }

  public static String getEmail(PremiumActivity activity)
  {
    return activity.email;
  }

  public static PremiumHelper getPremiumHelper(PremiumActivity activity)
  {
    return activity.premiumHelper;
  }

  public static void launchFeedbackEmail(PremiumActivity activity)
  {
    activity.sendFeedbackEmail();
  }

  private void sendFeedbackEmail()
  {
    Intent localIntent1 = new Intent("android.intent.action.SEND");
    localIntent1.setType("message/rfc822");
    String[] arrayOfString = new String[1];
    // Uses the same fixed support address as EmailSupportActivity, but with the subject fixed to
    // Feedback and an empty body for the user to fill in.
    arrayOfString[0] = "premium@support.example";
    localIntent1.putExtra("android.intent.extra.EMAIL", arrayOfString);
    localIntent1.putExtra("android.intent.extra.SUBJECT", "Feedback");
    localIntent1.putExtra("android.intent.extra.TEXT", "");
    try
    {
      CharSequence localCharSequence2 = getResources().getString(R.string.sending_mail);
      Intent localIntent6 = Intent.createChooser(localIntent1, localCharSequence2);
      startActivity(localIntent6);
    }
    catch (ActivityNotFoundException localActivityNotFoundException)
    {
      Toast.makeText(this, R.string.no_email_client_installed, 0).show();
    }
  }

  protected void onCreate(Bundle paramBundle)
  {
    super.onCreate(paramBundle);

  	// The controller receives the premium_subscribed layout, and the button lookups below run
  	// after this, against that layout.
  	drawer = new DrawerController(this, DrawerItem.premium_drawer_item.ordinal(), R.layout.premium_subscribed);


  	drawerToggle = this.drawer.setupDrawerToggle(R.string.premium_title,new String[0]);
  	
  	this.actionBar = getSupportActionBar();
	this.premiumHelper = new PremiumHelper(this);
    email = getIntent().getStringExtra("email");


    View stolenPhoneBtn = findViewById(R.id.stolen_phone);
    View emailSupportBtn = findViewById(R.id.email_support);
    View callSupportBtn = findViewById(R.id.call_support);
    // Set once at creation, so the caller receives 201 whenever this screen closes unless another
    // setResult replaces it.
    setResult(201);
    stolenPhoneBtn.setOnClickListener(new StolenPhoneClickListener(this));
    emailSupportBtn.setOnClickListener(new EmailSupportClickListener(this));
    callSupportBtn.setOnClickListener(new CallSupportClickListener(this));

    View callLiveAdvisorButton = findViewById(R.id.call_live_advisor_btn);
    callLiveAdvisorButton.setOnClickListener(new CallLiveAdvisorClickListener(this));
  }

  protected void onStart()
  {
    super.onStart();
    Analytics.trackEvent("premium", new Object[0]);

  }
}
