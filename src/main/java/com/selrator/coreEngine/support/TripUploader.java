/*
 * Uploads one trip to an HTTPS endpoint, retries failed attempts, and on acceptance drops the trip
 * from the local lists. execute() loops over executeRequest(). executeRequest() checks
 * connectivity, opens a connection with TlsSocketFactory, applies the method, then content
 * headers, then custom headers, writes the body and maps the reply into an UploadResponse. Only
 * status 202 counts as success. A 401 or running out of retries is reported as an ErrorInfo event,
 * posted to the main thread through ErrorManager. The request and retry counter belong to each
 * instance, and execute() is synchronized, so one uploader runs only one upload loop at a time.
 */
package com.selrator.coreEngine.support;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.selrator.coreEngine.constants.ApiConfig;
import com.selrator.coreEngine.model2.ErrorInfo;
import com.selrator.coreEngine.upload2.TripUploadHelper;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.ProtocolException;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

public class TripUploader {
    /**
     * Settings read by executeRequest; method is an index into ApiConfig.HttpMethods.httpMethods,
     * where 0 to 3 select that entry and any other value falls back to entry 0.
     */
    public static class UploadRequest {
        String url;
        int method;
        String body;
        /**
         * Filled through addHeader and applied last, after the content headers, so a key set here
         * wins over the same key set by applyContentHeaders.
         */
        HashMap<String, String> headers;
        /**
         * When non-empty it replaces the default JSON Content-Type; it has no setter here, so it
         * is filled from within the package, and execute() empties it at the end of each call.
         */
        HashMap<String, String> extraHeaders;
        /**
         * Used for both the connect and the read timeout, so a single attempt can wait up to 60
         * seconds in each phase.
         */
        int timeoutMillis = 60*1000;

        public UploadRequest(String url, int method, String body) {
            this.url = url;
            this.method = method;
            this.body = body;
        }

        /**
         * The map is created on first use; putting a key that is already present replaces its
         * earlier value.
         */
        public void addHeader(String key, String val) {
            if (null == headers) {
                headers = new HashMap();
            }
            headers.put(key, val);
        }
    }

    public static class UploadResponse {
        public int statusCode;
        public String message;

        public UploadResponse(int statusCode, String message) {
            this.statusCode = statusCode;
            this.message = message;
        }

        /**
         * Only 202 Accepted counts, so a 200 reply is treated by execute() as a failed attempt and
         * retried.
         */
        public boolean isSuccess() {
            return statusCode == 202;
        }
    }

    private final UploadRequest request;
    /**
     * Counts failed attempts within one execute() call; every exit path of execute() sets it back
     * to 0, so no attempts carry over to the next call.
     */
    private int retryCount = 0;
    private Context context = null;
    private String tripId;

    /**
     * Bound to the main looper, so error events reach ErrorManager on the UI thread whichever
     * thread calls execute().
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    public TripUploader(Context context, UploadRequest request, String tripId) {
        this.context = context;
        this.request = request;
        this.tripId = tripId;
    }

    private UploadResponse createResponse(int status, String message) {
        return new UploadResponse(status, message);
    }

    /**
     * Logs the problem and returns null when the string is not a valid URL; it is synchronized on
     * the class.
     */
    private static synchronized URL toServiceUrl(String url) {
        URL serviceUrl = null;
        try {
            serviceUrl = new URL(url);
        } catch (Exception e) {
            e.printStackTrace();
            CoreLogger.logTagged("TUWS_H","getServiceUri","Exception :"+e.getLocalizedMessage());
        }
        return serviceUrl;
    }

    private void addHeaders(final UploadRequest req, final HttpsURLConnection connection) {
        if (req.headers != null) {
            for (Map.Entry<String, String> i : req.headers.entrySet()) {
                connection.setRequestProperty(i.getKey(), i.getValue());
            }
        }
    }

