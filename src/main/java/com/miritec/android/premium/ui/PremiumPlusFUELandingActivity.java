/*
 * Success screen after a Plus purchase. start puts the plan type into the launch intent. onCreate
 * binds the views, hides the action bar and picks the message text from a feature flag. It also
 * records purchase analytics, with the plan type choosing which AppsFlyer trial event is sent. The
 * explore button opens PremiumPlusFUEActivity and closes this screen.
 */
package com.miritec.android.premium.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.appsflyer.AppsFlyerLib;
import com.facebook.appevents.AppEventsLogger;
import com.belroria.android.friendlocator.R;
import com.miritec.android.core.models.gson.Features;
import com.miritec.android.premium.CheckoutPremium;
import com.miritec.android.shared.base.NewBaseFragmentActivity;
import com.miritec.android.shared.utils.AppVariantUtils;
import com.miritec.android.shared.utils.Metrics;

public class PremiumPlusFUELandingActivity extends NewBaseFragmentActivity {

    @BindView(R.id.btn_explore)
    TextView btnExplore;

    @BindView(R.id.message_body)
    TextView messageBody;

    /**
     * The plan type travels as a serializable extra and is read back in onCreate; the key must
     * match.
     */
    public static void start(Context context, CheckoutPremium.PlanType planType) {
        Intent intent = getIntent(context);
        intent.putExtra("extra_plan_type", planType);
        context.startActivity(intent);
    }

    public static Intent getIntent(final Context context) {
        Intent intent = new Intent(context, PremiumPlusFUELandingActivity.class);
        // NEW_TASK allows callers to launch this screen from a non-activity context.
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

        btnExplore.setVisibility(View.VISIBLE);

        // When skuCrime is enabled for the active circle, the standard message is shown; otherwise
        // the international wording is used.
        if (Features.isEnabledForActiveCircle(this, "skuCrime")) {
            messageBody.setText(R.string.plus_fue_landing_msg);
        } else {
            messageBody.setText(R.string.plus_fue_landing_msg_intl);
        }


        Metrics.logEvent("plus-inapp-success");
        // Only MONTH and YEAR map to an AppsFlyer event. If the extra is missing, the value is
        // null and neither branch fires, though the success metric above is still logged.
        CheckoutPremium.PlanType planType = (CheckoutPremium.PlanType) getIntent().getSerializableExtra("extra_plan_type");
        if (planType == CheckoutPremium.PlanType.MONTH) {
            AppsFlyerLib.getInstance().trackEvent(getApplicationContext(), "start-plus-monthly-trial", null);
        } else if (planType == CheckoutPremium.PlanType.YEAR) {
            AppsFlyerLib.getInstance().trackEvent(getApplicationContext(), "start-plus-annual-trial", null);
        }

        // The Facebook trial event is logged only for the main app variant.
        if(AppVariantUtils.isMainApp()) {
            AppEventsLogger logger = AppEventsLogger.newLogger(this);
            logger.logEvent("start-plus-trial");
        }
    }

    /**
     * finish runs after starting the next screen, so going back from it does not return to this
     * landing page.
     */
    @OnClick(R.id.btn_explore)
    void onExplore() {
        Metrics.logEvent("premium-fue-plus-splash-click");
        PremiumPlusFUEActivity.start(this);
        finish();
    }

    @Override
    public int getLayout() {
        return R.layout.premium_plus_fue;
    }
}
