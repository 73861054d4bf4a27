/*
 * Turns activity messages (place reactions, check-in reactions and older place reactions) into
 * text worded for whoever reads them: the sender, a receiver or a third person. The constructor
 * loads one template map per action, keyed by ActivityMessageType name. formatMessage picks the
 * map, asks getActivityMessageType for the reader's role, and fills the template with sender,
 * receiver and object names. Whenever a map, role or template is missing, the message's own text
 * is returned unchanged.
 */
package com.miritec.android.messaging;

import android.content.Context;
import android.text.TextUtils;

import com.belroria.android.friendlocator.R;
import com.miritec.android.core.models.gson.Message;

import java.util.HashMap;

public class ActivityMessageFormatter {
    private Context context;
    private String currentUserId;
    /**
     * The outer key is a UserActivityAction name, the inner key is an ActivityMessageType name,
     * and the value is a format string read from resources.
     */
    private HashMap<String, HashMap<String, String>> messagesByAction;
    private boolean notification;
    private boolean preview;

    public ActivityMessageFormatter(Context context, String currentUserId, boolean preview, boolean isNotification) {
        this.context = context;
        this.currentUserId = currentUserId;
        this.notification = isNotification;
        this.preview = preview;
        HashMap<String, String> notificationMessages = new HashMap<>();
        // Only the PLACE_REACTION templates depend on the flags, and notification wins over
        // preview when both are true. The check-in and old place templates are the same in all
        // three modes.
        if (isNotification) {
            notificationMessages.put(Message.ActivityMessageType.SENDER.name(), context.getString(R.string.place_reaction_notification_message_sender));
            notificationMessages.put(Message.ActivityMessageType.RECEIVER.name(), context.getString(R.string.place_reaction_notification_message_receiver));
            notificationMessages.put(Message.ActivityMessageType.THIRD_PERSON.name(), context.getString(R.string.place_reaction_notification_message_third_person));
        } else if (preview) {
            notificationMessages.put(Message.ActivityMessageType.SENDER.name(), context.getString(R.string.place_reaction_message_preview_sender));
            notificationMessages.put(Message.ActivityMessageType.RECEIVER.name(), context.getString(R.string.place_reaction_message_preview_receiver));
            notificationMessages.put(Message.ActivityMessageType.THIRD_PERSON.name(), context.getString(R.string.place_reaction_message_preview_third_person));
        } else {
            notificationMessages.put(Message.ActivityMessageType.SENDER.name(), context.getString(R.string.place_reaction_message_sender));
            notificationMessages.put(Message.ActivityMessageType.RECEIVER.name(), context.getString(R.string.place_reaction_message_receiver));
            notificationMessages.put(Message.ActivityMessageType.THIRD_PERSON.name(), context.getString(R.string.place_reaction_message_third_person));
        }
        HashMap<String, String> checkInReactionMessages = new HashMap<>();
        checkInReactionMessages.put(Message.ActivityMessageType.SENDER.name(), context.getString(R.string.check_in_reaction_activity_message_sender));
        checkInReactionMessages.put(Message.ActivityMessageType.RECEIVER.name(), context.getString(R.string.check_in_reaction_activity_message_receiver));
        checkInReactionMessages.put(Message.ActivityMessageType.THIRD_PERSON.name(), context.getString(R.string.check_in_reaction_activity_message_third_person));
        HashMap<String, String> oldPlaceReactionMessages = new HashMap<>();
        oldPlaceReactionMessages.put(Message.ActivityMessageType.SENDER.name(), context.getString(R.string.place_reaction_activity_message_sender));
        oldPlaceReactionMessages.put(Message.ActivityMessageType.RECEIVER.name(), context.getString(R.string.place_reaction_activity_message_receiver));
        oldPlaceReactionMessages.put(Message.ActivityMessageType.THIRD_PERSON.name(), context.getString(R.string.place_reaction_activity_message_third_person));
        this.messagesByAction = new HashMap<>();
        this.messagesByAction.put(Message.UserActivityAction.PLACE_REACTION.name(), notificationMessages);
        this.messagesByAction.put(Message.UserActivityAction.CHECK_IN_REACTION.name(), checkInReactionMessages);
        this.messagesByAction.put(Message.UserActivityAction.OLD_PLACE_REACTION.name(), oldPlaceReactionMessages);
    }

