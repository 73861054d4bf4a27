/*
 * Checkout for premium on the active circle. It collects card details, shows the monthly and
 * yearly prices with the yearly saving, and builds the confirmation dialogs. Views and listeners
 * are set up again on every resume. The listeners receive this activity and read its public fields
 * directly, or reach the CheckoutHelper through the static accessors. The default result of 106 is
 * replaced by -1 when the confirmation dialog is built, or by any other result that a launched
 * activity returns.
 */
package com.miritec.android.ui.premium;

import com.belroria.android.friendlocator.R;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.miritec.android.utils.Analytics;
import com.miritec.BaseTaskActivity;
import com.miritec.CheckoutCancelListener;
import com.miritec.CheckoutDialog;
import com.miritec.CheckoutDialogHelper;
import com.miritec.CheckoutHelper;
import com.miritec.CheckoutPositiveListener;
import com.miritec.android.data.CircleStore;
import com.miritec.ExpireClickListener;
import com.miritec.ExpireFocusListener;
import com.miritec.PremiumToggleListener;
import com.miritec.SubmitOrderClickListener;
import com.miritec.TosLinkSpan;
import com.miritec.android.models.gson.Circle;

public class PremiumCheckoutActivity extends BaseTaskActivity {
	public EditText expireField;
	public EditText nameField;
	public EditText cardNumberField;
	public EditText zipField;
	public EditText cscField;
	public ToggleButton premiumToggle;
	protected boolean showPremiumUponUpgrade;
	private CheckoutHelper checkoutHelper;
	/**
	 * Id of the confirmation dialog, built by case 1 of onCreateDialog.
	 */
	final int confirmDialogId = 1;
	public String cardholderName = "";
	public String cardExpiry = "";
	
	protected final String tag = "PremiumCheckoutActivity";

	// Accessors used by the listeners
	public static CheckoutHelper getCheckoutHelper(PremiumCheckoutActivity activity) {
		return activity.checkoutHelper;
	}

	public static CheckoutHelper setCheckoutHelper(PremiumCheckoutActivity activity, CheckoutHelper helper) {
		activity.checkoutHelper = helper;
		return helper;
	}

		@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.createWithLayout(savedInstanceState, R.layout.premium_checkout_screen);	
	    getSupportActionBar().setTitle(R.string.premium_checkout_title);
		
	    checkoutHelper = new CheckoutHelper(this);

		// The caller gets 106 if this screen closes before anything else sets a result.
		this.setResult(106);
			     
	     Intent k = getIntent();
	     // When the extra is missing it defaults to true, which labels the confirmation button
	     // with the go-to-premium text.
	     showPremiumUponUpgrade = k.getBooleanExtra("com.miritec.ui.SHOW_PREMIUM_UPON_UPGRADE", true);
	}

	@Override
	protected void onResume() {
		super.onResume();
		this.setupViews();
	}
	
	@Override
	protected void onStart()
	{
		super.onStart();
		Analytics.trackEvent("premium-new-checkout", new Object[0]);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode,resultCode,data);
		
		// Any result other than 106 from a launched activity is passed on to this screen's caller
		// and closes the screen; a 106 keeps the checkout open.
		if (resultCode != 106)
		{
			setResult(resultCode);
			this.finish();
		}
		else if (resultCode == 205)
		{
			setResult(resultCode);
			this.finish();
		}
		else if (resultCode == 202)
		{
			setResult(resultCode);
			this.finish();
		}
	}
	
	@Override
	protected Dialog onCreateDialog(int id)
	{
		// Ids other than 10 and 1 return null.
		Dialog result = null;
		switch (id)
		{
			case 10:
				CheckoutDialogHelper checkoutDialogHelper = new CheckoutDialogHelper(this);
				result = new CheckoutDialog(this, checkoutDialogHelper);
				break;
			case 1:
				// Managed dialogs are created only the first time an id is shown, so this -1
				// (RESULT_OK) is set when the confirmation first appears, not on every showing.
				this.setResult(-1);
				
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
		        builder.setTitle(R.string.premium_checkout_confirmation_title);
		        builder.setMessage(R.string.premium_checkout_confirmation_copy);
		        builder.setOnCancelListener(new CheckoutCancelListener(this));
		        
		        int buttonMessageResource = R.string.ok_caps;
				if (showPremiumUponUpgrade) buttonMessageResource = R.string.premium_checkout_go_to_premium;
		        builder.setPositiveButton(getResources().getString(buttonMessageResource), new CheckoutPositiveListener(this));
		        result = builder.create();
				break;				
		}
		return result;
	}
	
	private void setupViews() {
		View submitOrderBtn = findViewById(R.id.submit_order_btn);
		submitOrderBtn.setOnClickListener(new SubmitOrderClickListener(this));

        // setupViews runs on every onResume, so each return to this screen sets the toggle back to
        // checked and attaches fresh listeners.
        premiumToggle = (ToggleButton) findViewById(R.id.premium_togglebutton);
        premiumToggle.setChecked(true); // default to true
        premiumToggle.setOnCheckedChangeListener(new PremiumToggleListener(this));

        expireField = (EditText) findViewById(R.id.expire);
        expireField.setOnFocusChangeListener(new ExpireFocusListener(this));
        nameField = (EditText) findViewById(R.id.cc_name);
        cardNumberField = (EditText) findViewById(R.id.card_number);
        zipField = (EditText) findViewById(R.id.zip);
        // This is the same view as expireField; it gets a click listener in addition to the focus
        // listener.
        findViewById(R.id.expire).setOnClickListener(new ExpireClickListener(this));
        cscField = (EditText) findViewById(R.id.csc);
		
        Circle circle = CircleStore.getInstance(this).getActiveCircle();
		
		String htmlDescription = String.format(getString(R.string.premium_checkout_description), circle.getName());
		TextView descriptionTextView = (TextView) findViewById(R.id.premium_checkout_description);
		descriptionTextView.setText(Html.fromHtml(htmlDescription));
				
		TextView disclaimer = (TextView)findViewById(R.id.disclaimerTextView);
		String disclaimerText = String.format(getResources().getString(R.string.premium_checkout_disclaimer), circle.getPriceMonth());
		Spannable spannable = Spannable.Factory.getInstance().newSpannable(disclaimerText);
		String linkText = getResources().getString(R.string.see_tos_for_details);
		// The formatted disclaimer must contain the see-TOS text, since indexOf returns -1
		// otherwise and setSpan rejects a negative start. LinkMovementMethod is what makes the
		// span respond to taps.
		int linkStart = disclaimerText.indexOf(linkText);
		spannable.setSpan(new TosLinkSpan(this), linkStart, linkStart + linkText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		disclaimer.setText(spannable);
		disclaimer.setMovementMethod(LinkMovementMethod.getInstance());
				
		TextView monthlyOptionTextView = (TextView)findViewById(R.id.monthlyOptionTextView);
		TextView yearlyOptionTextView = (TextView)findViewById(R.id.yearlyOptionTextView);
				
		double yearlyPriceIfMonthly = circle.getPriceMonth() * 12;
		// The saving is how far, in percent, the yearly price falls below twelve monthly payments.
		// For example, a monthly price of 4.99 gives 59.88 a year, and a yearly price of 49.99
		// gives 100 - 83.48, about 16.52.
		double savings = 100 - (circle.getPriceYear()/yearlyPriceIfMonthly)*100;
				
		monthlyOptionTextView.setText(String.format(getString(R.string.cost_per_month),circle.getPriceMonth()));
		yearlyOptionTextView.setText(String.format(getString(R.string.cost_per_year_savings), circle.getPriceYear(), savings));        
	}
}
