/*
 * Builds a history card that only shows a progress spinner while data loads. LoadingCardView
 * inflates the loading layout into itself and binds the ProgressBar through ButterKnife;
 * LoadingHolder wraps that view for the adapter and keeps a reference to the bound spinner. The
 * holder reads progressBar in its constructor, so the view must already be built and bound.
 */
package com.miritec.android.history.adapter.cards;

import com.belroria.android.friendlocator.R;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import butterknife.BindView;
import butterknife.ButterKnife;


public class LoadingCard {

    public static class LoadingHolder extends CardViewHolder {

        public ProgressBar progressBarView;

        public LoadingHolder(Context context, LoadingCardView view) {
            super(context, view);
            progressBarView = view.progressBar;
        }
    }

    public static class LoadingCardView extends LinearLayout {

        @BindView(R.id.loading_spinner)
        public ProgressBar progressBar;

        public LoadingCardView(Context context) {
            super(context);
            initView(context);
        }

        private void initView(Context context) {
            // attachToRoot true adds the layout to this card and returns the card, so the params
            // below apply to the card itself.
            View v = LayoutInflater.from(context).inflate(R.layout.history_loading_card, this, true);
            v.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            // Must run after inflation, since the spinner id only exists among the inflated
            // children.
            ButterKnife.bind(this);
        }
    }
}
