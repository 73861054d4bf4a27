/*
 * Looks up a check-in row's map with avatar, label, main text and reaction image by id in the
 * given view; MessageViewHolder builds it from inflated check-in content.
 */
package com.miritec.android.messaging.ui.messagethread.viewholders;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belroria.android.friendlocator.R;
import com.miritec.android.shared.views.MapViewLiteWithAvatar;

public class CheckinViewHolder extends RecyclerView.ViewHolder {
    public MapViewLiteWithAvatar checkinMap;
    public TextView checkinCapsule;
    public TextView primaryText;
    public ImageView reaction;

    /**
     * Any id missing from the view leaves its field null.
     */
    public CheckinViewHolder(View itemView) {
        super(itemView);
        checkinMap = itemView.findViewById(R.id.checkin_map);
        checkinCapsule = itemView.findViewById(R.id.checkin_capsule);
        primaryText = itemView.findViewById(R.id.primary_text);
        reaction = itemView.findViewById(R.id.reaction);
    }
}
