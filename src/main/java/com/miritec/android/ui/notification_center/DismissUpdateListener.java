package com.miritec.android.ui.notification_center;

import android.animation.AnimatorSet;
import android.animation.ValueAnimator;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Each step of a card's dismiss animation: the card takes the animated height. Once the holder
 * shows another card (it was recycled), the animation is cancelled.
 */
class DismissUpdateListener implements ValueAnimator.AnimatorUpdateListener {

    private final NotificationCenterAdapter adapter;
    private final String cardId;
    private final NotificationCenterAdapter.NotificationViewHolder viewHolder;
    private final RecyclerView.LayoutParams rlp;
    private final AnimatorSet animatorSet;

    DismissUpdateListener(NotificationCenterAdapter adapter, String cardId, NotificationCenterAdapter.NotificationViewHolder viewHolder,
            RecyclerView.LayoutParams rlp, AnimatorSet animatorSet) {
        this.adapter = adapter;
        this.cardId = cardId;
        this.viewHolder = viewHolder;
        this.rlp = rlp;
        this.animatorSet = animatorSet;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        if (!cardId.equals(viewHolder.notificationId)) {
            animatorSet.cancel();
            return;
        }
        rlp.height = (Integer) animation.getAnimatedValue();
        viewHolder.card.setLayoutParams(rlp);
    }
}
