/*
 * Robolectric tests that start WebviewActivity with a given intent and read back the URL its
 * WebView loaded last. loadedUrl runs the activity through setup and reads that URL from the
 * WebView's shadow; each test compares it for one intent.
 */
package com.miritec.android.shared.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** In-app web pages: the page named by the intent's host is loaded under the site's base URL. */
@RunWith(RobolectricTestRunner.class)
public class WebviewActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private String loadedUrl(Intent intent) {
        WebviewActivity activity = Robolectric.buildActivity(WebviewActivity.class, intent).setup().get();
        WebView webView = activity.findViewById(com.google.maps.android.R.id.webview);
        return shadowOf(webView).getLastLoadedUrl();
    }

    @Test
    public void termsPageLoadsUnderTheSiteBase() {
        // The host app-tos becomes the path under the site's base, with a trailing slash.
        Intent intent = new Intent(app, WebviewActivity.class).setData(Uri.parse("https://app-tos"));
        assertEquals("https://www.familyapp.example/app-tos/", loadedUrl(intent));
    }

    @Test
    public void withoutTheBaseTheGivenUrlIsLoaded() {
        // With the base extra set to false, the whole URL, query included, is loaded as given.
        Intent intent = new Intent(app, WebviewActivity.class).setData(Uri.parse("https://survey.example/crash?id=1"))
                .putExtra("com.miritec.android.shared.ui.WebviewActivity.EXTRA_USE_URL_BASE", false);
        assertEquals("https://survey.example/crash?id=1", loadedUrl(intent));
    }
}
