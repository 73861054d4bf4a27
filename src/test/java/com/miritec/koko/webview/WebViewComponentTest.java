/*
 * Builds the web view component directly on the running application, sets a URL on its interactor,
 * and pushes the controller of the screen it creates onto the root activity's router. It then
 * reads the web view's last loaded URL through its shadow.
 */
package com.miritec.koko.webview;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.bluelinelabs.conductor.Controller;
import com.bluelinelabs.conductor.RouterTransaction;
import com.miritec.koko.R;
import com.miritec.koko.di.AppComponent;
import com.miritec.koko.root.RootActivity;
import com.miritec.kokocore.conductor.ControllerScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** The koko web page screen: a router hands the URL to the component, and the screen it creates shows it. */
@RunWith(RobolectricTestRunner.class)
public class WebViewComponentTest {

    @Test
    public void screenLoadsTheUrlHandedToItsComponent() {
        RootActivity root = Robolectric.buildActivity(RootActivity.class).setup().get();
        // The application object is cast to AppComponent, which the component's constructor takes.
        WebViewComponent component = new WebViewComponent((AppComponent) RuntimeEnvironment.getApplication());
        component.getInteractor().setUrl("https://docs.example/terms");

        // createScreen is cast to ControllerScreen so its Conductor controller can be pushed.
        Controller screen = ((ControllerScreen) component.createScreen()).getController();
        root.getRouter().pushController(RouterTransaction.with(screen));
        // The push's view creation and the page load run only once the main looper drains.
        ShadowLooper.idleMainLooper();

        WebView webView = screen.getView().findViewById(R.id.webview);
        assertEquals("https://docs.example/terms", shadowOf(webView).getLastLoadedUrl());
    }
}
