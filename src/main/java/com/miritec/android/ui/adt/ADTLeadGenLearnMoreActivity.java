/*
 * Shows the ADT Pulse learn-more screen of the lead generation flow and sends the user to a thanks
 * screen once a call has been started. The main button's label depends on a feature value.
 * startedCall is set when the dialer opens and kept across recreation, so returning to this screen
 * through onResume or onCreate leads to ADTLeadgenThanksActivity.
 */
package com.miritec.android.ui.adt;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.widget.Button;
import android.widget.TextView;

import com.belroria.android.friendlocator.R;
import com.miritec.android.models.gson.Features;
import com.miritec.android.shared.base.NewBaseFragmentActivity;
import com.miritec.android.utils.Analytics;

public class ADTLeadGenLearnMoreActivity extends NewBaseFragmentActivity {

    boolean callNowMode;
    private boolean startedCall;
    private BroadcastReceiver closeFlowReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Coming back after a started call goes straight to the thanks screen
        if (savedInstanceState != null && savedInstanceState.containsKey("EXTRA_STARTED_CALL")) {
            startedCall = savedInstanceState.getBoolean("EXTRA_STARTED_CALL");
            if (startedCall) {
                goToThanks();
                // Returning here skips registering the receiver, which leaves closeFlowReceiver
                // null, so onDestroy does not try to unregister it.
                return;
            }
        }

        Analytics.trackEvent("adt-leadgen-more_screen-view");

        final Features features = Features.getInstance(this);
        // A feature value of 1 selects the save-now label; any other value selects call-now.
        callNowMode = features.get("adt_leadgen_type") != 1;
        Button callButton = (Button) findViewById(R.id.i_want_adt_pulse_btn);
        if (callNowMode) {
            callButton.setText(R.string.call_now_to_save);
        } else {
            callButton.setText(R.string.save_now);
        }

        callButton.setOnClickListener(new CallNowClickListener(this));
        findViewById(R.id.already_pulse_user_btn).setOnClickListener(new AlreadyUserClickListener(this));
        TextView finePrint = (TextView) findViewById(R.id.fine_print);
        String terms = getResources().getString(R.string.adt_pulse_fine_print);
        // The fine print is HTML, and the link movement method makes its links tappable.
        finePrint.setText(new SpannableStringBuilder(Html.fromHtml(terms)));
        finePrint.setMovementMethod(LinkMovementMethod.getInstance());

        this.closeFlowReceiver = new CloseFlowReceiver(this);
        IntentFilter filter = new IntentFilter();
        // The action name is prefixed with the package name; broadcasts with it go to
        // CloseFlowReceiver until onDestroy unregisters it.
        filter.addAction(getPackageName() + ".CustomIntent.ACTION_ADT_CLOSE_LEADGEN_FLOW");
        registerReceiver(closeFlowReceiver, filter);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (closeFlowReceiver != null)
            unregisterReceiver(closeFlowReceiver);
    }

    protected void callAdt() {
        Analytics.trackEvent("adt-leadgen-call_screen-call_adt-tapped");
        // ACTION_DIAL only opens the dialer with the number filled in. The flag set after it makes
        // onResume open the thanks screen when the user comes back to this screen.
        Intent callIntent = new Intent(Intent.ACTION_DIAL).setData(Uri.parse("tel://"
                + getString(R.string.ADT_phone_number)));
        startActivity(callIntent);
        startedCall = true;
    }

    @Override
    public int getLayout() {
        return R.layout.adt_leadgen_learnmore;
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putBoolean("EXTRA_STARTED_CALL", startedCall);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (startedCall) {
            goToThanks();
        }
    }

    private void goToThanks() {
        startActivity(new Intent(this, ADTLeadgenThanksActivity.class));
        finish();
    }
}
