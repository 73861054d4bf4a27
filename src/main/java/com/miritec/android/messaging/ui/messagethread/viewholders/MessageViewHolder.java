/*
 * Collects the child views of one message row and, depending on its flags, attaches optional
 * check-in and place-reaction sub-layouts. Fixed children are looked up by id, while the optional
 * parts are inflated hidden and wrapped in their own holders, so binding code must make them
 * visible. Nested map details are always wrapped, and a photo holder is created only when the
 * layout contains a photo view. Holders for the optional parts stay null when they are not built.
 */
package com.miritec.android.messaging.ui.messagethread.viewholders;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belroria.android.friendlocator.R;
import com.miritec.android.shared.views.CollageAvatarView;

public class MessageViewHolder extends RecyclerView.ViewHolder {

    public ViewGroup container;
    public TextView datetime;
    public CollageAvatarView avatar;
    public TextView from;
    public LinearLayout content;
    public TextView text;
    public LinearLayout actions;
    public TextView failed;
    public View actionsDivider;
    public FrameLayout reactionMapView;
    public CheckinViewHolder checkinHolder;
    public MapViewHolder nestedDetails;
    public PlaceReactionViewHolder placeReactionHolder;
    public PhotoViewHolder photoHolder;
    public String messageKey;


    /**
     * The flags decide whether checkinHolder and placeReactionHolder are created; each is left
     * null when its flag is false.
     */
    public MessageViewHolder(View itemView, boolean includeCheckin, boolean includePlaceReaction) {
        super(itemView);

        container = itemView.findViewById(R.id.container);
        datetime = itemView.findViewById(R.id.datetime);
        avatar = itemView.findViewById(R.id.avatar);
        from = itemView.findViewById(R.id.from);
        content = itemView.findViewById(com.miritec.inapppurchase.R.id.content);
        text = itemView.findViewById(butterknife.R.id.text);
        failed = itemView.findViewById(R.id.failed);
        reactionMapView = itemView.findViewById(R.id.reaction_map_view);
        actionsDivider = itemView.findViewById(R.id.actions_divider);
        actions = itemView.findViewById(butterknife.R.id.actions);
        // The base holder constructor needs a non-null view, so every row layout used here must
        // contain nested_details.
        nestedDetails = new MapViewHolder(itemView.findViewById(R.id.nested_details));

        if (includeCheckin) {
            // Passing content as the parent lets the layout's parameters resolve without attaching
            // it; they are then replaced with wrap-content LinearLayout parameters before it is
            // added hidden to content.
            View checkin_inflated = LayoutInflater.from(itemView.getContext()).inflate(R.layout.message2_thread_item_checkin_content, content, false);
            checkin_inflated.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            checkin_inflated.setVisibility(View.GONE);
            content.addView(checkin_inflated);
            checkinHolder = new CheckinViewHolder(checkin_inflated);
        }

        // The reaction goes into the frame rather than content; the frame is made visible while
        // the inflated view stays hidden until bound.
        if (includePlaceReaction) {
            View placeReactionView = LayoutInflater.from(itemView.getContext()).inflate(R.layout.message2_thread_item_place_reaction, content, false);
            placeReactionView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            placeReactionView.setVisibility(View.GONE);
            reactionMapView.addView(placeReactionView);
            reactionMapView.setVisibility(View.VISIBLE);
            placeReactionHolder = new PlaceReactionViewHolder(placeReactionView);
        }

        // A photo view is optional in the row layout, so photoHolder is null when the layout has
        // none.
        View photoView = itemView.findViewById(R.id.photo_view);
        if (photoView != null) {
            photoHolder = new PhotoViewHolder(photoView);
        }
    }
}