    /**
     * The error is published later, after this method returns and on the main thread; a null error
     * posts a runnable that does nothing.
     */
    private void postEvent(final ErrorInfo error) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (null != error) {
                    ErrorManager.getInstance().publishError(error);
                }
            }
        });
    }

    /**
     * The body is sent encoded as UTF-8.
     */
    private void writeBody(final HttpsURLConnection connection) throws IOException {
        DataOutputStream output = new DataOutputStream(connection.getOutputStream());
        // Encodes explicitly as UTF-8, so non-ASCII characters in the body are sent as multi-byte
        // sequences.
        output.write(request.body.getBytes("UTF-8"));
        output.flush();
        output.close();
    }

    private UploadResponse executeRequest() {
        UploadResponse result;
        // Connectivity is checked here as well as in execute(), so this path too answers status 1
        // and posts error 40001 when offline.
        if (EngineUtils.isNetworkAvailable(context)) {
            HttpsURLConnection connection = null;
            try {
                connection = (HttpsURLConnection) toServiceUrl(request.url).openConnection();
                // The socket factory must be set before the connection is opened by any I/O, which
                // is why it comes first.
                connection.setSSLSocketFactory(new TlsSocketFactory());
                setMethod(request, connection);
                applyContentHeaders(request, connection);
                addHeaders(request, connection);
                // Asks the server to close the socket after this reply, so every retry opens a new
                // connection.
                connection.setRequestProperty("connection", "close");
                connection.setUseCaches(false);
                connection.setDoInput(true);
                // Method 0 sends no request body; any other method turns on output, and chunked
                // mode with 0 uses the default chunk size so the body is streamed without
                // computing a Content-Length.
                if (request.method != 0) {
                    connection.setDoOutput(true);
                    connection.setChunkedStreamingMode(0);
                }
                connection.setConnectTimeout(request.timeoutMillis);
                connection.setReadTimeout(request.timeoutMillis);
                // Writing the body opens the connection, so every header and timeout must already
                // be set at this point; the connect() below then has no further effect.
                if (request.body != null && request.body.length() > 0) {
                    writeBody(connection);
                }
                connection.connect();
                int responseCode = connection.getResponseCode();
                CoreLogger.logTagged("TUWS_H", "executeServiceRequestInternal responseCode", responseCode+"");
                // On 202 the trip is hidden and removed from the un-uploaded list before the reply
                // is read, so a failure while reading the body does not undo the upload.
                if (responseCode == 202) {
                    result = createResponse(responseCode, "");
                    if(result.isSuccess()){
                        EngineUtils.hideUploadedTrip(tripId);
                        TripUploadHelper.removeTripFromList(context,tripId);
                        CoreLogger.logTagged("TUWS_H","executeServiceRequestInternal","Trip Upload Success DeletingtripID :"+tripId+" And from the un-uploaded list");
                        EngineUtils.logUserFriendly("Trip uploaded\ntripID :"+tripId,context);
                    }else{
                        CoreLogger.logTagged("TUWS_H","executeServiceRequestInternal","Trip Upload failedtripID :"+tripId);
                        EngineUtils.logUserFriendly("Trip uploaded failed\n",context);
                    }

                    // Lines are joined with '\r' in place of their stripped terminators: a reply
                    // "ok" becomes "ok\r". The message stays empty unless at least one line was
                    // read.
                    StringBuilder sb = new StringBuilder();
                    try {
                        BufferedReader responseReader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                        String line;
                        while ((line = responseReader.readLine()) != null) {
                            sb = sb.append(line).append('\r');
                        }
                        responseReader.close();
                    } catch (IOException e) {
                        CoreLogger.logTagged("TUWS_H","executeServiceRequestInternal","Response read failed :"+e.getLocalizedMessage());
                    }
                    String resStr = sb.toString();
                    if (!TextUtils.isEmpty(resStr)) {
                        result = createResponse(responseCode, resStr);
                    }
                } else {
                    // The HTTP reason phrase, such as "Unauthorized" for 401, becomes the message
                    // that handleUnauthorized and the final retry error carry.
                    String msg = connection.getResponseMessage();
                    if (null == msg) msg = "Service fails and server is throwing some error";
                    result = createResponse(responseCode, msg );
                }
            } catch (IOException | NoSuchAlgorithmException | KeyManagementException e) {
                result = createResponse(1, "Service fails and server is throwing some error");
                e.printStackTrace();
                CoreLogger.logEntry(true, "TUWS_H", "executeServiceRequestInternal", "IOException :" + e.getLocalizedMessage());
            } finally {
                if (connection != null) connection.disconnect();
            }
        } else {
            result = createResponse(1, "No working internet connection");
            postEvent(new ErrorInfo("ErrorNetworkOperation", 40001, "No working internet connection"));
        }

        return result;
    }

    /**
     * Reports error 40002 with the server's code and message attached; execute() stops retrying
     * right after calling this.
     */
    private void handleUnauthorized(int code, String message) {
        ErrorInfo error = new ErrorInfo("ErrorNetworkOperation", 40002, "Invalid / Expired token.");
        error.putAdditionalInfo("ServerErrorCode", code);
        error.putAdditionalInfo("ServerErrorDescription",message);
        postEvent(error);
    }

    /**
     * Extra headers replace the default JSON Content-Type on every attempt of one execute() call,
     * which clears them when it finishes. addHeaders runs
     * afterwards, so its entries override either set on the same key.
     */
    private void applyContentHeaders(final UploadRequest req, final HttpsURLConnection connection) {
        if (null == req.extraHeaders || req.extraHeaders.isEmpty()) {
            connection.setRequestProperty("Content-Type", "application/json");

        } else {
            for (Map.Entry<String, String> i : req.extraHeaders.entrySet()) {
                connection.setRequestProperty(i.getKey(), i.getValue());
            }
        }
    }

    /**
     * setRequestMethod throws ProtocolException for a method name it does not accept;
     * executeRequest catches that as an IOException and returns status 1.
     */
    private void setMethod(final UploadRequest req, final HttpsURLConnection connection) throws ProtocolException {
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

    // Tries the upload up to 5 times; a 401 response stops retrying at once.
    public synchronized UploadResponse execute() {
        UploadResponse result = null;
        // Example: five replies of 500 run with retryCount 0 to 4; after the fifth, retryCount
        // reaches 5, the 40002 event is posted and the last 500 response is returned.
        while (retryCount < 5) {
            // Losing the network ends the loop at once with status 1, without using up the
            // remaining attempts.
            if (!EngineUtils.isNetworkAvailable(context)) {
                retryCount = 0;
                postEvent(new ErrorInfo("ErrorNetworkOperation", 40001, "No working internet connection"));
                result = createResponse(1, "No working internet connection");
                return result;
            }
            result = executeRequest();
            if (result.isSuccess()) {
                break;
            } else if (result.statusCode == 401) {
                handleUnauthorized(result.statusCode, result.message);
                break;
            }
            retryCount++;
            if (retryCount == 5) {
                ErrorInfo error = new ErrorInfo("ErrorNetworkOperation", 40002, "Service fails and server is throwing error. Couldn't upload trip after maximum tries,Service response : " + result.message);
                error.putAdditionalInfo("ServerErrorCode", result.statusCode);
                error.putAdditionalInfo("ServerErrorDescription", result.message);
                postEvent(error);
                CoreLogger.logEntry(true, "TUWS_H", "executeServiceRequest", "Service fails and server is throwing error. Couldn't upload trip after maximum tries set at:5");
                break;
            } else
                CoreLogger.logEntry(true, "TUWS_H", "executeServiceRequest", "Retry :" + retryCount);
        }
        // The counter is reset so that the next call starts from zero, and the extra headers are
        // cleared after this call's use.
        retryCount = 0;
        if (null != request.extraHeaders) request.extraHeaders.clear();
        return result;
    }
}
