/*
 * Builds the history upsell card and decides, on each bind, which of its parts to show. The view
 * class inflates the card layout into itself and binds its child views. The holder copies those
 * views once, then reads two feature flags on every bind to choose between a trial hook with a
 * start button and a plain end-of-history message. Trial-button taps are sent as true into a
 * subject supplied by the caller, and each hook shown is reported to metrics with the variation
 * string.
 */
package com.miritec.android.history.adapter.cards;

import com.belroria.android.friendlocator.R;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.miritec.android.core.models.gson.Features;
import com.miritec.android.shared.utils.MetricsApi;

import io.reactivex.subjects.PublishSubject;

public class UpsellCard {
    public static class UpsellCardView extends LinearLayout {

        @BindView(R.id.upgrade_header) TextView upgradeHeader;
        @BindView(R.id.upgrade_text) TextView upgradeText;
        @BindView(R.id.end_text) TextView endText;
        @BindView(R.id.hook_view) View hookView;
        @BindView(R.id.start_free_trial_btn) Button startTrialButton;

        public UpsellCardView(Context context) {
            super(context);
            inflateLayout(context);
        }

        /**
         * Inflation attaches the card layout to this view, and binding must follow it, since each
         * annotated id has to exist by then.
         */
        private void inflateLayout(Context context) {
            LayoutInflater inflater = LayoutInflater.from(context);
            LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            // With attachToRoot true, inflate returns this view itself, so the match-parent,
            // wrap-content params are set on the card and not on a child.
            inflater.inflate(R.layout.history_upsell_hook_card, this, true).setLayoutParams(layoutParams);
            ButterKnife.bind(this);
        }
    }

    /**
     * Takes its views from an already bound UpsellCardView, so that view must be bound before this
     * constructor runs.
     */
    public static class UpsellCardHolder extends CardViewHolder {
        private TextView headerText;
        private TextView bodyText;
        private TextView endText;
        private Button startTrialButton;
        private View hookView;
        private PublishSubject<Boolean> trialClicks;

        @SuppressLint("CheckResult")
        public UpsellCardHolder(Context context,
                                UpsellCardView itemView,
                                PublishSubject<Boolean> trialClicks) {
            super(context, itemView);
            headerText = itemView.upgradeHeader;
            bodyText = itemView.upgradeText;
            endText = itemView.endText;
            hookView = itemView.hookView;
            startTrialButton = itemView.startTrialButton;
            this.trialClicks = trialClicks;
        }

        /**
         * Every branch sets the hook and end-text visibility and the button listener because
         * holders are recycled. A tappable trial button appears only when pro upsells are on and
         * the trial has not ended. Example: with the pro and discount flags on, trialEnded false
         * and upgradePossible false, the card shows the hook with the discount header and body, a
         * bound button, and the end-of-history line below it.
         */
        public void bind(String upsellVariation, boolean trialEnded, boolean upgradePossible) {
            // The discount flag only changes which header and body strings are used; the pro flag
            // decides whether a hook can appear at all.
            boolean isDiscountEnabled = Features.isEnabledForAnyCircle(context, "kokoAllHooksDPMonthly2019Q1");
            boolean isProEnabled = Features.isEnabledForAnyCircle(context, "kokoPremiumUpsells");

            if (isProEnabled) {
                // An ended trial hides the hook and clears the button listener, so a listener left
                // from an earlier bind cannot start a trial.
                if (trialEnded) {
                    hookView.setVisibility(View.GONE);
                    startTrialButton.setOnClickListener(null);
                    endText.setVisibility(View.VISIBLE);
                    endText.setText(context.getString(R.string.you_have_reached_the_end_of_30day_koko));
                }
                else {
                    // The two upgrade branches differ only in the end text: it is hidden here and
                    // shown with the end-of-history message in the other branch.
                    if (upgradePossible) {
                        hookView.setVisibility(View.VISIBLE);
                        headerText.setText(context.getString(isDiscountEnabled ?
                                R.string.upgrade_to_dp_life360 :
                                R.string.upgrade_to_plus_life360));

                        bodyText.setText(context.getString(isDiscountEnabled ?
                                R.string.access_30_days_dp_upgrade :
                                R.string.access_30_days_upgrade));
                        bindTrialButton();
                        endText.setVisibility(View.GONE);

                        // Reported on every bind that shows the hook, so rebinding the same card
                        // counts again.
                        MetricsApi.trackEvent(context, "history-profilecard-premium-show", "variant", upsellVariation);
                    }
                    else {
                        hookView.setVisibility(View.VISIBLE);
                        headerText.setText(context.getString(isDiscountEnabled ?
                                R.string.upgrade_to_dp_life360 :
                                R.string.upgrade_to_plus_life360));
                        bodyText.setText(context.getString(isDiscountEnabled ?
                                R.string.access_30_days_dp_upgrade :
                                R.string.access_30_days_upgrade));
                        bindTrialButton();
                        endText.setVisibility(View.VISIBLE);
                        endText.setText(context.getString(R.string.you_have_reached_the_end_of_history_koko));

                        MetricsApi.trackEvent(context, "history-profilecard-premium-show", "variant", upsellVariation);
                    }
                }
            }
            else {
                // Without pro upsells the card is only an end message, and its text depends on
                // whether the trial ended.
                hookView.setVisibility(View.GONE);
                startTrialButton.setOnClickListener(null);
                endText.setVisibility(View.VISIBLE);
                if (trialEnded) {
                    endText.setText(context.getString(R.string.you_have_reached_the_end_of_30day_koko));
                }
                else {
                    endText.setText(context.getString(R.string.you_have_reached_the_end_of_history_koko));
                }
            }
        }

        private void bindTrialButton() {
            startTrialButton.setOnClickListener(this::onStartTrialClicked);
        }

        private void onStartTrialClicked(View view) {
            trialClicks.onNext(true);
        }
    }
}
