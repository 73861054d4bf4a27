/*
 * Gathers MQTT helpers that draw on app state. They check whether the signed-in user's feature
 * levels allow real-time location and build default connect bundles and options from the device
 * id, user manager and stored access token. They also create clients and parse location topics of
 * the form "c/<circle>/loc/<member>". A member parsed from a payload gets a missing id or circle
 * id filled in from its topic.
 */
package com.miritec.android.mqtt;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.miritec.android.circle.CirclesManager;
import com.miritec.android.core.UserManager;
import com.miritec.android.core.models.gson.FamilyMember;
import com.miritec.android.core.models.gson.Features;
import com.miritec.android.core.models.gson.User;
import com.miritec.android.mqtt.paho.PahoClient;
import com.miritec.android.settings.data.SettingsProvider;
import com.miritec.android.shared.DeviceIdProvider;
import com.miritec.utils360.error_handling.Life360SilentException;

import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.net.SocketFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public class MqttUtils
{
    public static int KEEP_ALIVE_SECONDS = 45;

    /**
     * Returns false for an unauthenticated user. Otherwise, either feature level passes if it is
     * at least levelBitFlag, compared numerically rather than masked: with levelBitFlag 2, a main
     * level of 1 and a develop level of 3 gives true.
     */
    public static boolean hasRealTimeLocation (Context context, int levelBitFlag)
    {
        if (!User.isAuthenticated(context))
        {
            return false;
        }

        int level = Features.get(context, "realTimeLocation");
        if (level >= levelBitFlag)
        {
            return true;
        }

        level = Features.get(context, "realTimeLocationDevelop");
        return level >= levelBitFlag;
    }

    public static Bundle createConnectBundle (String serverUri, String clientId, Integer defaultQos, Boolean
            defaultRetain, MqttConnectOptions connectOptions)
    {
        Bundle data = new Bundle();
        data.putString("EXTRA_SERVER_URI", serverUri);
        data.putString("EXTRA_CLIENT_ID", clientId);
        if (defaultQos != null) data.putInt("EXTRA_DEFAULT_QOS", defaultQos);
        if (defaultRetain != null) data.putBoolean("EXTRA_DEFAULT_RETAIN", defaultRetain);
        if (connectOptions != null) data.putSerializable("EXTRA_CONNECT_OPTIONS", connectOptions);
        return data;
    }

    public static Bundle createDefaultBundle (Context context)
    {
        String serverUri = "ssl://rtl.example:8883";
        // The Android id serves as the MQTT client id.
        String clientId = DeviceIdProvider.getAndroidId(context);
        MqttConnectOptions connectOptions = createConnectOptions(context);
        return createConnectBundle(serverUri, clientId, null, null, connectOptions);
    }

    /**
     * Uses the same trust setup as the factory, but reports each failure through the silent
     * exception reporter before returning null.
     */
    private static SocketFactory createSocketFactory ()
    {
        SSLContext sslContext = null;
        try
        {
            sslContext = SSLContext.getInstance("SSL");
        }
        catch (NoSuchAlgorithmException e)
        {
            Life360SilentException.report(e);
            return null;
        }
        TrustManagerFactory tmf = null;
        try
        {
            tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        }
        catch (NoSuchAlgorithmException e)
        {
            Life360SilentException.report(e);
            return null;
        }
        try
        {
            tmf.init((KeyStore) null);
        }
        catch (KeyStoreException e)
        {
            Life360SilentException.report(e);
            return null;
        }
        try
        {
            sslContext.init(null, tmf.getTrustManagers(), new SecureRandom());
        }
        catch (KeyManagementException e)
        {
            Life360SilentException.report(e);
            return null;
        }
        return sslContext.getSocketFactory();
    }

    public static MqttConnectOptions createConnectOptions (Context context)
    {
        MqttConnectOptions options = new MqttConnectOptions();
        options.setCleanSession(true);
        options.setAutomaticReconnect(true);
        options.setKeepAliveInterval(KEEP_ALIVE_SECONDS);
        // The username is whatever the user manager's initialize call returns; the password is the
        // stored access token.
        options.setUsername(UserManager.getInstance(context).initialize());
        options.setPassword(SettingsProvider.getAccessToken(context));
        options.setSocketFactory(createSocketFactory());
        return options;
    }

    public static MqttClient createClient (Context context, Bundle data)
    {
        if (data == null)
        {
            data = createDefaultBundle(context);
        }
        // Connect options are rebuilt from current app state rather than read from the bundle;
        // missing QoS and retain extras become 0 and false.
        return new PahoClient(context,
                data.getString("EXTRA_SERVER_URI"),
                data.getString("EXTRA_CLIENT_ID"),
                data.getInt("EXTRA_DEFAULT_QOS", 0),
                data.getBoolean("EXTRA_DEFAULT_RETAIN", false),
                createConnectOptions(context));
    }

    public static boolean isLocationTopic (String topic)
    {
        if (topic == null)
        {
            return false;
        }
        // Only the first "c/" and the first "/loc/" are compared. "c/abc/loc/u1" returns true,
        // while "a/loc/b" returns false because "c/" is found inside "loc/", after "/loc/".
        int start = topic.indexOf("c/");
        int end = topic.indexOf("/loc/");
        return (start != -1 && end != -1 && start < end);
    }

    public static String buildLocationTopic (Context context, String id)
    {
        // Returns null when no circle is active. A null id becomes the "+" wildcard, so circle
        // "abc" with id "u1" gives "c/abc/loc/u1".
        String circleId = CirclesManager.getInstance(context).getActiveCircleId();
        if (circleId == null)
        {
            return null;
        }
        return String.format("c/%s/loc/", circleId) + ((id == null) ? "+" : id);
    }

    public static String extractFirstSegment (String value)
    {
        if (value == null)
        {
            return null;
        }
        // Returns the text between the first and second slash, or to the end if there is no second
        // slash. "c/abc/loc/u1" and "c/abc" both give "abc"; a value with no slash gives null.
        int start = value.indexOf("/") + 1;
        if (start > 0)
        {
            int end = value.indexOf("/", start);
            if (end == -1)
            {
                end = value.length();
            }
            return value.substring(start, end);
        }
        return null;
    }

    public static String extractLastSegment (String value)
    {
        if (value == null)
        {
            return null;
        }
        // Returns the text after the last slash: "c/abc/loc/u1" gives "u1", a trailing slash gives
        // "", and no slash gives null.
        int start = value.lastIndexOf("/") + 1;
        if (start > 0)
        {
            return value.substring(start, value.length());
        }
        return null;
    }

    public static FamilyMember parseFamilyMember (String payload, String topic)
    {
        FamilyMember member = FamilyMember.fromJson(payload);
        // Payload fields take precedence; only a null or empty id or circle id is taken from the
        // topic. For example, topic "c/abc/loc/u1" supplies id "u1" and circle "abc".
        if (TextUtils.isEmpty(member.id))
        {
            member.id = extractLastSegment(topic);
        }
        if (TextUtils.isEmpty(member.circleId))
        {
            member.circleId = extractFirstSegment(topic);
        }
        return member;
    }

}
