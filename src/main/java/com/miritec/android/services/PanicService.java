/*
 * Runs a panic request off the main thread: createPanicIntent builds an intent carrying the circle
 * id, and onHandleIntent passes that id to AppStateManager.sendPanic only when the action ends
 * with the panic suffix, ignoring null intents and other actions.
 */
package com.miritec.android.services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.miritec.android.managers.AppStateManager;

public class PanicService extends IntentService
{

  public PanicService()
  {
    // Names the IntentService worker thread.
    super("PanicService");
  }

  public static Intent createPanicIntent(final Context context, final String currentCircleId)
  {
    final Intent intent = new Intent(context, PanicService.class);
    intent.setAction(context.getPackageName() + ".CustomIntent.ACTION_PANIC");
    intent.putExtra(".CustomIntent.EXTRA_CIRCLE_ID", currentCircleId);
    return intent;
  }

  @Override
  public void onHandleIntent(final Intent intent)
  {
    if (intent != null)
    {
      final String action = intent.getAction();
      if (!TextUtils.isEmpty(action) && action.endsWith(".CustomIntent.ACTION_PANIC"))
      {
        AppStateManager.sendPanic(this, intent.getStringExtra(".CustomIntent.EXTRA_CIRCLE_ID"));
      }
    }
  }

}
