/*
 * Text view showing a notification's recipients and time as one line, such as a "to" label, names
 * and a formatted timestamp. Participants and the timestamp are stored by the setters, and the
 * text is rebuilt whenever either changes or the view is laid out or resized, because fitting the
 * names depends on the measured width. When names do not fit, the first one is shortened so that a
 * count of remaining names and the time stay visible.
 */
package com.miritec.android.ui.views;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import com.belroria.android.friendlocator.R;
import com.miritec.android.models.gson.Notification.Participant;
import com.miritec.android.utils.TimeFormatter;

import java.util.ArrayList;
import java.util.List;

public class CardDetailsTextView extends TextView {

    private final List<Participant> mParticipants = new ArrayList<Participant>();
    private long mTimestamp;

    public CardDetailsTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTimestamp(long timestamp) {
        mTimestamp = timestamp;
        generateText();
    }

    /**
     * A null or empty list is ignored and the earlier participants stay; otherwise the list is
     * replaced, leaving out null entries, blank ids and the current user.
     */
    public void setParticipants(List<Participant> participants, String currentUserId) {
        if ((participants != null) && (participants.size() > 0)) {
            mParticipants.clear();
            for (Participant participant : participants) {
                if ((participant != null) && (!TextUtils.isEmpty(participant.id)) && (!participant.id.equals(currentUserId))) {
                    mParticipants.add(participant.clone());
                }
            }
            generateText();
        }
    }

    /**
     * Only resets state; the shown text changes on the next setter call or layout pass.
     */
    public void clear() {
        mTimestamp = 0;
        mParticipants.clear();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        generateText();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        generateText();
    }

    private String getParticipantString() {
        String names = "";

        if ((mParticipants != null) && (mParticipants.size() > 0)) {
            for (Participant participant : mParticipants) {
                names += participant.name + ", ";
            }
            // Drops the trailing ", ", so names A and B give "A, B"; an empty list returns "".
            names = names.substring(0, names.length() - 2);
        }

        return names;
    }

    private void generateText() {
        int width = getWidth();
        // Nothing is built until the view has a width, so early setter calls only store data.
        if (width > 0) {
            Context context = getContext();
            String timeStr = TimeFormatter.format(context, mTimestamp);
            String text = "";
            if ((mParticipants != null) && (mParticipants.size() > 0)) {
                Resources res = context.getResources();
                TextPaint paint = getPaint();
                String toColon = res.getString(R.string.to_colon);
                // Text reserved for the "more" suffix, with quantity one less than the participant
                // count, for example 2 for three participants.
                String commaPlusNumMore = ", " + res.getQuantityString(R.plurals.plus_x_more, mParticipants.size() - 1, mParticipants.size() - 1);
                int commaPlusNumMoreWidth = (int) Math.ceil(paint.measureText(commaPlusNumMore));
                // Width reserved for the label, the ", " separator before the time, and the time
                // itself.
                int commaPlusTimeStrWidth = (int) Math.ceil(paint.measureText(toColon + " , " + timeStr));

                String firstParticipant = mParticipants.get(0).name;
                int firstParticipantWidth = (int) Math.ceil(paint.measureText(firstParticipant));
                // If the first name plus both reserves would overflow, it is shortened to the
                // width left after the reserves, so commaEllipsize can still show at least one
                // name and the count.
                if (firstParticipantWidth + commaPlusNumMoreWidth + commaPlusTimeStrWidth > width) {
                    int allEmWidth = width - commaPlusNumMoreWidth - commaPlusTimeStrWidth;
                    mParticipants.get(0).name = TextUtils.ellipsize(firstParticipant, paint, allEmWidth, TextUtils.TruncateAt.END).toString();
                }

                text = toColon + " ";
                text += TextUtils.commaEllipsize(getParticipantString(),
                                                 getPaint(),
                                                 width - commaPlusTimeStrWidth,
                                                 res.getQuantityString(R.plurals.plus_x_more, 1),
                                                 res.getQuantityString(R.plurals.plus_x_more, 3)) + ", ";
                // Puts back the full first name after the shortened one was used to build the
                // text, so the next rebuild starts from the original.
                mParticipants.get(0).name = firstParticipant;
            }
            text += timeStr;

            setText(text);
        }
    }

}
