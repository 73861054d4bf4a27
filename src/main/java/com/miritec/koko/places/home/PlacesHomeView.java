/*
 * Draws the places home screen and shows its dialogs. The constructor sets an empty
 * FlexibleAdapter, inflates the layout into this view and binds its children; after attachment the
 * keyboard is hidden with a short delay. The dialog methods build KokoDialog or AlertDialog
 * instances from string resources and hand the caller's listeners to the buttons, so the user's
 * choice flows back to the presenter.
 */
package com.miritec.koko.places.home;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;

import butterknife.ButterKnife;

import com.google.android.gms.maps.model.LatLng;
import com.miritec.android.core.models.gson.Features;
import com.miritec.koko.R;
import com.miritec.koko.base_list.BaseListView;
import com.miritec.koko.base_ui.ViewUtils;
import com.miritec.koko.base_ui.dialogs.KokoDialog;
import com.miritec.koko.safety.dialog.MapViewLite;

import eu.davidea.flexibleadapter.FlexibleAdapter;

import io.reactivex.functions.Consumer;

public class PlacesHomeView extends BaseListView {

    @SuppressWarnings("WeakerAccess")
    public PlacesHomeView(Context context) {
        super(context);
        setupView(context);
    }

    private void setupView(Context context) {
        setAdapter(new FlexibleAdapter<>(null));
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // attachToRoot is true, so the layout's views become children of this view, and
        // ButterKnife.bind must follow because it looks those children up.
        inflater.inflate(R.layout.places_home_view, this, true);
        ButterKnife.bind(this);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Hiding is posted to run 300 ms after attachment instead of at once, and it uses the
        // window token current when the action runs.
        this.postDelayed(() -> {
            hideKeyboard();
        }, 300);
    }

    private void hideKeyboard() {
        ViewUtils.hideKeyboard(getContext(), getWindowToken());
    }

    void showPlaceAddedDialog(boolean isPremium, Consumer<KokoDialog> clickListener,
                              LatLng location, String placeName) {
        KokoDialog.Builder dialogBuilder = new KokoDialog.Builder();
        LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The map view is inflated without a parent and given the location; it is the content of
        // both dialog variants.
        MapViewLite mapView = (MapViewLite)inflater.inflate(R.layout.dialog_map_view, null);
        mapView.setPosition(location);
        KokoDialog dialog;
        // Premium users are asked to turn on notifications; others see the place alert limit and
        // an offer of unlimited notifications. Both variants can be cancelled and report a primary
        // tap to clickListener.
        if (isPremium) {
            dialog = dialogBuilder.setContentView(mapView)
                    .setTitle(String.format(getContext().getString(R.string.place_x_added), placeName))
                    .setBody(getContext().getString(R.string.turn_on_notifications_msg))
                    .setClickable(true)
                    .setCancelable(true)
                    .setPrimaryButton(getContext().getString(R.string.turn_on_notifications))
                    .setOnPrimaryClick(clickListener).build(getViewContext());
        } else {
            // The limit in the message comes from a feature value raised to at least two: a value
            // of 0 gives 2, a value of 5 stays 5.
            int maxPlaces = Features.get(getViewContext(), "freePlaceAlertCount");
            // the message never names fewer than two free place alerts
            if (maxPlaces < 2) {
                maxPlaces = 2;
            }
            // A second feature check, true if enabled for any circle, picks which of two message
            // strings carries the limit.
            String body = Features.isEnabledForAnyCircle(getContext(), "kokoAllHooksDPMonthly2019Q1") ?
                    getContext().getString(R.string.place_alert_limit_reached_dp, maxPlaces) :
                    getContext().getString(R.string.place_alert_limit_reached, maxPlaces);
            dialog = dialogBuilder.setContentView(mapView)
                    .setTitle(String.format(getContext().getString(R.string.place_x_added), placeName))
                    .setBody(body)
                    .setPrimaryButton(getContext().getString(R.string.premium_get_unlimited_notifications))
                    .setClickable(true)
                    .setCancelable(true)
                    .setOnPrimaryClick(clickListener)
                    .build(getViewContext());
        }
        dialog.showDialog();
    }

    @SuppressWarnings("WeakerAccess")
    public void showDeleteConfirmation(DialogInterface.OnClickListener cancelClick,
                                       DialogInterface.OnClickListener removeClick) {
        // hide the keyboard before showing the dialog
        ViewUtils.hideKeyboard(getContext(), getWindowToken());
        // The positive remove button gets removeClick and the negative cancel button gets
        // cancelClick, though the parameters arrive cancel first. A back press or outside tap
        // cancels the dialog without calling either listener, since no cancel listener is set.
        new AlertDialog.Builder(getContext())
                .setMessage(R.string.delete_place_suggestion_msg)
                .setPositiveButton(R.string.btn_remove, removeClick)
                .setNegativeButton(R.string.btn_cancel, cancelClick)
                .create()
                .show();
    }

    void showUpsellDialog(Consumer<KokoDialog> clickListener, Consumer<KokoDialog> tutorialListener, int daysOfTrial) {
        KokoDialog.Builder dialogBuilder = new KokoDialog.Builder();
        Context context = getContext();
        // The icon string is substituted into both the title and the body; only the title is
        // parsed as HTML.
        String icon = context.getString(R.string.premium_promo_plus_tier);
        LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View upsellChart = inflater.inflate(R.layout.upsell_places, null);
        String title = context.getString(R.string.upgrade_for_unlimited_place_alerts, icon);
        Spanned styledTitle;
        // API 24 and up uses the flag overload of Html.fromHtml in legacy mode; older versions use
        // the single-argument form, which parses the same way.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            styledTitle = Html.fromHtml(title, Html.FROM_HTML_MODE_LEGACY);
        } else {
            styledTitle = Html.fromHtml(title);
        }

        // The primary button shows the trial length from daysOfTrial and triggers clickListener;
        // the secondary learn more button triggers tutorialListener.
        KokoDialog dialog = dialogBuilder.setContentView(upsellChart)
                .setTitle(styledTitle)
                .setBody(context.getString(R.string.eidt_alerts_upsell_message, icon))
                .setPrimaryButton(context.getString(R.string.premium_checkout_trial_for_x_days, daysOfTrial))
                .setClickable(true)
                .setCancelable(true)
                .setOnPrimaryClick(clickListener)
                .setSecondaryButton(getContext().getString(R.string.learn_more))
                .setOnSecondaryClick(tutorialListener)
                .build(getViewContext());
        dialog.showDialog();
    }

}
