/*
 * Map pillar card that prompts the user to add a Home place, built on BasicGraphicPillarView,
 * which draws an image, header, body and button from the overridden getters. shouldShow decides
 * whether the card appears. onAttachedToWindow logs an impression each time the card is attached.
 * The button logs a tap and opens the place-adding map, preset to the home name and
 * Place.Type.HOME.
 */
package com.miritec.android.ui.map.pillar;

import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;

import com.belroria.android.friendlocator.R;
import com.miritec.android.data.CircleStore;
import com.miritec.android.core.UserManager;
import com.miritec.android.core.models.gson.Circle;
import com.miritec.android.core.models.gson.Place;
import com.miritec.android.ui.map.base.BasicGraphicPillarView;
import com.miritec.android.ui.places.AddPlaceMapLauncher;
import com.miritec.android.utils.Analytics;

public class AddHomePillarView extends BasicGraphicPillarView {

    public AddHomePillarView(AppCompatActivity activity) {
        super(activity);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        Analytics.trackEvent("card-addhome");
    }

    @Override
    public int getViewType() {
        return 3;
    }

    @Override
    protected int getImageResource() {
        return R.drawable.img_pillar_card_add_place;
    }

    @Override
    protected int getImageLayoutGravity() {
        return Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
    }

    @Override
    protected int getImageBackgroundColor() {
        return mActivity.getResources().getColor(R.color.cyan);
    }

    @Override
    protected String getHeaderText() {
        return mActivity.getString(R.string.add_home);
    }

    @Override
    protected String getBodyText() {
        return mActivity.getString(R.string.get_notified_when_someone_arrives_);
    }

    @Override
    protected String getButtonText() {
        return mActivity.getString(R.string.add_home);
    }

    @Override
    protected void onButtonPressed() {
        Analytics.trackEvent("card-addhome-tap");
        AddPlaceMapLauncher.launch(mActivity, mActivity.getString(R.string.add_home_home_name), Place.Type.HOME);
    }

    /**
     * Shown only when there is an active circle whose places data flag is set and whose place list
     * is non-null and empty, and the user is not blocked until invite. One saved place already
     * hides it. hasPlacesData is checked before the size, so an empty list counts only when that
     * flag is set.
     */
    @Override
    public boolean shouldShow() {
        Circle circle = CircleStore.getInstance(mActivity).getActiveCircle();
        return circle != null
                && circle.hasPlacesData()
                && (circle.getPlaces() != null && circle.getPlaces().size() == 0)
                && !UserManager.getInstance(mActivity).isBlockedUntilInvite();
    }
}
