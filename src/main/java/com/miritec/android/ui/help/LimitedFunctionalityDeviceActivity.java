/*
 * Explains what works with limited functionality for a device that is not an iPhone or Android
 * phone: some features need those devices, location must be refreshed by hand, and there is a
 * monthly price after a free allowance. All three texts are rebuilt by populateTexts, which also
 * resets the action bar title.
 */
package com.miritec.android.ui.help;

import com.belroria.android.friendlocator.R;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.miritec.android.circle.CirclesManager;
import com.miritec.BaseTaskActivity;

public class LimitedFunctionalityDeviceActivity extends BaseTaskActivity {
    /**
     * Fixed identifier string naming this class, kept for use as a log tag.
     */
    protected final String tag = "LimitedFunctionalityDeviceActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.setupContent(savedInstanceState, R.layout.limited_functionality_device_view);
		ActionBar actionBar = getSupportActionBar();
		actionBar.setTitle("Limited Functionality");
		// populateTexts runs again after every activity result, so the price is re-read from
		// CirclesManager.
		populateTexts();
    }
	
    @Override
    protected void onResume() {
        super.onResume();
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode,resultCode,data);        
        populateTexts();
    }
    
    private void populateTexts() {
    	ActionBar actionBar = getSupportActionBar();
    	actionBar.setTitle("Limited Functionality");
    	
        TextView tv;
        tv = (TextView)findViewById(R.id.txt_some_features);
        String boldiPhone = "<b>iPhone</b>";
        String boldAndroid = "<b>Android</b>";
        // Html.fromHtml turns the <b> tags into bold spans, so only the two platform names show in
        // bold.
        tv.setText(Html.fromHtml("Some features require " + boldiPhone + " and " + boldAndroid + " devices"));
        
        tv = (TextView)findViewById(R.id.txt_limited_2);
        tv.setText(Html.fromHtml("To update this person's location, you will need to manually " + "<b>" + "push the Update button" + "</b>" + " in their profile. It won't update automatically."));

        tv = (TextView)findViewById(R.id.txt_limited_1);
        // %.2f rounds to two decimals: a price of 4.99 gives "$4.99 a month" and 3 gives "$3.00 a
        // month". String.format uses the default locale, so some locales print a comma as the
        // decimal separator.
        String price = String.format("$%.2f a month", CirclesManager.getInstance(this).getActiveCircle().getPriceMonth());
        tv.setText(Html.fromHtml("You can locate this person for <b>free 5 times</b>, after which the service costs <b>" + price + "</b>."));   
    }
}
