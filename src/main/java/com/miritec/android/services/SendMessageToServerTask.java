/*
 * Builds a form body from the participant ids, the message text and a client message id, and posts
 * it to the circle's thread-message endpoint. A success status updates the stored message and
 * broadcasts its thread. Every other outcome goes to markFailed.
 */
package com.miritec.android.services;

import android.text.TextUtils;

import com.miritec.android.communication.http.HttpClient;
import com.miritec.android.communication.http.requests.HttpRequests;
import com.miritec.android.models.gson.Message;
import com.miritec.android.models.gson.MessageThread;
import com.miritec.android.utils.HttpStatus;

import java.io.IOException;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Sends an already stored message (a retry) to its thread's participants: success marks it sent,
 * any failure marks it failed. Ends the send's wake lock.
 */
class SendMessageToServerTask implements Runnable {

    private final MessagingService service;
    private final Message message;
    private final String circleId;
    private final HashMap<String, MessageThread.Participant> participants;

    SendMessageToServerTask(MessagingService service, Message message, String circleId,
            HashMap<String, MessageThread.Participant> participants) {
        this.service = service;
        this.message = message;
        this.circleId = circleId;
        this.participants = participants;
    }

    @Override
    public void run() {
        try {
            // The receiver ids go out as one JSON array string, e.g. keys a and b give ["a","b"]
            // in the map's iteration order.
            JSONArray receivers = new JSONArray();
            for (String id : participants.keySet()) {
                receivers.put(id);
            }
            HashMap<String, String> body = new HashMap<String, String>();
            body.put("receiverIds", receivers.toString());
            body.put("message", message.text);
            // An empty or null clientId falls back to the message's id.
            body.put("clientMessageId", TextUtils.isEmpty(message.clientId) ? message.id : message.clientId);
            try {
                HttpClient.HttpResponse response = HttpRequests.post(service,
                        String.format("https://api.example/v3/circles/%s/threads/message", circleId), body);
                if (HttpStatus.isSuccess(response.statusCode)) {
                    message.sent = true;
                    message.failedToSend = false;
                    service.store.updateMessage(message);
                    service.broadcastThreadUpdate(message.threadId);
                    // Returning here skips markFailed, while the finally block still releases the
                    // wake lock.
                    return;
                }
            } catch (IOException | JSONException e) {
                // falls through to markFailed
            }
            // This is reached on a non-success status, an IOException or a JSONException.
            service.markFailed(message);
        } finally {
            MessagingService.releaseWakeLock(service);
        }
    }
}
