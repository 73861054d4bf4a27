/*
 * Binds the rows of a thread cursor to list items in one RecyclerView section. Each bind moves the
 * cursor to the position and reads that row into a MessageThread. Its participants are matched
 * against the current circle's members to get avatars and a name line, and its last message sets
 * the date, the read and failed markers and a preview text. The owning screen hands in cursors
 * through swapCursor and changes the circle through updateCircle. Clicks and long clicks go to a
 * ThreadClickListener. A null cursor gives zero rows and binds that do nothing.
 */
package com.miritec.android.messaging.ui.message_thread_list;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belroria.android.friendlocator.R;
import com.miritec.android.circle.CirclesManager;
import com.miritec.android.core.UserManager;
import com.miritec.android.core.models.gson.Circle;
import com.miritec.android.core.models.gson.FamilyMember;
import com.miritec.android.core.models.gson.Features;
import com.miritec.android.core.models.gson.Message;
import com.miritec.android.core.models.gson.MessageThread;
import com.miritec.android.messaging.ActivityMessageFormatter;
import com.miritec.android.messaging.photo.ThreadNames;
import com.miritec.android.shared.utils.TimeFormatter;
import com.miritec.android.shared.views.CollageAvatarView;

import java.util.ArrayList;
import java.util.Map;

public class MessageThreadAdapter extends CompositeAdapter.SectionAdapter {

    /**
     * Used to look up the Circle object for a circle id, both at construction and in updateCircle.
     */
    private final CirclesManager activeCircleManager;
    private Cursor cursor;
    /**
     * Formats previews for messages that carry a user activity action; it is built with the
     * current user id.
     */
    private ActivityMessageFormatter sender;
    private final ThreadClickListener listener;
    /**
     * Looked up once at construction and replaced by updateCircle; binding calls methods on it
     * without a null check, so it must resolve to a circle before rows are bound.
     */
    private Circle circle;
    private final String userId;

    MessageThreadAdapter(Context context, String circleId, Cursor cursor, ThreadClickListener listener) {
        this.cursor = cursor;
        this.activeCircleManager = CirclesManager.getInstance(context);
        // Compared with each message's senderId to label the current user's own messages.
        this.userId = UserManager.getInstance(context).initialize();
        this.circle = activeCircleManager.getCircle(circleId);
        this.listener = listener;
        this.sender = new ActivityMessageFormatter(context, userId, true, false);
    }

