/*
 * Holds a photo image, an error text and a reaction image, each found by id in the given view;
 * MessageViewHolder builds one only when its layout has a photo view.
 */
package com.miritec.android.messaging.ui.messagethread.viewholders;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belroria.android.friendlocator.R;

public class PhotoViewHolder extends RecyclerView.ViewHolder {
    public ImageView photo;
    public TextView errorText;
    public ImageView reaction;

    public PhotoViewHolder(View itemView) {
        super(itemView);
        photo = itemView.findViewById(R.id.the_photo);
        errorText = itemView.findViewById(R.id.error_text);
        reaction = itemView.findViewById(R.id.reaction);
    }
}
