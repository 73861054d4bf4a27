/*
 * Sends a general HTTPS request and returns its status and body as a ServiceResponse, repeating it
 * if asked. executeWithRetries() calls performRequest() up to the given number of times and stops
 * at the first 200 or 202. performRequest() builds the connection much as the trip uploader does,
 * but accepts 200 as well as 202 and logs the URL and the reply. It posts no error events, so
 * failures show only in the returned status and message.
 */
package com.selrator.coreEngine.support;

import android.content.Context;
import android.text.TextUtils;

import com.selrator.coreEngine.constants.ApiConfig;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.ProtocolException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

public class WebServiceClient {
    public static class ServiceRequest {
        String url;
        int method;
        String body;
        HashMap<String, String> headers;
        HashMap<String, String> extraHeaders;
        /**
         * Applied to both the connect and the read timeout of each attempt.
         */
        int timeoutMillis = 60*1000;

        /**
         * Uses method 0 and an empty body, so nothing is written and output is never enabled.
         */
        public ServiceRequest(String url) {
            this(url, 0, "");
        }

        public ServiceRequest(String url, int method, String body) {
            this.url = url;
            this.method = method;
            this.body = body;
        }

        public void addHeader(String key, String val) {
            if (null == headers) {
                headers = new HashMap();
            }
            headers.put(key, val);
        }
    }

    public static class ServiceResponse {
        public int statusCode;
        public String message;

        public ServiceResponse(int statusCode, String message) {
            this.statusCode = statusCode;
            this.message = message;
        }

        /**
         * Accepts both 200 and 202, unlike the trip upload response, which accepts 202 only.
         */
        public boolean isSuccess() {
            return statusCode == 200 || statusCode == 202;
        }
    }

    private final ServiceRequest request;
    private Context context = null;

    public WebServiceClient(Context context,final ServiceRequest request) {
        this.context = context;
        this.request = request;
    }

    private ServiceResponse createResponse(int statusCode, String message) {
        return new ServiceResponse(statusCode, message);
    }

    /**
     * Logs the problem and returns null when the string is not a valid URL.
     */
    private static synchronized URL toServiceUrl(String url) {
        URL serviceUrl = null;

        try {
            serviceUrl = new URL(url);
        } catch (Exception e) {
            e.printStackTrace();
            CoreLogger.logTagged("WS_H","getServiceUri","Exception :"+e.getLocalizedMessage());
        }
        return serviceUrl;
    }

    private void addHeaders(final ServiceRequest req, final HttpsURLConnection connection) {
        if (req.headers != null) {
            for (Map.Entry<String, String> i : req.headers.entrySet()) {
                connection.setRequestProperty(i.getKey(), i.getValue());
            }
        }
    }

    private void writeBody(final HttpsURLConnection connection) throws IOException {
        DataOutputStream output = new DataOutputStream(connection.getOutputStream());
        // writeBytes emits one byte per char, taking only its low eight bits, so the body is not
        // UTF-8 encoded.
        output.writeBytes(request.body);
        output.flush();
        output.close();
    }

