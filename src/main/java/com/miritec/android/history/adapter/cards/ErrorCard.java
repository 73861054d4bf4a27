/*
 * Builds a history card that shows one error message. ErrorCardView inflates the error layout into
 * itself and binds its TextView through ButterKnife; ErrorMessageHolder wraps that view for the
 * adapter and keeps the bound TextView so setErrorMessage can change its text. The holder reads
 * errorMessageView in its constructor, so the view must be fully built and bound first.
 */
package com.miritec.android.history.adapter.cards;

import com.belroria.android.friendlocator.R;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;


public class ErrorCard {

    public static class ErrorMessageHolder extends CardViewHolder {

        public TextView messageView;

        public ErrorMessageHolder(Context context, ErrorCardView view) {
            super(context, view);
            messageView = view.errorMessageView;
        }

        public void setErrorMessage(String message) {
            messageView.setText(message);
        }
    }

    public static class ErrorCardView extends LinearLayout {

        @BindView(R.id.error_message_tv)
        public TextView errorMessageView;

        public ErrorCardView(Context context) {
            super(context);
            initView(context);
        }

        private void initView(Context context) {
            // With attachToRoot true the layout is added to this card and inflate returns the card
            // itself, so the layout params below are set on the card.
            View v = LayoutInflater.from(context).inflate(R.layout.history_error_card, this, true);
            v.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            // Binding must come after inflation because the ids are looked up among the children
            // that inflation just added.
            ButterKnife.bind(this);
        }
    }
}
