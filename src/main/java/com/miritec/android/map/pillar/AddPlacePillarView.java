/*
 * Shows a map card urging the user to add a place of a standard type the active circle still
 * lacks. The constructor picks the first missing type, and setPreviousPlaceType can advance to the
 * next one in a fixed cycle. The chosen mPlaceType then drives the photo, icon, texts, metric
 * events and the place editor opened on tap. The missing-type list is worked out once per instance
 * and cached, so places added later are not reflected until a new instance is made. shouldShow
 * hides the card once the circle has four places or no standard type is missing.
 */
package com.miritec.android.map.pillar;

import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.belroria.android.friendlocator.R;
import com.miritec.android.circle.CirclesManager;
import com.miritec.android.core.models.gson.Circle;
import com.miritec.android.core.models.gson.Place;
import com.miritec.android.map.base.PhotoPillar;
import com.miritec.android.places.PlaceEditActivity;
import com.miritec.android.premium.ui.PremiumUpsellHookDialog;
import com.miritec.android.shared.utils.AndroidUtils;
import com.miritec.android.shared.utils.Metrics;

import java.util.ArrayList;
import java.util.List;

/**
 * Remind the user to add a place to the circle, if it has fewer than 4 places.
 * Cycles through the Home, Work, School, Store and Play types the circle is still missing.
 */
public class AddPlacePillarView extends PhotoPillar {

    /**
     * The card shows only while the place count is below this, so a circle with four places hides
     * it even if some standard types are still missing.
     */
    protected static final int MAX_PLACES_REQUIRED_TO_HIDE = 4;
    /**
     * Cache of missing types, null until the first getMissingPlaceTypes call; after that the same
     * list is returned whatever circle is passed in.
     */
    List<Place.Type> mMissingPlaceTypes = null;
    /**
     * Stays HOME when there is no active circle, the circle has no places, or no type is missing;
     * HOME is also the default branch of every switch below.
     */
    private Place.Type mPlaceType = Place.Type.HOME;
    /**
     * Fixed cycle order; the missing list keeps this order because it is built by copying this
     * list and removing entries.
     */
    private static List<Place.Type> sPlaceTypes = new ArrayList<>();

    static {
        sPlaceTypes.add(Place.Type.HOME);
        sPlaceTypes.add(Place.Type.WORK);
        sPlaceTypes.add(Place.Type.SCHOOL);
        sPlaceTypes.add(Place.Type.SHOP);
        sPlaceTypes.add(Place.Type.PLAY);
    }

    public AddPlacePillarView(AppCompatActivity activity) {
        super(activity);
        Circle activeCircle = CirclesManager.getInstance(mActivity).getActiveCircle();
        // With an empty place list the card keeps HOME, which is also first in the cycle, so
        // skipping the lookup gives the same choice.
        if (activeCircle != null && activeCircle.getPlaces().size() > 0) {
            List<Place.Type> missingPlaces = getMissingPlaceTypes(activeCircle);
            if (!missingPlaces.isEmpty()) {
                mPlaceType = missingPlaces.get(0);
            }
        }
    }

    public static AddPlacePillarView newInstance(AppCompatActivity activity) {
        return new AddPlacePillarView(activity);
    }

    public Place.Type getPlaceType() {
        return mPlaceType;
    }

    /**
     * Moves to the missing type after lastPlaceTypeSeen, wrapping to the start, then logs a view
     * event for whichever type results. Example: missing [WORK, SCHOOL, PLAY] and last seen PLAY
     * gives index 2, and (2 + 1) % 3 = 0 selects WORK. If the last type is not in the list, for
     * instance because a place of that type now exists, indexOf returns -1 and the current type is
     * kept.
     */
    public void setPreviousPlaceType(Place.Type lastPlaceTypeSeen) {
        Circle activeCircle = CirclesManager.getInstance(mActivity).getActiveCircle();
        if (activeCircle != null) {
            List<Place.Type> missingPlaces = getMissingPlaceTypes(activeCircle);
            if (activeCircle != null && activeCircle.getPlaces().size() > 0) {
                int index = missingPlaces.indexOf(lastPlaceTypeSeen);
                if (index >= 0) {
                    mPlaceType = missingPlaces.get((index + 1) % missingPlaces.size());
                }
            }
        }

        // Logged after the type is settled, so the event names the type the card's getters will
        // use.
        switch (mPlaceType) {
            case WORK:
                Metrics.logEvent("card-addwork");
                break;
            case SCHOOL:
                Metrics.logEvent("card-addschool");
                break;
            case SHOP:
                Metrics.logEvent("card-addstore");
                break;
            case PLAY:
                Metrics.logEvent("card-addgym");
                break;
            case HOME:
            default:
                Metrics.logEvent("card-addhome");
                break;
        }
    }

    /**
     * Starts from all five types and removes each type a place reports; places whose type resolves
     * to null are ignored, and removing a type twice does nothing more. Example: places of type
     * HOME and SHOP leave [WORK, SCHOOL, PLAY]. The cached list itself is returned, so every
     * caller shares it.
     */
    private List<Place.Type> getMissingPlaceTypes(Circle circle) {
        if (mMissingPlaceTypes != null) {
            return mMissingPlaceTypes;
        }

        // Copied into a new list so the removals below leave the shared static order untouched.
        mMissingPlaceTypes = new ArrayList<>();
        mMissingPlaceTypes.addAll(sPlaceTypes);

        if (circle != null && circle.getPlaces() != null) {
            for (Place place : circle.getPlaces()) {
                Place.Type type = place.getType(mActivity.getResources());
                if (type != null) {
                    mMissingPlaceTypes.remove(type);
                }
            }
        }

        return mMissingPlaceTypes;
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        View layout = findViewById(R.id.button_view);
        // Recolors the card's button background each time the view is attached.
        AndroidUtils.setViewBackgroundColor(getResources(), layout, R.color.main_blueberry_500);
    }

