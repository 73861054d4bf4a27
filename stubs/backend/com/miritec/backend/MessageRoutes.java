// Stand-in for the app's REST backend: message threads of a circle (send, list, read receipts, delete) and reactions.
package com.miritec.backend;

import static com.miritec.backend.BackendState.obj;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.miritec.backend.BackendStandIn.ApiError;
import com.miritec.backend.BackendStandIn.Req;
import com.miritec.backend.BackendStandIn.Res;
import com.miritec.backend.BackendState.Account;
import com.miritec.backend.BackendState.Circle;
import com.miritec.backend.BackendState.Message;
import com.miritec.backend.BackendState.MessageThread;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

final class MessageRoutes {

    private static final int PAGE_SIZE = 20;

    private MessageRoutes() {
    }

    static void register(BackendStandIn server, BackendState state) {
        server.auth("GET", "/v3/circles/threads", req -> {
            JsonArray threads = new JsonArray();
            for (Circle circle : state.circlesOf(req.user.id)) {
                for (MessageThread thread : circle.threads) {
                    if (thread.participants.contains(req.user.id) && !thread.hiddenFor.contains(req.user.id)) {
                        threads.add(state.threadJson(circle, thread, req.user.id));
                    }
                }
            }
            return Res.json(obj("threads", threads));
        });
        server.auth("POST", "/v3/circles/{circleId}/threads/message", req -> {
            Circle circle = state.circleFor(req.user, req.path("circleId"));
            Set<String> receivers = new LinkedHashSet<>();
            String receiverIds = req.require("receiverIds");
            JsonElement parsed = receiverIds.startsWith("[") ? new JsonParser().parse(receiverIds) : null;
            if (parsed != null && parsed.isJsonArray()) {
                for (JsonElement id : parsed.getAsJsonArray()) {
                    receivers.add(id.getAsString());
                }
            } else {
                for (String id : receiverIds.split(",")) {
                    receivers.add(id.trim());
                }
            }
            boolean wholeCircle = receivers.contains(circle.id);
            receivers.remove(circle.id);
            if (!wholeCircle && !circle.members.keySet().containsAll(receivers)) {
                throw new ApiError(400, "A receiver is not in this circle");
            }
            String text = req.field("message") == null ? "" : req.field("message");
            Message message = post(state, circle, req.user, wholeCircle ? null : receivers, text, req.field("clientMessageId"), null);
            if (req.field("photoURL") != null) {
                message.type = "p";
                message.photo = obj("url", req.field("photoURL"), "width", (int) req.number("photoWidth", 0),
                        "height", (int) req.number("photoHeight", 0));
            }
            return Res.json(obj("threadId", message.threadId, "messageId", message.id, "message", state.messageJson(message, req.user.id)));
        });
        server.auth("GET", "/v3/circles/{circleId}/threads/{threadId}", req -> {
            Circle circle = state.circleFor(req.user, req.path("circleId"));
            MessageThread thread = thread(circle, req.path("threadId"), req.user);
            List<Message> messages = thread.messages;
            int end = messages.size();
            String before = req.query.get("before");
            if (before != null) {
                for (int i = 0; i < messages.size(); i++) {
                    if (messages.get(i).id.equals(before)) {
                        end = i;
                    }
                }
            }
            JsonArray page = new JsonArray();
            for (Message message : messages.subList(Math.max(0, end - PAGE_SIZE), end)) {
                if (!message.deleted) {
                    page.add(state.messageJson(message, req.user.id));
                }
            }
            return Res.json(obj("messages", page));
        });
        server.auth("DELETE", "/v3/circles/{circleId}/threads/{threadId}", req -> {
            Circle circle = state.circleFor(req.user, req.path("circleId"));
            thread(circle, req.path("threadId"), req.user).hiddenFor.add(req.user.id);
            return Res.noContent();
        });
        server.auth("PUT", "/v3/circles/{circleId}/threads/{threadId}/message/{messageId}", req -> {
            Circle circle = state.circleFor(req.user, req.path("circleId"));
            MessageThread thread = thread(circle, req.path("threadId"), req.user);
            int index = indexOf(thread, req.path("messageId"));
            for (int i = 0; i <= index; i++) {
                thread.messages.get(i).readBy.add(req.user.id);
            }
            return Res.noContent();
        });
        server.auth("DELETE", "/v3/circles/{circleId}/threads/{threadId}/message/{messageId}", req -> {
            Circle circle = state.circleFor(req.user, req.path("circleId"));
            MessageThread thread = thread(circle, req.path("threadId"), req.user);
            Message message = thread.messages.get(indexOf(thread, req.path("messageId")));
            if (!message.senderId.equals(req.user.id)) {
                throw new ApiError(403, "Only the sender can delete a message");
            }
            message.deleted = true;
            return Res.noContent();
        });
        // A reaction to a member's arrival or activity, posted to that member.
        server.auth("POST", "/v4/reaction", req -> {
            Circle circle = state.circleFor(req.user, req.require("circle_id"));
            String memberId = req.require("user_id");
            if (!circle.members.containsKey(memberId)) {
                throw new ApiError(404, "No such member");
            }
            String about = req.field("place_name") != null ? " at " + req.field("place_name") : "";
            Set<String> receivers = new TreeSet<>();
            receivers.add(memberId);
            Message message = post(state, circle, req.user, receivers,
                    req.user.firstName + " sent you " + req.require("reaction_type") + about, null, null);
            message.intention = "act";
            return Res.noContent();
        });
    }

    /**
     * Posts a message from the sender to the chosen members (null: the whole circle), in the thread those people
     * share, which is made when missing, and pushes it to the others.
     */
    static Message post(BackendState state, Circle circle, Account sender, Set<String> receivers, String text,
                        String clientId, JsonObject location) {
        Set<String> people = new TreeSet<>(receivers == null ? circle.members.keySet() : receivers);
        people.add(sender.id);
        MessageThread thread = null;
        for (MessageThread known : circle.threads) {
            if (receivers == null ? known.wholeCircle : !known.wholeCircle && known.participants.equals(people)) {
                thread = known;
            }
        }
        if (thread == null) {
            thread = new MessageThread(receivers == null);
            thread.participants.addAll(people);
            circle.threads.add(thread);
        }
        thread.hiddenFor.clear();
        Message message = new Message(thread.id, sender.id, text);
        message.clientId = clientId;
        message.location = location;
        thread.messages.add(message);
        for (String participant : thread.participants) {
            if (!participant.equals(sender.id)) {
                state.push(state.accounts.get(participant), sender.firstName + ": " + text);
            }
        }
        return message;
    }

    private static MessageThread thread(Circle circle, String threadId, Account viewer) {
        for (MessageThread thread : circle.threads) {
            if (thread.id.equals(threadId) && thread.participants.contains(viewer.id)) {
                return thread;
            }
        }
        throw new ApiError(404, "No such thread");
    }

    private static int indexOf(MessageThread thread, String messageId) {
        for (int i = 0; i < thread.messages.size(); i++) {
            if (thread.messages.get(i).id.equals(messageId)) {
                return i;
            }
        }
        throw new ApiError(404, "No such message");
    }
}
