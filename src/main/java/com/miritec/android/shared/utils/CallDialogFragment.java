/*
 * Shows a confirmation dialog for a call to an advisor and, once confirmed, dials the number. For
 * LIVE_ADVISOR, onResume rewires the positive button: with call permission a PhoneNumberTask
 * fetches the number in the background, and deliverPhoneNumber either dials at once or parks the
 * number in pendingPhoneNumber for the next onResume. Without permission, a non-cancelable
 * connecting dialog is shown instead, and closing it dismisses the fragment. Dialing a live
 * advisor also registers a call-state listener whose HangupTask posts a hangup request once the
 * call goes from off-hook back to idle.
 */
package com.miritec.android.shared.utils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import com.belroria.android.friendlocator.R;
import com.miritec.android.circle.CirclesManager;
import com.miritec.android.core.models.gson.PhoneNumberContainer;
import com.miritec.android.core.network.Life360Platform;
import com.miritec.utils360.error_handling.Preconditions;

import java.io.IOException;

import retrofit2.Response;

public class CallDialogFragment extends DialogFragment
{
    /**
     * Bundle keys. createArguments never writes phoneNumberKey, so a caller that wants to skip the
     * fetch must add it to the arguments itself.
     */
    private static String callTypeKey = "call_type";
    private static String titleIdKey = "title_id";
    private static String phoneNumberKey = "phone_number";

    private int titleId;
    private DialogType dialogType;

    private Dialog confirmDialog;
    private AlertDialog connectingDialog;

    /**
     * Set by dismissDeferred when a dismiss is requested while the fragment is not resumed.
     * onResume then dismisses, unless a pending number is dialed first.
     */
    private boolean dismissOnResume = false;

    /**
     * At most one fetch runs at a time: a task is only created when this is null or finished, and
     * deliverPhoneNumber resets it to null.
     */
    private PhoneNumberTask phoneNumberTask;
    private String pendingPhoneNumber;

    private TelephonyManager telephonyManager;
    private CallStateListener callStateListener;

    public static enum DialogType
    {
        PREMIUM_SUPPORT,
        LIVE_ADVISOR
    }

    public static CallDialogFragment newInstance( int titleId, DialogType dialogType )
    {
        Preconditions.checkNotNull( dialogType );

        if (dialogType == null)
        {
            dialogType = DialogType.LIVE_ADVISOR;
        }

        CallDialogFragment callDialog = new CallDialogFragment();
        callDialog.setArguments( createArguments( titleId, dialogType ) );
        return callDialog;
    }

    public static Bundle createArguments( int titleId, DialogType dialogType )
    {
        Bundle arguments = new Bundle();
        arguments.putInt( titleIdKey, titleId );
        arguments.putString( callTypeKey, dialogType.name() );
        return arguments;
    }

