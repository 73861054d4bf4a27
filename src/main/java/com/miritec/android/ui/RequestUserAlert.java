/*
 * Runs a screen about one circle member: createIntent packs a Circle and a FamilyMember into
 * extras, onCreate reads them back, and onStart starts the logo animation, wires the close button
 * and posts a FinishRunnable 5000 ms later. RequestUserTask passes both ids to
 * UserRequestApi.requestUser on a worker thread, then on the UI thread either fades the header out
 * or shows the error and finishes. onStop stops the animation onStart began.
 */
package com.miritec.android.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.Toast;

import com.belroria.android.friendlocator.R;
import com.miritec.android.communication.http.requests.UserRequestApi;
import com.miritec.android.models.gson.Circle;
import com.miritec.android.models.gson.FamilyMember;
import com.miritec.android.utils.ActivityTracker;
import com.miritec.android.utils.Analytics;
import com.miritec.android.shared.utils.ApiException;

public class RequestUserAlert extends Activity {
	/**
	 * Set from the intent extras in onCreate and left null when there are none; RequestUserTask
	 * reads both ids from them.
	 */
	Circle circle;
	FamilyMember member;
	
	public static Intent createIntent(Context context, Circle circle, FamilyMember member) {
		Intent i = new Intent(context, RequestUserAlert.class);
		i.putExtra("com.miritec.ui.CIRCLE", circle);
		i.putExtra("com.miritec.ui.FAMILY_MEMBER", member);
		return i;
	}
	
	@Override
	public void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		
		setContentView(R.layout.request_user_alert);
		
		Bundle extras = getIntent().getExtras();
		if(extras != null) {
			circle = (Circle)extras.get("com.miritec.ui.CIRCLE");
			member = (FamilyMember)extras.get("com.miritec.ui.FAMILY_MEMBER");
		}
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		ActivityTracker.onActivityStarted();
		
		ImageView animatedLogo = (ImageView)findViewById(R.id.animatedLogo);
		animatedLogo.setBackgroundResource(R.drawable.logo_on_trans);
		AnimationDrawable animLogo = (AnimationDrawable)animatedLogo.getBackground();
		
		// Starting the AnimationDrawable is posted to the view, because starting it before the
		// view is attached to a window can have no effect.
		animatedLogo.post(new StartAnimationRunnable(this, animLogo));
		
		findViewById(R.id.btn_close).setOnClickListener(new CloseClickListener(this));
		
		animatedLogo.postDelayed(new FinishRunnable(this), 5000);
		
		Analytics.logEvent("avatar-bar-request", new Object[0]);
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		ActivityTracker.onActivityStopped();
		
		ImageView animatedLogo = (ImageView)findViewById(R.id.animatedLogo);
		
		Drawable animLogo = animatedLogo.getBackground();
		if(animLogo instanceof AnimationDrawable) {
			((AnimationDrawable)animatedLogo.getBackground()).stop();
		}
	}

	/**
	 * doInBackground runs sendRequest off the UI thread and onPostExecute hands its value to
	 * showResult on the UI thread, so a null result means the request succeeded.
	 */
	class RequestUserTask extends AsyncTask<Void, Void, Exception> {
		protected Exception sendRequest(Void... unused) {
			Exception exResult = null;
			try {
				// Only ApiException becomes a result; any other exception thrown here is not
				// caught.
				UserRequestApi.requestUser(RequestUserAlert.this, circle.getId(), member.getId());
			} catch (ApiException e) {
				exResult = e;
			}
			
			return exResult;
		}
		
		protected void showResult(Exception ex) {
			if(ex == null) {
				Animation fadeOut = AnimationUtils.loadAnimation(RequestUserAlert.this, R.anim.fade_left_out);
				fadeOut.setAnimationListener(new FadeOutListener(this));
				
				View txtContent = findViewById(R.id.txt_header);
				txtContent.startAnimation(fadeOut);
				txtContent.postInvalidate();
			} else {
				// On failure the exception's localized message is shown as a long toast before the
				// screen closes.
				Toast.makeText(RequestUserAlert.this, ex.getLocalizedMessage(), Toast.LENGTH_LONG).show();
				finish();
			}
		}
		
		@Override
		protected Exception doInBackground(Void... params) {
			return sendRequest(params);
		}
		
		@Override
		protected void onPostExecute(Exception result) {
			showResult(result);
		}
	}
}
