/*
 * Builds a timeline separator card that shows one period label. TimeLineCardView inflates its
 * layout and binds the label TextView; TimeLineHolder keeps that TextView and, in bindRecord,
 * writes the record's label into it. The holder reads timePeriod in its constructor, so the view
 * must already be bound.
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

import com.miritec.android.map.profile_v2.ProfileRecord;

public class TimeLineCard {

    public static class TimeLineCardView extends LinearLayout {
        @BindView(R.id.time_period_tv)
        public TextView timePeriod;

        public TimeLineCardView(Context context) {
            super(context);
            initView(context);
        }

        private void initView(Context context) {
            // attachToRoot true adds the layout to this card and returns the card, so the
            // full-width params below size the card.
            View v = LayoutInflater.from(context).inflate(R.layout.history_timeline_card, this, true);
            v.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            // Binding follows inflation, since the label id only exists after inflate.
            ButterKnife.bind(this);
        }
    }

    public static class TimeLineHolder extends CardViewHolder {
        public TextView timePeriodView;

        public TimeLineHolder(Context context, TimeLineCardView view) {
            super(context, view);
            timePeriodView = view.timePeriod;
        }

        public void bindRecord(ProfileRecord record) {
            String label = record.getLabel();
            // The label is shown as given, with no empty check, so a record without a label clears
            // whatever the reused holder showed before.
            timePeriodView.setText(label);
        }
    }
}
