/*
 * Shows a full-screen layout with the action bar hidden. The close image and the close button
 * share one listener, so either control dismisses the screen the same way.
 */
package com.miritec.android.first_user_experience.block_until_invite;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.belroria.android.friendlocator.R;
import com.miritec.android.shared.base.NewBaseFragmentActivity;

public class InPersonInvitesActivity extends NewBaseFragmentActivity {

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();
    if (actionBar != null) {
      actionBar.hide();
    }

    ((ImageView) findViewById(R.id.close_image)).setOnClickListener(closeListener);

    ((Button) findViewById(R.id.close_button)).setOnClickListener(closeListener);
  }

  @Override
  public int getLayout() {
    return R.layout.activity_in_person_invites;
  }

  /**
   * Both close controls use this listener. It finishes the activity and then overrides the
   * transition, so the screen slides out to the right instead of using the default exit animation.
   */
  private View.OnClickListener closeListener = new View.OnClickListener() {
    @Override
    public void onClick(View view) {
      finish();
      overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }
  };

}
