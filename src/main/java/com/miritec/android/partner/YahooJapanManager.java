/*
 * Connects a partner sign-in SDK with the app. getUserInfo combines the SDK's current account with
 * an ID token and nonce key that saveIdToken and saveNonceKey keep in default SharedPreferences,
 * and returns a parcelable UserInfoFromPartner or null. updateUserOnPartner and sendUserFlag store
 * a local account-created flag and report the same flag to the partner's HTTP API.
 * clearPartnerData removes the three preference keys and the SDK's tokens. Caught failures are
 * reported through the silent exception reporter rather than rethrown.
 */
package com.miritec.android.partner;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Parcel;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.belroria.android.friendlocator.R;
import com.miritec.utils360.error_handling.Life360SilentException;
import com.miritec.android.utils.Logger;

import partnersdk.core.auth.client.model.user.PartnerAccount;
import partnersdk.core.auth.client.session.PartnerSdkManager;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Locale;

public class YahooJapanManager
{

    /**
     * Carries partner account data between components as a Parcelable.
     */
    public static class UserInfoFromPartner implements Parcelable
    {
        public String email;
        public String displayName;
        public String alternateName;
        public int partnerCode;
        public String userId;
        public String idToken;
        public String nonceKey;
        public String partnerId;
        public String extraInfo;

        public static final Creator<UserInfoFromPartner> CREATOR = new UserInfoFromPartnerCreator();

        @Override
        public int describeContents()
        {
            return 0;
        }

        @Override
        public void writeToParcel( Parcel dest, int flags )
        {
            dest.writeString( this.email );
            dest.writeString( this.displayName );
            dest.writeString( this.alternateName );
            dest.writeString( this.extraInfo );
            dest.writeInt( this.partnerCode );
            dest.writeString( this.userId );
            dest.writeString( this.idToken );
            dest.writeString( this.nonceKey );
            dest.writeString( this.partnerId );
        }

        @Override
        public String toString()
        {
            return "Email " + email + " userId " + userId + " noncekey " + nonceKey + " partnerId " + partnerId + " id Token "+idToken;
        }
    }

    /**
     * Treats null, "" and the literal text "null" in any letter case as missing; for example,
     * "NULL" counts as empty.
     */
    private static boolean isEmptyOrNull( String str )
    {
        return TextUtils.isEmpty( str ) || "null".equalsIgnoreCase( str );
    }

    /**
     * Tries the account name, then the first fallback, then the second, and returns the second as
     * is even if it is also empty or "null". Example: name "null" and first fallback "" give the
     * second fallback.
     */
    public static String resolveName( PartnerAccount partnerAccount )
    {
        String name = partnerAccount.getName();
        if ( isEmptyOrNull( name ) )
        {
            name = partnerAccount.getFirstFallbackName();
            if ( isEmptyOrNull( name ) )
            {
                name = partnerAccount.getSecondFallbackName();
            }
        }
        return name;
    }

    /**
     * Applies the same three-step fallback as resolveName, but to the alternate name fields.
     */
    public static String resolveAlternateName( PartnerAccount partnerAccount )
    {
        String name = partnerAccount.getAlternateName();
        if ( isEmptyOrNull( name ) )
        {
            name = partnerAccount.getFirstFallbackAlternateName();
            if ( isEmptyOrNull( name ) )
            {
                name = partnerAccount.getSecondFallbackAlternateName();
            }
        }
        return name;
    }

    /**
     * Reads the partner account's user info from the partner SDK.
     */
    public static UserInfoFromPartner getUserInfo( Activity activity )
    {
        PartnerSdkManager partnerSdkManager = PartnerSdkManager.getInstance();
        UserInfoFromPartner info = null;
        try
        {
            // The SDK is initialised with the activity on every call, before the account is read.
            partnerSdkManager.init( activity );
            PartnerAccount partnerAccount = partnerSdkManager.getAccount();
            if ( partnerAccount != null )
            {
                String userEmail = partnerAccount.getEmail();
                // There is no result when the account is missing or its email is empty, so
                // updateUserOnPartner treats both cases as having no partner user.
                if ( !TextUtils.isEmpty( userEmail ) )
                {
                    info = new UserInfoFromPartner();
                    info.email = userEmail;
                    info.alternateName = resolveAlternateName( partnerAccount );
                    info.displayName = resolveName( partnerAccount );
                    info.partnerCode = 81;
                    info.userId = partnerAccount.getUserId();


                    SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences( activity );
                    // Token and nonce come from values stored by saveIdToken and saveNonceKey;
                    // each is null if it was never saved or was removed by clearPartnerData.
                    info.idToken = sp.getString( "PREF_YAHOO_JAPAN_ID_TOKEN", null );
                    info.nonceKey = sp.getString( "PREF_YAHOO_JAPAN_NONCE_KEY", null );

                    info.partnerId = "5";
                    Logger.debug( "YahooJapanManager", "userId " + info.userId + " partnerId " + info.partnerId );
                }
            }
        }
        catch ( Exception x )
        {
            // After reporting, the method returns whatever info holds: null if the failure came
            // before construction, otherwise a partly filled object.
            Life360SilentException.report( x );
        }
        return info;
    }

