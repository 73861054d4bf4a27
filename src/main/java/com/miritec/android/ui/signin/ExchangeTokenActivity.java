/*
 * Shows a waiting layout. Once the base activity reports ready, it turns a sign-in link in the
 * launch intent into a token exchange run by TokenTask.
 */
package com.miritec.android.ui.signin;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.miritec.android.utils.Analytics;
import com.miritec.BaseActivity;
import com.belroria.android.friendlocator.R;
import com.miritec.TokenTask;

public class ExchangeTokenActivity extends BaseActivity {

  protected final String tag = "ExchangeTokenActivity";
  final Object lock = new Object();

  private TokenTask tokenTask;

  volatile boolean active = false;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.setupLayout(savedInstanceState, R.layout.exchange_token_view);
    Analytics.trackEvent("exchange-token");

  }


  @Override
  public void onReady() {
    super.onReady();
    Uri uri = this.getIntent().getData();
    if (uri != null && !TextUtils.isEmpty(uri.getPath())
        && uri.getHost() != null) {
      // A task starts only for links whose host is "login" or whose path contains "merge/android".
      // The whole path is passed as the code, so a path of "/abc" is sent as "/abc", including the
      // slash.
      if (uri.getHost().equals("login") || uri.getPath().contains("merge/android")) {

        String code = uri.getPath();
        tokenTask = new TokenTask(this, null);
        this.runTask(tokenTask);
        tokenTask.execute(code);

        // Clearing the data stops a later onReady call from starting a second exchange for the
        // same link.
        getIntent().setData(null);
      }
    }
  }


}
