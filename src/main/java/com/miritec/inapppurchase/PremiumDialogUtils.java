/*
 * Static factories for the alert dialogs used in premium purchase flows. Each method builds a
 * dialog without showing it, so callers must call show(). Six of the seven dialogs have a single
 * button whose empty listener just lets the default dismissal close them.
 * getPurchaseValidationFailedDialog adds a support button that calls startSupport, which opens the
 * support web page in a viewer activity.
 */
package com.miritec.inapppurchase;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

public class PremiumDialogUtils
{
    /**
     * Message only, with no title, for a purchase attempt that got no response.
     */
    public static AlertDialog getIapNullResponseDialog(final Activity activity)
    {
        return new AlertDialog.Builder(activity)
                .setMessage(R.string.error_iap_response_null)
                .setPositiveButton(R.string.okay, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                    }
                }).create();
    }

    /**
     * planType and purchaseUser fill the message's format arguments in that order, and the title
     * embeds the premium_driver_protect name.
     */
    public static AlertDialog getOriginalPurchaserDialog(Activity activity, final String planType, final String purchaseUser)
    {
        return new AlertDialog.Builder(activity)
                .setTitle(activity.getString(R.string.upgrade_original_purchaser_title_new, activity.getString(R.string.premium_driver_protect)))
                .setMessage(activity.getString(R.string.upgrade_original_purchaser_message, planType, purchaseUser))
                .setPositiveButton(R.string.ok_caps, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                    }
                }).create();
    }

    /**
     * Uses the same title as the original-purchaser dialog, with a message specific to that store
     * and no format arguments.
     */
    public static AlertDialog getApplePurchaserDialog(Activity activity)
    {
        return new AlertDialog.Builder(activity)
                .setTitle(activity.getString(R.string.upgrade_original_purchaser_title_new, activity.getString(R.string.premium_driver_protect)))
                .setMessage(R.string.upgrade_apple_message)
                .setPositiveButton(R.string.ok_caps, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                    }
                }).create();
    }

    public static AlertDialog getUpgradeNotSupportedDialog(Activity activity)
    {
        return new AlertDialog.Builder(activity)
                .setTitle(R.string.upgrade_not_supported_title)
                .setMessage(R.string.upgrade_not_supported_message)
                .setPositiveButton(R.string.ok_caps, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                    }
                }).create();
    }

    /**
     * Same title as the other purchaser dialogs; only the message resource differs.
     */
    public static AlertDialog getGooglePurchaserDialog(Activity activity)
    {
        return new AlertDialog.Builder(activity)
                .setTitle(activity.getString(R.string.upgrade_original_purchaser_title_new, activity.getString(R.string.premium_driver_protect)))
                .setMessage(R.string.upgrade_google_message)
                .setPositiveButton(R.string.ok_caps, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                    }
                }).create();
    }

    /**
     * Single OK button with no title, for a failed verification.
     */
    public static AlertDialog getVerificationFailureDialog(Activity activity)
    {
        return new AlertDialog.Builder(activity)
                .setMessage(R.string.verification_failed)
                .setPositiveButton(R.string.ok_caps, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                    }
                })
                .create();
    }

    /**
     * A true isSuccessfullyVerified shows the already-purchased text, and false shows the
     * processing-issue text; both offer support or not now.
     */
    public static AlertDialog getPurchaseValidationFailedDialog(final Activity activity, final boolean isSuccessfullyVerified)
    {
        return new AlertDialog.Builder(activity).setMessage(
                isSuccessfullyVerified ? R.string.error_already_purchased : R.string.issue_processing_subscription)
                .setPositiveButton(R.string.contact_support, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        // Runs from the button click, so the captured activity must still be valid
                        // when it is tapped.
                        startSupport(activity);
                    }
                }).setNegativeButton(R.string.not_now, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                    }
                }).create();
    }

    /**
     * Opens the support page through an ACTION_VIEW intent; startActivity throws
     * ActivityNotFoundException if no app can view it.
     */
    public static void startSupport(Activity activity)
    {
        String location = "http://support.example";
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(location));
        activity.startActivity(intent);
        // Zero resources for both arguments turn off the transition animation.
        activity.overridePendingTransition(0, 0);
    }
}
