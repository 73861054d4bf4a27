/*
 * Card for drive report entries. DriveReportCardView inflates its layout into itself and binds the
 * summary text view. DriveReportCardHolder binds the profile through MemberCard2 and stores a
 * member observable, but the text changes only after subscribe: each emitted member rewrites the
 * summary line using that member's first name. The expected order of calls is bind, then
 * subscribe, then unsubscribe.
 */
package com.miritec.android.history.adapter.cards;

import com.belroria.android.friendlocator.R;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.miritec.android.history.IntHolder;
import com.miritec.android.map.profile_v2.ProfileRecord;
import com.miritec.kokocore.profile_cell.MemberViewModel;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

public class DriveReportCard {

    public static class DriveReportCardHolder extends MemberCard2 {

        public TextView summaryTv;
        Observable<MemberViewModel> memberObservable;
        Disposable subscription;

        public DriveReportCardHolder(
            Context context,
            DriveReportCard.DriveReportCardView cardView,
            PublishSubject<ProfileRecord> profileSubject,
            PublishSubject<IntHolder> actionSubject) {

            super(context, cardView, profileSubject, actionSubject);

            this.summaryTv = cardView.summaryView;
        }

        /**
         * Only stores the observable; no subscription is made until subscribe is called.
         */
        public void bind(ProfileRecord profile, Observable<MemberViewModel> memberObservable, int position) {
            super.bind(profile, position);
            this.memberObservable = memberObservable;
        }

        public void subscribe() {
            // Returns without subscribing when bind has not yet supplied an observable.
            if (memberObservable == null) {
                return;
            }

            subscription = memberObservable.subscribe(new Consumer() {
                @Override
                public void accept(Object o) throws Exception {
                    updateSummary((MemberViewModel) o);
                }

                public void updateSummary(MemberViewModel member) throws Exception {
                    summaryTv.setText(context.getString(R.string.view_name_s_driving_summary, member.getFirstName()));
                }
            });
        }

        /**
         * Disposal is skipped when there is no subscription or it is already disposed, so repeated
         * calls do nothing.
         */
        public void unsubscribe() {
            if (subscription != null && !subscription.isDisposed()) {
                subscription.dispose();
            }
        }
    }

    public static class DriveReportCardView extends LinearLayout {

        @BindView(R.id.view_summary_tv)
        public TextView summaryView;

        public DriveReportCardView(Context context) {
            super(context);
            initView(context);
        }

        private void initView(Context context) {
            LayoutInflater inflater = LayoutInflater.from(context);
            // With attachToRoot true, inflate returns this card itself, so the layout parameters
            // apply to the card.
            View view = inflater.inflate(R.layout.history_drive_report_card, this, true);
            view.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

            // Binding runs after inflation so the summary view id can be found among the children.
            ButterKnife.bind(this);
        }
    }
}