    private ServiceResponse performRequest() {
        // Every branch below assigns result, so this method always returns a response and never
        // null.
        ServiceResponse result = null;
        if (EngineUtils.isNetworkAvailable(context)) {
            CoreLogger.logTagged("WS_H","executeServiceRequestInternal","Service Request URL :"+request.url);
            HttpsURLConnection connection = null;
            try {
                connection = (HttpsURLConnection) toServiceUrl(request.url).openConnection();
                setMethod(request, connection);
                applyContentHeaders(request, connection);
                addHeaders(request, connection);
                connection.setRequestProperty("connection", "close");
                connection.setSSLSocketFactory(new TlsSocketFactory());
                connection.setUseCaches(false);
                connection.setDoInput(true);
                if (request.method != 0) {
                    connection.setDoOutput(true);
                    connection.setChunkedStreamingMode(0);
                }
                connection.setConnectTimeout(request.timeoutMillis);
                connection.setReadTimeout(request.timeoutMillis);
                if(request.body != null && request.body.length()>0){
                    writeBody(connection);
                }

                connection.connect();
                int responseCode = connection.getResponseCode();
                CoreLogger.logTagged("WS_H", "executeServiceRequestInternal","ResponseCode: "+responseCode);
                // An exception while reading the body, such as a read timeout, falls to the
                // catches below and yields status 1 even though the server answered 200 or 202.
                if (responseCode == 202 || responseCode == 200) {
                    BufferedReader responseReader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                    StringBuilder sb = new StringBuilder();
                    String line;
                    while ((line = responseReader.readLine()) != null) {
                        sb = sb.append(line).append('\r');
                    }
                    responseReader.close();
                    String resStr = sb.toString();
                    CoreLogger.logTagged("WS_H", "executeServiceRequestInternal"," Response result : "+"\n"+resStr);
                    // Both branches store the same response; an empty body still gives a success
                    // with an empty message, and only the log line differs.
                    if (!TextUtils.isEmpty(resStr)) {
                        result = createResponse(responseCode, resStr);
                    }else{
                        CoreLogger.logTagged("WS_H", "executeServiceRequestInternal","Response Result is null or blank :"+resStr);
                        result = createResponse(responseCode, resStr);
                    }
                } else {
                    String msg = connection.getResponseMessage();
                    if (null == msg) msg = "Service fails and server is throwing some error";
                    result = createResponse(responseCode, msg );
                }
            } catch (IOException e) {
                result = createResponse(1, "Service fails and server is throwing some error");
                e.printStackTrace();
                CoreLogger.logEntry(true, "WS_H", "executeServiceRequestInternal", "IOException :" + e.getLocalizedMessage());
            }catch (Exception e){
                result = createResponse(1, "Service fails and server is throwing some error");
                e.printStackTrace();
                CoreLogger.logEntry(true, "WS_H", "executeServiceRequestInternal", "Exception : " + e.getLocalizedMessage());
            }
            finally {
                if (connection != null) connection.disconnect();
            }
        } else {
            // Unlike the trip uploader, no error event is posted here; the caller sees only status
            // 1.
            result = createResponse(1, "No working internet connection");

        }

        return result;
    }

    private void applyContentHeaders(final ServiceRequest req, final HttpsURLConnection connection) {
        if (null == req.extraHeaders || req.extraHeaders.isEmpty()) {
            connection.setRequestProperty("Content-Type", "application/json");

        } else {
            for (Map.Entry<String, String> i : req.extraHeaders.entrySet()) {
                connection.setRequestProperty(i.getKey(), i.getValue());
            }
            // The extra headers are cleared right after first use, so a second attempt in
            // executeWithRetries sends the default JSON Content-Type instead.
            req.extraHeaders.clear();
        }
    }

    /**
     * An unsupported method name makes setRequestMethod throw ProtocolException, which
     * performRequest turns into status 1.
     */
    private void setMethod(final ServiceRequest req, final HttpsURLConnection connection) throws ProtocolException {
        String method;
        switch (req.method) {
            case 0:
                method = ApiConfig.HttpMethods.httpMethods[0];
                break;
            case 1:
                method = ApiConfig.HttpMethods.httpMethods[1];
                break;
            case 2:
                method = ApiConfig.HttpMethods.httpMethods[2];
                break;
            case 3:
                method = ApiConfig.HttpMethods.httpMethods[3];
                break;
            default:
                method = ApiConfig.HttpMethods.httpMethods[0];
                break;
        }
        connection.setRequestMethod(method);
    }

    /**
     * A count of zero or less skips the loop and returns null. Example with 3: replies 500, 500,
     * 200 log "Retry :1" and "Retry :2" and return the 200 response; three 500s log the final
     * failure and return the third reply.
     */
    public synchronized ServiceResponse executeWithRetries(int retryCount) {
        ServiceResponse result = null;
        for(int count = 0;count < retryCount; count++){
            // With no network it returns 999 at once, not the 1 that performRequest uses for the
            // same case, and spends no further attempts.
            if (!EngineUtils.isNetworkAvailable(context)) {
                result = createResponse(999, "No working internet connection");
                return result;
            }
            result = performRequest();
            if (result.isSuccess()) break;
            if(count+1 == retryCount){
                CoreLogger.logEntry(true, "WS_H", "executeServiceRequest","Failed after maximum retries, set at:" + retryCount);
            } else
                CoreLogger.logEntry(true, "WS_H", "executeServiceRequest", "Retry :" + (count + 1));
        }
        return result;
    }

}
