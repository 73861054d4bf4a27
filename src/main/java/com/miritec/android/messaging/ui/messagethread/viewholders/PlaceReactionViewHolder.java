/*
 * Holds the place-reaction map with avatar, its location text and action text, found by id;
 * MessageViewHolder builds it from a view inflated into its reaction frame.
 */
package com.miritec.android.messaging.ui.messagethread.viewholders;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belroria.android.friendlocator.R;
import com.miritec.android.shared.views.MapViewLiteWithAvatar;

public class PlaceReactionViewHolder extends RecyclerView.ViewHolder {
    public MapViewLiteWithAvatar placeReactionMap;
    public TextView placeReactionLocation;
    public TextView placeAction;

    public PlaceReactionViewHolder(View itemView) {
        super(itemView);
        placeReactionMap = itemView.findViewById(R.id.place_reaction_map);
        placeReactionLocation = itemView.findViewById(R.id.place_reaction_location);
        placeAction = itemView.findViewById(R.id.place_action);
    }
}
