/*
 * Builds MQTT clients from explicit server, client id and token arguments. Connect parameters are
 * packed into a Bundle under fixed extra keys, TLS options use the platform's default trust store,
 * and createClient unpacks the bundle into a PahoClient. It also builds and recognises location
 * topics of the form "c/<circle>/loc/<id>".
 */
package com.miritec.android.mqtt;

import android.content.Context;
import android.os.Bundle;

import com.miritec.android.mqtt.paho.PahoClient;

import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.net.SocketFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public class MqttClientFactory
{
    /**
     * Read each time createConnectOptions runs, so changing it affects only options built
     * afterwards.
     */
    public static int KEEP_ALIVE_SECONDS = 45;

    public static Bundle createConnectBundle (String serverUri, String clientId, Integer defaultQos, Boolean
            defaultRetain, MqttConnectOptions connectOptions)
    {
        Bundle data = new Bundle();

        data.putString("EXTRA_SERVER_URI", serverUri);
        data.putString("EXTRA_CLIENT_ID", clientId);
        // Null arguments leave their keys out, so readers fall back to their own defaults.
        if (defaultQos != null) data.putInt("EXTRA_DEFAULT_QOS", defaultQos);
        if (defaultRetain != null) data.putBoolean("EXTRA_DEFAULT_RETAIN", defaultRetain);
        if (connectOptions != null) data.putSerializable("EXTRA_CONNECT_OPTIONS", connectOptions);

        return data;
    }

    public static Bundle createBundle (Context context, String serverUri, String clientId, String accessToken, String productionToken)
    {
        MqttConnectOptions connectOptions = createConnectOptions(context, accessToken, productionToken);
        return createConnectBundle(serverUri, clientId, null, null, connectOptions);
    }

    /**
     * A TrustManagerFactory initialised with a null KeyStore uses the platform's default trusted
     * certificates. Any failed step returns null, and the options then carry that null as their
     * socket factory.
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
            return null;
        }
        TrustManagerFactory tmf = null;
        try
        {
            tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        }
        catch (NoSuchAlgorithmException e)
        {
            return null;
        }
        try
        {
            tmf.init((KeyStore) null);
        }
        catch (KeyStoreException e)
        {
            return null;
        }
        try
        {
            sslContext.init(null, tmf.getTrustManagers(), new SecureRandom());
        }
        catch (KeyManagementException e)
        {
            return null;
        }

        return sslContext.getSocketFactory();
    }

    public static MqttConnectOptions createConnectOptions (Context context, String accessToken, String productionToken)
    {
        MqttConnectOptions options = new MqttConnectOptions();
        // Clean session and automatic reconnect are fixed on. The access token becomes the
        // username and the production token the password.
        options.setCleanSession(true);
        options.setAutomaticReconnect(true);
        options.setKeepAliveInterval(KEEP_ALIVE_SECONDS);
        options.setUsername(accessToken);
        options.setPassword(productionToken);
        options.setSocketFactory(createSocketFactory());
        return options;
    }

    public static MqttClient createClient (Context context, Bundle data, String serverUri, String clientId, String accessToken, String productionToken)
    {
        // Without a bundle, one is built from the arguments. Either way, the connect options
        // passed to the client are rebuilt from the tokens rather than read from the bundle, and a
        // missing QoS or retain extra becomes 0 or false.
        if (data == null)
        {
            data = createBundle(context, serverUri, clientId, accessToken, productionToken);
        }
        return new PahoClient(context,
                data.getString("EXTRA_SERVER_URI"),
                data.getString("EXTRA_CLIENT_ID"),
                data.getInt("EXTRA_DEFAULT_QOS", 0),
                data.getBoolean("EXTRA_DEFAULT_RETAIN", false),
                createConnectOptions(context, accessToken, productionToken));
    }

    public static String buildLocationTopic (String circleId)
    {
        // "+" is the MQTT single-level wildcard, so circle "abc" gives "c/abc/loc/+".
        return String.format("c/%s/loc/+", circleId);
    }

    public static boolean isLocationTopic (String topic)
    {
        if (topic == null)
        {
            return false;
        }
        // Only the first occurrence of each marker is compared. "c/abc/loc/u1" gives 0 and 5, so
        // it returns true. "a/loc/b" finds "c/" inside "loc/" at 4, after "/loc/" at 1, so it
        // returns false.
        int start = topic.indexOf("c/");
        int end = topic.indexOf("/loc/");
        return (start != -1 && end != -1 && start < end);
    }
}