    public static void saveIdToken( Activity activity, String idToken )
    {
        // apply writes to disk in the background, but getUserInfo sees the new value in memory at
        // once.
        PreferenceManager.getDefaultSharedPreferences( activity ).edit().putString( "PREF_YAHOO_JAPAN_ID_TOKEN", idToken ).apply();
    }

    public static void saveNonceKey( Activity activity, String nonceKey )
    {
        PreferenceManager.getDefaultSharedPreferences( activity ).edit().putString( "PREF_YAHOO_JAPAN_NONCE_KEY", nonceKey ).apply();
    }

    /**
     * The local keys are removed first and outside the try, so they are cleared even if the SDK
     * calls below fail.
     */
    public static void clearPartnerData( Context ctx )
    {
        // remove any of our data we might of saved
        PreferenceManager.getDefaultSharedPreferences( ctx )
                .edit()
                .remove( "PREF_YAHOO_JAPAN_ID_TOKEN" )
                .remove( "PREF_YAHOO_JAPAN_NONCE_KEY" )
                .remove( "PREF_ACCOUNT_CREATED_WITH_YJ_ID" )
                .apply();

        // remove any of their data
        PartnerSdkManager partnerSdkManager = PartnerSdkManager.getInstance();
        try
        {
            // The four clear calls share one try, so an exception in one skips all the calls after
            // it.
            partnerSdkManager.clearAccessToken();
            partnerSdkManager.clearIdToken();
            partnerSdkManager.clearRefreshToken();
            partnerSdkManager.clearUserInfo();
        }
        catch ( Exception x )
        {
            Life360SilentException.report( x );
        }
    }

    /**
     * Returns false until saveAccountCreatedFlag stores a value, and again after clearPartnerData
     * removes the key.
     */
    public static boolean isAccountCreatedWithYahoo( Context ctx )
    {
        return PreferenceManager.getDefaultSharedPreferences( ctx ).getBoolean( "PREF_ACCOUNT_CREATED_WITH_YJ_ID", false );
    }

    /**
     * Does nothing when getUserInfo yields null; otherwise sendUserFlag stores and sends the flag
     * on the calling thread, which blocks on the network.
     */
    public static void updateUserOnPartner( Activity activity, boolean isOnLife360 )
    {
        UserInfoFromPartner userInfo = getUserInfo( activity );
        if ( userInfo != null )
        {
            sendUserFlag( activity, userInfo, isOnLife360 );
        }
    }

    public static void saveAccountCreatedFlag( Context ctx, boolean isThisAccountCreatedWithYahooId )
    {
        PreferenceManager.getDefaultSharedPreferences( ctx ).edit().putBoolean( "PREF_ACCOUNT_CREATED_WITH_YJ_ID", isThisAccountCreatedWithYahooId ).apply();
    }

    public static void sendUserFlag( Context ctx, UserInfoFromPartner userInfo, boolean isOnLife360 )
    {
        // A null context makes the whole method a no-op.
        if ( ctx != null )
        {
            // The flag is stored before any network work, so the local value changes even if the
            // request later fails.
            saveAccountCreatedFlag( ctx, isOnLife360 );
            String query;
            try
            {
                // The flag is concatenated into the format string, then the client id and user id
                // are URL-encoded and filled in; with the flag true, the query reads appid=<client
                // id>&guid=<user id>&user_flag=1.
                query = String.format( Locale.US, "appid=%s&guid=%s&user_flag=" + (isOnLife360 ? "1" : "0"),
                        URLEncoder.encode( ctx.getString( R.string.yahoo_japan_client_id ), "UTF-8" ),
                        URLEncoder.encode( userInfo.userId, "UTF-8" ) );
            }
            catch ( UnsupportedEncodingException e )
            {
                // An encoding failure abandons the request, but the local flag saved above stays.
                Life360SilentException.report( e );
                return;
            }

            HttpURLConnection connection = null;
            try
            {
                URL url = new URL( "https://partner-api.example/external/v1/app/setUserFlag?" + query );
                // openConnection sends nothing; the GET goes out only when getResponseCode is
                // called in the log statement below, so that call must stay.
                connection = ( HttpURLConnection ) url.openConnection();
                // Only the response code and message are read and logged
                Logger.debug("YahooJapanManager", "updateUserOnPartnerSystem " + isOnLife360  +" response "+ connection.getResponseCode() + " message "+ connection.getResponseMessage() );
            }
            catch ( MalformedURLException e )
            {
                Life360SilentException.report( e );
                Logger.error( "YahooJapanManager",e.getLocalizedMessage(), e );
            }
            catch ( IOException e )
            {
                Life360SilentException.report( e );
                Logger.error( "YahooJapanManager",e.getLocalizedMessage(), e );
            }
            finally
            {
                // connection is still null if building the URL failed, hence this check before
                // disconnect.
                if (connection!=null)
                {
                    connection.disconnect();
                }
            }

        }
    }
}