    public String formatMessage(Message message) {
        HashMap<String, String> activityMessageTemplates;
        boolean isPlaceReaction = message.userActivityAction.name().equals(Message.UserActivityAction.PLACE_REACTION.name());
        boolean hasOldPlaceReactionMessage = message.hasOldPlaceReactionMessage();
        // A PLACE_REACTION that carries an old-style message uses the OLD_PLACE_REACTION
        // templates. Every other action looks up its own name, and an action without a table gets
        // null here.
        if (!isPlaceReaction || !hasOldPlaceReactionMessage) {
            activityMessageTemplates = this.messagesByAction.get(message.userActivityAction.name());
        } else {
            activityMessageTemplates = this.messagesByAction.get(Message.UserActivityAction.OLD_PLACE_REACTION.name());
        }
        if (activityMessageTemplates == null) {
            return message.text;
        }
        Message.ActivityMessageType activityMessageType = getActivityMessageType(message);
        if (activityMessageType == null) {
            return message.text;
        }
        String messageTemplate = activityMessageTemplates.get(activityMessageType.name());
        if (TextUtils.isEmpty(messageTemplate)) {
            return message.text;
        }
        String activityDirectObject = message.activityDirectObject;
        String placeReceiverName = "";
        // The place receiver is the first value in the receivers map's iteration order; with no
        // receivers the name stays empty.
        String[] receiverNames = message.activityReceivers != null ? message.activityReceivers.values().toArray(new String[0]) : new String[0];
        if (receiverNames.length > 0) {
            placeReceiverName = receiverNames[0];
        }
        // New-style place reactions use a possessive receiver name. A name ending in lowercase s
        // gets an apostrophe, so Chris becomes Chris'. Other names get 's, so Sam becomes Sam's.
        // An empty name stays empty. These templates take no direct object.
        if (isPlaceReaction && !hasOldPlaceReactionMessage) {
            // possessive form of the receiver's name
            placeReceiverName = placeReceiverName.length() > 0 ? placeReceiverName.charAt(placeReceiverName.length() - 1) == 's' ? placeReceiverName + "'" : placeReceiverName + "'s" : placeReceiverName;
            // The sender sees only the receiver's name and the receiver only the sender's. A third
            // person sees both, sender first.
            if (activityMessageType == Message.ActivityMessageType.SENDER) {
                return String.format(messageTemplate, placeReceiverName);
            }
            if (activityMessageType == Message.ActivityMessageType.RECEIVER) {
                return String.format(messageTemplate, message.senderName);
            }
            if (activityMessageType == Message.ActivityMessageType.THIRD_PERSON) {
                return String.format(messageTemplate, message.senderName, placeReceiverName);
            }
        } else if (activityMessageType == Message.ActivityMessageType.SENDER) {
            return String.format(messageTemplate, placeReceiverName, activityDirectObject);
        } else {
            if (activityMessageType == Message.ActivityMessageType.RECEIVER) {
                return String.format(messageTemplate, message.senderName, activityDirectObject);
            }
            if (activityMessageType == Message.ActivityMessageType.THIRD_PERSON) {
                return String.format(messageTemplate, message.senderName, placeReceiverName, activityDirectObject);
            }
        }
        // Reached only if the role matches none of the checks above.
        return message.text;
    }

    /**
     * Decides the reader's role. It returns null when either the current user id or the sender id
     * is empty, SENDER when the current user sent the message, RECEIVER when the current user is a
     * key in activityReceivers, and THIRD_PERSON otherwise. The sender check comes first, so a
     * user who is both sender and receiver gets SENDER.
     */
    public Message.ActivityMessageType getActivityMessageType(Message message) {
        if (TextUtils.isEmpty(this.currentUserId) || TextUtils.isEmpty(message.senderId)) {
            return null;
        }
        if (message.senderId != null && message.senderId.equals(this.currentUserId)) {
            return Message.ActivityMessageType.SENDER;
        }
        if (message.activityReceivers != null && message.activityReceivers.containsKey(this.currentUserId)) {
            return Message.ActivityMessageType.RECEIVER;
        }
        return Message.ActivityMessageType.THIRD_PERSON;
    }
}
