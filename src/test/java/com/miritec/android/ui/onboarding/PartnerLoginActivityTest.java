/*
 * Walks partner sign-in from start to finish under Robolectric. PartnerLoginActivity fetches a
 * login state from a BackendStandIn server and opens WebviewActivity on the partner's login URL,
 * whose query must carry the state and nonce the server issued. The web view's client is then fed
 * the redirect to the app's callback scheme, which must start PartnerLoginActivity again; that
 * second instance finishes with RESULT_CANCELED. The server exists only inside the
 * try-with-resources block, and runUntil polls without asserting, leaving every check to the test.
 */
package com.miritec.android.ui.onboarding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;

import com.belroria.android.friendlocator.R;
import com.miritec.android.settings.data.SettingsProvider;
import com.miritec.android.shared.AppConfig;
import com.miritec.android.ui.WebviewActivity;
import com.miritec.backend.BackendStandIn;
import com.miritec.backend.ListsRoutes;

import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Partner sign-in: the login state from the backend, the partner's web login, and its redirect back. */
@RunWith(RobolectricTestRunner.class)
public class PartnerLoginActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Checks before each of up to 400 rounds of looper idling plus a 25 ms sleep, about 10 seconds
     * of sleeping in all, and returns quietly on timeout.
     */
    private static void runUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
    }

    @Test
    public void loginStateFromTheBackendOpensThePartnerLoginAndItsRedirectComesBack() throws Exception {
        try (BackendStandIn server = BackendStandIn.start()) {
            AppConfig.flagOne = true;
            SettingsProvider.setStrings(app, "pref_key_debug_api_url", server.baseUrl());

            PartnerLoginActivity login = Robolectric.buildActivity(PartnerLoginActivity.class).setup().get();
            // The first instance is expected to finish once it has started the web login.
            runUntil(login::isFinishing);

            Intent web = shadowOf(login).getNextStartedActivity();
            assertEquals(WebviewActivity.class.getName(), web.getComponent().getClassName());
            // The login record the server issued: its first element is compared as it stands, and
            // the second and third must match the state and nonce query parameters.
            String[] issued = ListsRoutes.of(server.state()).partnerLogins.values().iterator().next();
            assertEquals("5", issued[0]);
            Uri request = web.getData();
            assertEquals(issued[1], request.getQueryParameter("state"));
            assertEquals(issued[2], request.getQueryParameter("nonce"));
            // The redirect URI must be the app's callback scheme, which the web view intercepts
            // below.
            assertEquals("friendlocator-yj://callback", request.getQueryParameter("redirect_uri"));

            // the partner's page redirects to the app's scheme: the web view hands it to the login screen
            WebviewActivity webview = Robolectric.buildActivity(WebviewActivity.class, web).setup().get();
            WebView view = webview.findViewById(R.id.webview);
            // Calls the client's shouldOverrideUrlLoading with a callback URL that carries a code
            // and the same state, as the partner page's redirect would.
            shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view,
                    "friendlocator-yj://callback?code=c1&state=" + issued[1]);
            Intent back = shadowOf(webview).getNextStartedActivity();
            // The intent is resolved through the package manager, so the check passes whether the
            // intent is explicit or implicit, as long as it lands on PartnerLoginActivity.
            assertEquals(PartnerLoginActivity.class.getName(),
                    app.getPackageManager().resolveActivity(back, 0).activityInfo.name);

            // the partner's token service is not rebuilt here: the exchange fails and the screen closes with no user
            PartnerLoginActivity result = Robolectric.buildActivity(PartnerLoginActivity.class, back).setup().get();
            // runUntil does not assert, so finishing is checked explicitly on the next line.
            runUntil(result::isFinishing);
            assertTrue(result.isFinishing());
            assertEquals(Activity.RESULT_CANCELED, shadowOf(result).getResultCode());
        }
    }
}
