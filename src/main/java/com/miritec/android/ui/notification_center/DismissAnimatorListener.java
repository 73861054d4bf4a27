package com.miritec.android.ui.notification_center;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

/**
 * End of a card's dismiss animation (or its cancel): the container and the card get their own
 * heights back and the container its alpha; a holder still showing the card shows it collapsed.
 */
class DismissAnimatorListener extends AnimatorListenerAdapter {

    private final NotificationCenterAdapter adapter;
    private final String cardId;
    private final NotificationCenterAdapter.NotificationViewHolder viewHolder;
    private final FrameLayout.LayoutParams flp;
    private final int savedFlpHeight;
    private final RecyclerView.LayoutParams rlp;
    private final int savedRlpHeight;

    DismissAnimatorListener(NotificationCenterAdapter adapter, String cardId, NotificationCenterAdapter.NotificationViewHolder viewHolder,
            FrameLayout.LayoutParams flp, int savedFlpHeight, RecyclerView.LayoutParams rlp, int savedRlpHeight) {
        this.adapter = adapter;
        this.cardId = cardId;
        this.viewHolder = viewHolder;
        this.flp = flp;
        this.savedFlpHeight = savedFlpHeight;
        this.rlp = rlp;
        this.savedRlpHeight = savedRlpHeight;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        flp.height = savedFlpHeight;
        viewHolder.container.setLayoutParams(flp);
        viewHolder.container.setAlpha(1f);
        rlp.height = savedRlpHeight;
        viewHolder.card.setLayoutParams(rlp);
        if (cardId.equals(viewHolder.notificationId)) {
            viewHolder.container.setVisibility(View.GONE);
        }
    }
}
