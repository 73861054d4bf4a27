/*
 * Success screen after a driver protection purchase. start puts the plan type into the launch
 * intent. onCreate binds the title, hides the action bar, fills in the title text and logs
 * purchase analytics. It then switches driver behaviour analysis on. The action button opens the
 * PremiumPostPurchaseActivity tour and closes this screen.
 */
package com.miritec.android.premium.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.appsflyer.AppsFlyerLib;
import com.facebook.appevents.AppEventsLogger;
import com.belroria.android.friendlocator.R;
import com.miritec.android.driver_behavior.DriverBehaviorService;
import com.miritec.android.premium.CheckoutPremium;
import com.miritec.android.shared.base.NewBaseFragmentActivity;
import com.miritec.android.shared.utils.AppVariantUtils;
import com.miritec.android.shared.utils.Metrics;

public class PremiumPostPurchaseLandingActivity extends NewBaseFragmentActivity {

    @BindView(R.id.title_text)
    TextView title;

    /**
     * The plan type is read back in onCreate under the same key to pick the AppsFlyer event.
     */
    public static void start(Context context, CheckoutPremium.PlanType planType) {
        Intent intent = getIntent(context);
        intent.putExtra("extra_plan_type", planType);
        context.startActivity(intent);
    }

    public static Intent getIntent(final Context context) {
        Intent intent = new Intent(context, PremiumPostPurchaseLandingActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ButterKnife.bind(this);

        androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }

        // The product name string is passed as the format argument of the title string.
        title.setText(getString(R.string.premium_fue_landing_title_new, getString(R.string.life360_driver_protect)));

        Metrics.logEvent("driver-inapp-success");
        // Only MONTH and YEAR send an AppsFlyer trial event. A missing extra yields null, so
        // neither fires.
        CheckoutPremium.PlanType planType = (CheckoutPremium.PlanType) getIntent().getSerializableExtra("extra_plan_type");
        if (planType == CheckoutPremium.PlanType.MONTH) {
            AppsFlyerLib.getInstance().trackEvent(getApplicationContext(), "start-dp-monthly-trial", null);
        } else if (planType == CheckoutPremium.PlanType.YEAR) {
            AppsFlyerLib.getInstance().trackEvent(getApplicationContext(), "start-dp-annual-trial", null);
        }

        // The Facebook trial event is sent only in the main app variant.
        if(AppVariantUtils.isMainApp()) {
            AppEventsLogger logger = AppEventsLogger.newLogger(this);
            logger.logEvent("start-dp-trial");
        }

        // Runs on every onCreate of this screen, so analysis is switched on each time the success
        // screen appears.
        DriverBehaviorService.sendAnalysisToggled(this, true);
    }

    /**
     * finish runs after starting the tour, so going back from the tour skips this screen.
     */
    @OnClick(R.id.action_button)
    void onExplore() {
        Metrics.logEvent("premium-fue-driver-splash-click");
        PremiumPostPurchaseActivity.start(this);
        finish();
    }

    @Override
    public int getLayout() {
        return R.layout.premium_fue_landing;
    }
}