    @Override
    public void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );
        titleId = getArguments().getInt( titleIdKey );
        // valueOf round-trips the name() stored by createArguments; a missing key makes it throw.
        dialogType = DialogType.valueOf( getArguments().getString( callTypeKey ) );

        if (getArguments().containsKey( phoneNumberKey ))
        {
            pendingPhoneNumber = getArguments().getString( phoneNumberKey );
        }

        setStyle( DialogFragment.STYLE_NORMAL, com.belroria.android.friendlocator.R.style.PopupDialogTheme );
    }

    @Override
    public Dialog onCreateDialog( Bundle savedInstanceState )
    {
        AlertDialog.Builder builder = new CustomMessageDialogBuilder( getActivity() );
        // For PREMIUM_SUPPORT this listener stays in place and only shows the connecting dialog
        // when permission is missing. AlertDialog closes the confirm dialog after a builder-set
        // button is clicked.
        builder.setPositiveButton( R.string.call_now, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick( DialogInterface dialogInterface, int i )
            {
                // Without the call permission, show the connecting dialog
                if (AndroidUtils.isCallPermissionGranted( getActivity() ) == false)
                {
                    showConnectingDialog();
                }
            }
        } );
        builder.setNegativeButton( R.string.btn_cancel, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick( DialogInterface dialogInterface, int i )
            {

            }
        } );
        builder.setTitle( titleId );
        builder.setMessage( R.string.usa_only_feature_limitation );

        // Kept in a field so onResume can reach its buttons; getButton only has buttons after the
        // dialog is shown, hence the isShowing check there.
        confirmDialog = builder.create();
        return confirmDialog;
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // The pending number takes priority over a deferred dismiss, because callAdvisor dismisses
        // the fragment itself after dialing.
        if (TextUtils.isEmpty( pendingPhoneNumber ) == false)
        {
            // If premium phone number is already set, we can skip the fetch
            callAdvisor( pendingPhoneNumber );
        }
        else if (dismissOnResume)
        {
            dismiss();
        }

        // Setting a View listener on the button replaces the builder's click handling and
        // AlertDialog's auto-close, so the confirm dialog stays open while the number is fetched.
        if (confirmDialog != null && confirmDialog.isShowing() && dialogType == DialogType.LIVE_ADVISOR)
        {
            ((AlertDialog) confirmDialog).getButton( DialogInterface.BUTTON_POSITIVE ).setOnClickListener( new View.OnClickListener()
            {
                @Override
                public void onClick( View view )
                {
                    ((AlertDialog) confirmDialog).getButton( DialogInterface.BUTTON_POSITIVE ).setEnabled( false );
                    ((AlertDialog) confirmDialog).getButton( DialogInterface.BUTTON_NEGATIVE ).setEnabled( false );
                    // Both buttons were disabled first, so the user cannot tap again or cancel
                    // while a fetch or the connecting dialog is pending.
                    if (AndroidUtils.isCallPermissionGranted( getActivity() ))
                    {
                        // Permission granted -- fetch the advisor's phone number
                        if (phoneNumberTask == null || phoneNumberTask.getStatus() == AsyncTask.Status.FINISHED)
                        {
                            // The active circle id is what gets passed as the task's userId
                            // argument.
                            phoneNumberTask = new PhoneNumberTask( CirclesManager.getInstance( getActivity() ).getActiveCircleId(),
                                    getActivity() );
                            phoneNumberTask.execute( new Void[0] );
                        }
                    }
                    else
                    {
                        // No permission -- show the connecting dialog
                        showConnectingDialog();
                    }
                }
            } );
        }
    }

    private void dismissDeferred()
    {
        // Example: the connecting dialog is dismissed from onPause, where isResumed() is false, so
        // the flag is set and the fragment closes on its next onResume.
        if (isResumed())
        {
            dismiss();
        }
        else
        {
            dismissOnResume = true;
        }
    }

    private void showConnectingDialog()
    {
        connectingDialog = ConnectivityUtils.createConnectingDialog( getActivity() );
        connectingDialog.show();
        // Made non-cancelable after show, so the back key cannot close it; onPause's dismiss is
        // one way it closes, and that routes through dismissDeferred.
        connectingDialog.setCancelable( false );
        connectingDialog.setOnDismissListener( new DialogInterface.OnDismissListener()
        {
            @Override
            public void onDismiss( DialogInterface dialogInterface )
            {
                dismissDeferred();
            }
        } );
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();

        // After cancel, AsyncTask calls onCancelled instead of onPostExecute, so
        // deliverPhoneNumber does not run against a destroyed fragment; cancel(false) lets the
        // network call itself finish.
        if (phoneNumberTask != null && phoneNumberTask.getStatus() == AsyncTask.Status.RUNNING)
        {
            phoneNumberTask.cancel( false );
        }
    }

    @Override
    public void onPause()
    {
        super.onPause();
        if (connectingDialog != null && connectingDialog.isShowing())
        {
            connectingDialog.dismiss();
        }
    }

    private void callAdvisor( String premiumPhoneNumber )
    {
        // Registering the call-state listener before dialing lets it see the OFFHOOK state that
        // the dialed call produces.
        Metrics.logEvent( "advisor-callfrommap" );

        if (dialogType == DialogType.LIVE_ADVISOR)
        {
            listenForCallEnd( premiumPhoneNumber );
        }

        AppUtils.dialNumber( getActivity(), premiumPhoneNumber );
        dismiss();
    }

    private void listenForCallEnd( String premiumPhoneNumber )
    {
        // Makes registration one-time per fragment instance; stopListeningForCallEnd leaves the
        // field set, so later calls also return here.
        if (telephonyManager != null)
        {
            return;
        }
        telephonyManager = (TelephonyManager) getActivity().getSystemService( Context.TELEPHONY_SERVICE );
        callStateListener = new CallStateListener( new HangupTask( CirclesManager.getInstance( getActivity() ).getActiveCircleId(),
                getActivity() ) );
        telephonyManager.listen( callStateListener, PhoneStateListener.LISTEN_CALL_STATE );
    }

    private void stopListeningForCallEnd()
    {
        if (telephonyManager == null)
        {
            return;
        }
        telephonyManager.listen( callStateListener, PhoneStateListener.LISTEN_NONE );
    }

    private class CallStateListener extends PhoneStateListener
    {
        /**
         * An IDLE state reported before any OFFHOOK is ignored. Trace: IDLE is skipped, OFFHOOK
         * sets this true, and the next IDLE unregisters and runs the hangup.
         */
        private boolean inCall = false;
        private HangupTask hangupTask = null;

        public CallStateListener( HangupTask hangupTask )
        {
            this.hangupTask = hangupTask;
        }
        @Override
        public void onCallStateChanged( int state, String incomingNumber )
        {
            switch (state)
            {
                case TelephonyManager.CALL_STATE_IDLE:
                    // should only notify if we're leaving a call state from a call state
                    if (inCall)
                    {
                        // Unregistering before execute stops further callbacks, since an AsyncTask
                        // instance can only be executed once.
                        stopListeningForCallEnd();
                        hangupTask.execute( new Void[0] );
                        inCall = false;
                    }
                    break;
                case TelephonyManager.CALL_STATE_RINGING:
                    break;
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    inCall = true;
                    break;
            }
        }
    }

    /**
     * Static and holding only the application context, so it keeps no reference to the fragment
     * while it runs after the call ends.
     */
    private static class HangupTask extends AsyncTask
    {
        private Context appContext = null;
        private String callId = null;

        public HangupTask( String callId, Context appContext )
        {
            this.appContext = appContext.getApplicationContext();
            this.callId = callId;
        }

        protected Response hangup( Void... params )
        {
            try
            {
                // A synchronous Retrofit execute on the background thread. An IOException yields
                // null, which onHangupResult logs as a failure, and there is no retry.
                return Life360Platform.getInterface( appContext ).premiumAdvisorHangup( callId ).execute();
            }
            catch (IOException e)
            {
                L360Log.logError( "HangupTask", "Live advisor hangup failed", e );
            }
            return null;
        }

        protected void onHangupResult( Response hangupResult )
        {
            // Cancelled, absent and non-2xx results are all logged the same way; nothing is
            // reported to the user.
            if (isCancelled()
                    || hangupResult == null
                    || !hangupResult.isSuccessful())
            {
                L360Log.logError( "HangupTask", "Live advisor hangup failed" );
            }

        }
        @Override
        protected Object doInBackground( Object[] params )
        {
            // execute(new Void[0]) passes that array as the raw Object[] varargs, so this cast
            // succeeds.
            return hangup( (Void[]) params );
        }

        @Override
        protected void onPostExecute( Object o )
        {
            onHangupResult( (Response) o );
        }
    }

    /**
     * Non-static so deliverPhoneNumber can read isResumed and write pendingPhoneNumber and
     * phoneNumberTask on the fragment.
     */
    public class PhoneNumberTask extends AsyncTask
    {
        private Context appContext = null;
        private String userId = null;

        public PhoneNumberTask( String userId, Context appContext )
        {
            this.appContext = appContext.getApplicationContext();
            this.userId = userId;
        }

        protected Response<PhoneNumberContainer> fetchPhoneNumber( Void... params )
        {
            try
            {
                return Life360Platform.getInterface( appContext ).premiumAdvisorPhoneNumber( userId ).execute();
            }
            catch (IOException e)
            {
                L360Log.logError( "OnStarTask", "Could not retrieve phone number", e );
            }
            return null;
        }

        protected void deliverPhoneNumber( Response<PhoneNumberContainer> phoneNumberResult )
        {
            String premiumPhoneNumber = null;

            // A number counts as found only if the task is not cancelled, the response exists and
            // is successful, and the body is non-null; an empty string is then treated as missing.
            if (isCancelled() == false &&
                    phoneNumberResult != null &&
                    phoneNumberResult.isSuccessful())
            {
                PhoneNumberContainer result = phoneNumberResult.body();
                if (result != null)
                {
                    premiumPhoneNumber = result.phoneNumber;
                }
            }

            if (TextUtils.isEmpty( premiumPhoneNumber ))
            {
                // No phone number -- show a failure toast and dismiss ourselves
                String apiFailMessage = "Failed to get phone number for premium support: " + Life360Platform.getErrorMessage( appContext,
                        phoneNumberResult );
                Metrics.logEvent( "advisor-phonenumber-fail" );
                // Uses the application context, so the toast can still be shown when the fragment
                // is no longer resumed.
                Toast.makeText( appContext, R.string.premium_phone_support_fail, Toast.LENGTH_LONG ).show();
                // Deferred because the fetch may end while the fragment is paused.
                dismissDeferred();
            }
            else
            {
                // We have results; proceed to call or defer the call depending on resumed state
                if (CallDialogFragment.this.isResumed())
                {
                    // Example: a fetched "+15551234567" is dialed as "15551234567".
                    callAdvisor( formatNumber( premiumPhoneNumber ) );
                }
                else
                {
                    pendingPhoneNumber = premiumPhoneNumber;
                }
            }
            // Cleared on both paths so the next tap in onResume can start a new task.
            phoneNumberTask = null;
        }

        public String formatNumber( String phoneNumber )
        {
            // Null passes through; every "+" is removed, not just a leading one.
            if (phoneNumber == null)
            {
                return null;
            }

            // Strip the "+" from the number
            return phoneNumber.replace( "+", "" );
        }

        @Override
        protected Object doInBackground( Object[] params )
        {
            return fetchPhoneNumber( (Void[]) params );
        }

        @Override
        protected void onPostExecute( Object o )
        {
            deliverPhoneNumber( (Response<PhoneNumberContainer>) o );
        }
    }
}
