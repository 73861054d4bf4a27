/*
 * ButterKnife binding that looks up the WebView and ProgressBar by id in a source view and writes
 * them into the target's fields; unbind clears them.
 */
package com.miritec.koko.webview;

import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;

import butterknife.Unbinder;

import com.miritec.koko.R;

public class WebViewView_ViewBinding implements Unbinder {
    private WebViewView target;

    public WebViewView_ViewBinding(WebViewView target) {
        // Uses the target itself as the view tree to search.
        this(target, target);
    }

    public WebViewView_ViewBinding(WebViewView target, View source) {
        this.target = target;
        target.webView = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.webview, "field 'webView'", WebView.class);
        target.progressBar = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'progressBar'", ProgressBar.class);
    }

    @Override
    public void unbind() {
        WebViewView target = this.target;
        // A second unbind throws, because the first one sets target to null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.webView = null;
        target.progressBar = null;
    }
}
