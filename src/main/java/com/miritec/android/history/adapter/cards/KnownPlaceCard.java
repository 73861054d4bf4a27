/*
 * Renders a history entry for time spent at a named place: a place line, a time range and an icon
 * chosen by place type. KnownPlaceCardView inflates its layout and binds the three views;
 * KnownPlaceHolder extends MemberCard2, passing through the name and link-type subjects, and
 * copies the bound views. In bind the superclass handles the record first, then the holder fills
 * the place-specific views from the record's name, end time and timestamp.
 */
package com.miritec.android.history.adapter.cards;

import com.belroria.android.friendlocator.R;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.miritec.android.history.IntHolder;
import com.miritec.android.map.profile_v2.ProfileRecord;
import com.miritec.android.shared.utils.TimeFormatter;
import com.miritec.kokocore.utils.KokoViewHelper;
import com.miritec.utils360.PlaceUtils;

import io.reactivex.subjects.PublishSubject;

public class KnownPlaceCard {

    public static class KnownPlaceCardView extends LinearLayout {

        @BindView(R.id.icon_iv)
        public ImageView icon;
        @BindView(R.id.at_place_tv)
        public TextView atPlace;
        @BindView(R.id.event_time_tv)
        public TextView eventTime;

        public KnownPlaceCardView(Context context) {
            super(context);
            initView(context);
        }

        private void initView(Context context) {
            View v = LayoutInflater.from(context).inflate(R.layout.history_known_place_card, this, true);
            v.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            // Binding follows inflation because the ids are searched among the freshly inflated
            // children.
            ButterKnife.bind(this);
            KokoViewHelper.setupView(this);
        }
    }

    public static class KnownPlaceHolder extends MemberCard2 {

        public ImageView iconView;
        public TextView atPlaceView;
        public TextView eventTimeView;

        public KnownPlaceHolder(Context context,
                                KnownPlaceCardView view,
                                PublishSubject<ProfileRecord> nameSubject,
                                PublishSubject<IntHolder> linkTypeSubject) {

            // The views are read from the card after the superclass constructor runs, so the card
            // must already be bound when it is passed in.
            super(context, view, nameSubject, linkTypeSubject);
            iconView = view.icon;
            atPlaceView = view.atPlace;
            eventTimeView = view.eventTime;
        }

        @Override
        public void bind(ProfileRecord record, int position) {
            // The superclass binds first, so its part of the card is updated even when the name
            // check below returns early.
            super.bind(record, position);
            String name = record.getLastName();
            // With a null or empty name the method stops here, so the place text, time and icon
            // keep whatever they last showed on a reused holder, or their layout defaults.
            if (TextUtils.isEmpty(name))
                return;

            // at_place_name is used as a format string with the place name as its one argument.
            String atPlace = String.format(context.getString(R.string.at_place_name), name);
            atPlaceView.setText(atPlace);

            long etaPlace = record.getEndTime();
            long startPlace = record.getTimestamp();
            // The end time is passed as the first argument and the record's timestamp as the
            // second; the formatter's parameter order decides how they are read.
            eventTimeView.setText(TimeFormatter.formatTimeRangeWithDuration(context, etaPlace, startPlace));

            // The type is derived from the place name using the app's resources, not from a type
            // field on the record.
            PlaceUtils.Type placeType = PlaceUtils.getPlaceType(context.getResources(), name);
            switch (placeType) {
                case HOME:
                    iconView.setImageResource(R.drawable.ic_home_koko);
                    break;
                case SCHOOL:
                    iconView.setImageResource(R.drawable.ic_school_koko);
                    break;
                case WORK:
                    iconView.setImageResource(R.drawable.ic_work_koko);
                    break;
                case SHOP:
                    iconView.setImageResource(R.drawable.ic_grocery_koko);
                    break;
                case PLAY:
                    iconView.setImageResource(R.drawable.ic_gym_koko);
                    break;
                case PARK:
                    iconView.setImageResource(R.drawable.ic_park_koko);
                    break;
                // Any type not listed above, including values added to the enum later, falls back
                // to the gray location icon.
                default:
                    iconView.setImageResource(R.drawable.ic_location_gray);
                    break;
            }
        }
    }
}