    @Override
    public boolean shouldShow() {
        // All three must hold: an active circle, fewer than four places, and at least one missing
        // type. Example: places HOME, WORK and SCHOOL give 3 < 4 with SHOP and PLAY missing, so
        // the card shows.
        Circle circle = CirclesManager.getInstance(mActivity).getActiveCircle();
        return circle != null && circle.getPlaces().size() < MAX_PLACES_REQUIRED_TO_HIDE &&
               !getMissingPlaceTypes(circle).isEmpty();
    }

    @Override
    protected int getPhotoResource() {
        switch (mPlaceType) {
            case WORK:
                return R.drawable.work_image;
            case SCHOOL:
                return R.drawable.school_image;
            case SHOP:
                return R.drawable.shop_image;
            case PLAY:
                return R.drawable.play_image;
            case HOME:
            default:
                return R.drawable.home_image;
        }
    }

    @Override
    protected int getIconResource() {
        switch (mPlaceType) {
            case WORK:
                return R.drawable.ic_work;
            case SCHOOL:
                return R.drawable.ic_school;
            case SHOP:
                return R.drawable.ic_shop;
            case PLAY:
                return R.drawable.ic_play;
            case HOME:
            default:
                return R.drawable.ic_home;

        }
    }

    @Override
    protected String getHeaderText() {
        switch (mPlaceType) {
            case WORK:
                return mActivity.getString(R.string.add_work);
            case SCHOOL:
                return mActivity.getString(R.string.add_school);
            case SHOP:
                return mActivity.getString(R.string.add_grocery_store);
            case PLAY:
                return mActivity.getString(R.string.add_gym);
            case HOME:
            default:
                return mActivity.getString(R.string.add_home);
        }
    }

    @Override
    protected String getBodyText() {
        switch (mPlaceType) {
            case WORK:
                return mActivity.getString(R.string.add_work_copy);
            case SCHOOL:
                return mActivity.getString(R.string.add_school_copy);
            case SHOP:
                return mActivity.getString(R.string.add_grocery_store_copy);
            case PLAY:
                return mActivity.getString(R.string.add_gym_copy);
            case HOME:
            default:
                return mActivity.getString(R.string.get_notified_when_someone_arrives_);
        }
    }

    @Override
    protected String getButtonText() {
        switch (mPlaceType) {
            case WORK:
                return mActivity.getString(R.string.add_work);
            case SCHOOL:
                return mActivity.getString(R.string.add_school);
            case SHOP:
                return mActivity.getString(R.string.add_grocery_store);
            case PLAY:
                return mActivity.getString(R.string.add_gym);
            case HOME:
            default:
                return mActivity.getString(R.string.add_home);
        }
    }

    /**
     * When the active circle cannot take another place, shows the premium upsell dialog tagged
     * with the type name and returns without opening the editor. Otherwise logs a tap event and
     * opens PlaceEditActivity for the active circle with a default name for the type. With no
     * active circle the limit check is skipped and the editor still opens.
     */
    @Override
    protected void onButtonPressed() {
        String activeCircleId;
        // Stays false, so every editor launch from this card passes false.
        boolean pendingEdit = false;
        Circle activeCircle = CirclesManager.getInstance(mActivity).getActiveCircle();
        if (activeCircle != null && !activeCircle.canAddPlace(mActivity)) {
            PremiumUpsellHookDialog dialog = PremiumUpsellHookDialog.newInstance(PremiumUpsellHookDialog.PremiumPromoType.PLACES,
                    "places-pillar-premium-show",
                    "places-pillar-premium-click",
                    "places-pillar-premium-click-trial");
            dialog.setPlaceType(mPlaceType.name());
            dialog.show(mActivity);
            return;
        }

        activeCircleId = CirclesManager.getInstance(mActivity).getActiveCircleId();
        switch (mPlaceType) {
            case WORK:
                Metrics.logEvent("card-addwork-tap");
                PlaceEditActivity.startNewPlace(mActivity, 0, mActivity.getString(R.string.place_work), mPlaceType, activeCircleId, pendingEdit);
                break;
            case SCHOOL:
                Metrics.logEvent("card-addschool-tap");
                PlaceEditActivity.startNewPlace(mActivity, 0, mActivity.getString(R.string.place_school), mPlaceType, activeCircleId, pendingEdit);
                break;
            case SHOP:
                Metrics.logEvent("card-addstore-tap");
                PlaceEditActivity.startNewPlace(mActivity, 0, mActivity.getString(R.string.place_grocery_store), mPlaceType, activeCircleId, pendingEdit);
                break;
            case PLAY:
                Metrics.logEvent("card-addgym-tap");
                PlaceEditActivity.startNewPlace(mActivity, 0, mActivity.getString(R.string.place_gym), mPlaceType, activeCircleId, pendingEdit);
                break;
            case HOME:
            default:
                Metrics.logEvent("card-addhome-tap");
                PlaceEditActivity.startNewPlace(mActivity, 0, mActivity.getString(R.string.add_home_home_name), mPlaceType, activeCircleId, pendingEdit);
        }
    }

    @Override
    public int getViewType() {
        // Fixed view type id for this pillar kind; FamilyPillarView returns 0.
        return 9;
    }

}
