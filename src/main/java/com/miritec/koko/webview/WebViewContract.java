/*
 * MVP view contract that adds one operation: showing the given URL.
 */
package com.miritec.koko.webview;

import com.miritec.kokocore.mvp.MvpView;

public interface WebViewContract extends MvpView {

    void loadUrl(String url);
}
