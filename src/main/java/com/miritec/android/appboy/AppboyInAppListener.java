/*
 * Lets the SDK show an in-app message right away only while the hosting activity is a
 * NewBaseFragmentActivity that reports it should show one. Otherwise the message is deferred with
 * DISPLAY_LATER. The other callbacks return false or do nothing.
 */
package com.miritec.android.appboy;

import android.app.Activity;

import com.appboy.models.IInAppMessage;
import com.appboy.models.MessageButton;
import com.appboy.ui.inappmessage.InAppMessageCloser;
import com.appboy.ui.inappmessage.InAppMessageOperation;
import com.appboy.ui.inappmessage.listeners.IInAppMessageManagerListener;
import com.miritec.android.shared.base.NewBaseFragmentActivity;

public class AppboyInAppListener implements IInAppMessageManagerListener
{

    /**
     * Kept for the listener's lifetime and checked again at every display decision.
     */
    private Activity activity;

    public AppboyInAppListener(Activity activity)
    {
        this.activity = activity;
    }

    @Override
    public boolean onInAppMessageReceived(IInAppMessage inAppMessage)
    {
        String log = "Received, message = " + inAppMessage.a(); //NonNLS
        return false;
    }

    @Override
    public InAppMessageOperation beforeInAppMessageDisplayed(IInAppMessage inAppMessage)
    {
        // The answer can differ between messages, because shouldShowInAppMessage is asked each
        // time.
        if (activity instanceof NewBaseFragmentActivity)
        {
            boolean shouldShowInAppMessage = ((NewBaseFragmentActivity) activity).shouldShowInAppMessage();
            if (shouldShowInAppMessage)
            {
                return InAppMessageOperation.DISPLAY_NOW;
            }
            else
            {
                return InAppMessageOperation.DISPLAY_LATER;
            }
        }
        // An activity of any other type never shows a message immediately.
        return InAppMessageOperation.DISPLAY_LATER;
    }

    @Override
    public boolean onInAppMessageButtonClicked(MessageButton inAppMessageButton, InAppMessageCloser inAppMessageCloser)
    {
        return false;
    }


    @Override
    public boolean onInAppMessageClicked(IInAppMessage inAppMessage, InAppMessageCloser inAppMessageCloser)
    {
        return false;
    }

    @Override
    public void onInAppMessageDismissed(IInAppMessage inAppMessage)
    {

    }
}
