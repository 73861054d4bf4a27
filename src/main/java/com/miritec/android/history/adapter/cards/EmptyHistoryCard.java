/*
 * Card shown when a member has no history entries. NoHistoryCardView inflates the empty-state
 * layout and binds its message view, which the holder keeps. subscribe writes the empty-state
 * message, built from the member's first name, each time the given observable emits a member.
 * unsubscribe disposes that subscription.
 */
package com.miritec.android.history.adapter.cards;

import com.belroria.android.friendlocator.R;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.miritec.kokocore.profile_cell.MemberViewModel;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.Observable;

public class EmptyHistoryCard {

    public static class EmptyHistoryCardHolder extends CardViewHolder {

        public TextView messageView;
        Disposable subscription;

        public EmptyHistoryCardHolder(
            Context context,
            NoHistoryCardView cardView) {

            super(context, cardView);
            this.messageView = cardView.message;
        }

        /**
         * Unlike the drive report card, the observable is passed in here and is not checked for
         * null before use.
         */
        public void subscribe(Observable<MemberViewModel> memberObservable) {
            subscription = memberObservable.subscribe(new Consumer() {
                @Override
                public void accept(Object o) throws Exception {
                    updateMessage((MemberViewModel) o);
                }

                public void updateMessage(MemberViewModel member) throws Exception {
                    String name = member.getFirstName();
                    // TextUtils.isEmpty treats both null and "" as empty, so either falls back to
                    // the generic user string.
                    if (TextUtils.isEmpty(name)) {
                        name = context.getString(R.string.user);
                    }

                    messageView.setText(context.getString(R.string.empty_state_history_list_message, name));
                }
            });
        }

        /**
         * Does nothing when there is no subscription or it is already disposed.
         */
        public void unsubscribe() {
            if (subscription != null && !subscription.isDisposed()) {
                subscription.dispose();
            }
        }

    }

    public static class NoHistoryCardView extends LinearLayout {
        @BindView(R.id.empty_state_message)
        public TextView message;

        public NoHistoryCardView(Context context) {
            super(context);
            initView(context);
        }

        private void initView(Context context) {
            LayoutInflater inflater = LayoutInflater.from(context);
            View view =
                inflater.inflate(R.layout.history_empty_card, this, true);
            // inflate returned this card itself, so the full-width, wrap-height layout parameters
            // apply to the card.
            view.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

            ButterKnife.bind(this);
        }
    }

}