    /**
     * Passing the same instance returns early so the cursor in use is not closed; otherwise the
     * previous cursor is closed before it is replaced, and every row is rebound. Passing null
     * empties the section.
     */
    public void swapCursor(Cursor cursor) {
        if (this.cursor == cursor) {
            return;
        }

        if (this.cursor != null) {
            this.cursor.close();
        }

        this.cursor = cursor;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindThreadViewHolder((ThreadViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createThreadViewHolder(parent, viewType);
    }

    /**
     * viewType is ignored because the section has only one kind of row; attachToRoot is false
     * because RecyclerView attaches the view itself.
     */
    public ThreadViewHolder createThreadViewHolder(ViewGroup parent, int viewType) {
        View rootView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.message2_thread_list_item, parent, false);
        return new ThreadViewHolder(rootView);
    }

    public void bindThreadViewHolder(ThreadViewHolder holder, int position) {
        if (cursor == null) {
            return;
        }

        // MessageThread is built from the cursor's current row, so the move has to come first.
        cursor.moveToPosition(position);

        View root = holder.itemView;
        final Context context = root.getContext();

        final MessageThread thread = new MessageThread(cursor);
        ArrayList<FamilyMember> participants = new ArrayList<>();
        StringBuilder participantNames = new StringBuilder();
        // Listeners are set again on every bind so that a recycled view reports the thread it
        // shows now, not the one it was created for.
        root.setOnClickListener(view -> onThreadClick(thread, view));
        root.setOnLongClickListener(view -> onThreadLongClick(thread, view));

        for (Map.Entry<String, MessageThread.Participant> entry : thread.names.entrySet()) {
            String participantId = entry.getKey();
            FamilyMember member = circle.getFamilyMember(participantId);
            if (member != null) {
                participants.add(member);
            } else {
                MessageThread.Participant temp = entry.getValue();
                participants.add(new FamilyMember(temp.name, "", participantId, null));
            }

            if (!TextUtils.isEmpty(entry.getValue().name)) {
                participantNames.append(entry.getValue().name).append(", ");
            }
        }

        holder.avatars.setFamilyMembers(participants);

        // For the circle's shared thread, the id equals ThreadNames.buildThreadName(circleId), and
        // when the feature flag is on the row gets a fixed title and an accent background. Both
        // branches set the background because views are recycled.
        if (thread.id.equals(ThreadNames.buildThreadName(circle.getId())) && Features.isEnabledForActiveCircle(context, "everyoneThreadOn")) {
            holder.participantsText.setText(root.getContext().getResources().getString(R.string.participants_everyone_thread_title));
            root.setBackgroundColor(root.getContext().getResources().getColor(R.color.accent_everyone_thread));
        } else {
            // Drops the trailing ", ": for "Ann, Bob, " (length 10) the substring is 0..8, giving
            // "Ann, Bob". A builder of length 2 or less gives an empty title.
            holder.participantsText.setText(participantNames.length() > 2 ? participantNames.toString().substring(0, participantNames.length() - 2) : "");
            root.setBackgroundColor(root.getContext().getResources().getColor(R.color.white));
        }

        // The stored timestamp is multiplied by 1000 to get milliseconds; the long literal makes
        // the product a long.
        holder.dateText.setText(TimeFormatter.formatSmartDate(thread.message.timestamp * 1000L));
        // A failed send shows only the failed marker. The new-content marker needs the message to
        // be both sent and unread, so the two never show together.
        holder.failedIndicator.setVisibility(thread.message.failedToSend ? View.VISIBLE : View.GONE);
        holder.newContentIndicator.setVisibility(!thread.message.failedToSend && !thread.message.read ? View.VISIBLE : View.GONE);

        // Both branches set every style, so a recycled row never keeps the bold or colour of the
        // thread it showed before.
        if (thread.message.read) {
            holder.participantsText.setTypeface(null, Typeface.NORMAL);
            holder.dateText.setTypeface(null, Typeface.NORMAL);
            holder.dateText.setTextColor(root.getResources().getColor(R.color.grape_color_dark_grey));
            holder.lastMessageText.setTypeface(null, Typeface.NORMAL);
            holder.lastMessageText.setTextColor(root.getResources().getColor(R.color.grape_color_dark_grey));
        } else {
            holder.participantsText.setTypeface(null, Typeface.BOLD);
            holder.dateText.setTypeface(null, Typeface.BOLD);
            holder.dateText.setTextColor(root.getResources().getColor(R.color.grape_text_primary));
            holder.lastMessageText.setTypeface(null, Typeface.BOLD);
            holder.lastMessageText.setTextColor(root.getResources().getColor(R.color.grape_text_primary));
        }

        Message message = thread.message;
        // Plain messages, with no action or NONE, get a "name: text" preview; any other action is
        // turned into text by the formatter.
        if (message.userActivityAction == null || message.userActivityAction == Message.UserActivityAction.NONE) {
            String senderName = "";

            String text = message.text;

            // Text messages from the current user get the localized "you" prefix. Messages from
            // others are prefixed with the sender's name only when the thread has more than one
            // participant and the name is non-empty; for example, two participants and sender
            // "Ann" give "Ann: hi".
            if (!message.hasValidPhotoData()) {
                if (message.senderId.equals(userId)) {
                    senderName = context.getString(R.string.you) + ": ";
                } else if (thread.names.size() > 1 && !TextUtils.isEmpty(message.senderName)) {
                    senderName = message.senderName + ": ";
                }
            } else {
                // For photo messages the text is cut at the update-app notice and trimmed, and an
                // index of -1 leaves it unchanged. The current user's own photos get a fixed "you
                // sent a photo" line and no name prefix.
                int offset = text.indexOf(context.getString(R.string.update_app_to_view_photo));
                if (offset > -1)
                    text = text.substring(0, offset).trim();
                if (message.senderId.equals(userId))
                    text = context.getString(R.string.you_sent_a_photo);
            }

            holder.lastMessageText.setText(senderName + text);
        } else {
            String text = sender.formatMessage(message);
            holder.lastMessageText.setText(text);
        }
    }

    private void onThreadClick(MessageThread thread, View view) {
        listener.onThreadClicked(thread);
    }

    /**
     * Returning true consumes the long press, so no ordinary click follows it.
     */
    private boolean onThreadLongClick(MessageThread thread, View view) {
        listener.onThreadLongClicked(thread);
        return true;
    }

    @Override
    public int getItemCount() {
        if (cursor == null) {
            return 0;
        }

        return cursor.getCount();
    }

    /**
     * Only replaces the circle and does not rebind any rows; the activity restarts its loader
     * right after calling this, and the new cursor causes the rebind.
     */
    public void updateCircle(String circleId) {
        this.circle = activeCircleManager.getCircle(circleId);
    }

    /**
     * Looks up each row's views once when the row is inflated, so binding does no findViewById
     * calls.
     */
    public static class ThreadViewHolder extends RecyclerView.ViewHolder {

        public CollageAvatarView avatars;
        public TextView participantsText;
        public TextView dateText;
        public ImageView newContentIndicator;
        public ImageView failedIndicator;
        public TextView lastMessageText;

        public ThreadViewHolder(View itemView) {
            super(itemView);
            this.avatars = itemView.findViewById(R.id.avatars);
            this.participantsText = itemView.findViewById(R.id.participants);
            this.dateText = itemView.findViewById(R.id.datetime);
            this.newContentIndicator = itemView.findViewById(R.id.new_content_indicator);
            this.failedIndicator = itemView.findViewById(R.id.failed_to_send_indicator);
            this.lastMessageText = itemView.findViewById(R.id.last_message);
        }
    }

    /**
     * Implemented by the screen that owns the adapter. The adapter only reports which thread was
     * tapped or long-pressed and leaves the action to this listener.
     */
    public interface ThreadClickListener {
        void onThreadClicked(MessageThread thread);

        void onThreadLongClicked(MessageThread thread);
    }
}
