/*
 * Shows a card with the estimated time to reach a person and opens map directions when tapped.
 * GetDirectionsCardView inflates its layout and binds the ETA TextView; GetDirectionsHolder takes
 * that TextView and, in bindData, fills it from a DirectionsCellViewModel and installs a click
 * listener on the whole item. A tap records a metrics event and then passes the view model's
 * latitude and longitude, together with DirectionsReceiver, to the maps helper.
 */
package com.miritec.android.history.adapter.cards;

import com.belroria.android.friendlocator.R;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.miritec.android.history.DirectionsReceiver;
import com.miritec.android.shared.utils.AndroidUtils;
import com.miritec.android.shared.utils.MetricsApi;
import com.miritec.koko.pillar_child.profile.DirectionsCellViewModel;
import com.miritec.kokocore.utils.KokoViewHelper;

public class GetDirectionsCard {

    public static class GetDirectionsHolder extends CardViewHolder {
        public TextView etaView;

        public GetDirectionsHolder(Context context, GetDirectionsCardView view) {
            super(context, view);
            etaView = view.eta;
        }

        public void bindData(final DirectionsCellViewModel viewModel) {
            String eta = viewModel.getEtaToPerson();
            // A null or empty ETA hides the text with GONE so it takes no space; the other branch
            // sets VISIBLE explicitly so a reused holder hidden for an earlier item shows again.
            if (TextUtils.isEmpty(eta)) {
                etaView.setVisibility(View.GONE);
            } else {
                etaView.setVisibility(View.VISIBLE);
                etaView.setText(eta);
            }

            // The listener is replaced on every bind and captures this call's viewModel, so a tap
            // always uses the most recently bound data.
            itemView.setOnClickListener(view -> openDirections(viewModel, view));
        }

        private void openDirections(DirectionsCellViewModel viewModel, View view) {
            // The event is tracked before the directions are opened, using the holder's context
            // rather than the clicked view.
            MetricsApi.trackEvent(context, "actionbar-eta");
            AndroidUtils.openMapsDirectionsWithReceiver(context,
                    viewModel.getLocation().getLatitude(),
                    viewModel.getLocation().getLongitude(),
                    DirectionsReceiver.class);
        }
    }

    public static class GetDirectionsCardView extends LinearLayout {
        @BindView(R.id.eta_tv)
        public TextView eta;

        public GetDirectionsCardView(Context context) {
            super(context);
            initView(context);
        }

        private void initView(Context context) {
            // attachToRoot true places the layout inside this card, so the params below size the
            // card to full width and content height.
            View v = LayoutInflater.from(context).inflate(R.layout.history_get_directions_card, this, true);
            v.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            ButterKnife.bind(this);
            KokoViewHelper.setupView(this);
        }
    }
}
