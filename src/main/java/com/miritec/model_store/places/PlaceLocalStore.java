/*
 * Keeps place entities in a Realm-backed local store and also applies changes that arrive on the
 * event bus. The constructor only obtains two event streams, and activate subscribes to them: one
 * rewrites the alert flag of a stored place and one inserts a checked-in place. Each handler adds
 * its own database subscription to the same CompositeDisposable. That container is created in
 * activate and disposed in deactivate, so events are handled only between those two calls.
 */
package com.miritec.model_store.places;

import android.content.Context;
import android.os.Bundle;

import com.miritec.android.core360.bus.EventBus;
import com.miritec.android.shared.utils.L360Log;
import com.miritec.model_store.base.StoreConstants;
import com.miritec.model_store.base.localstore.PlaceConverter;
import com.miritec.model_store.base.localstore.PlaceEntity;
import com.miritec.model_store.base.localstore.PlaceRealm;
import com.miritec.model_store.base.localstore.RealmLocalStore;
import com.miritec.model_store.base.results.Result;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;

public class PlaceLocalStore extends RealmLocalStore<PlaceEntity, PlaceRealm, PlaceConverter> {
    private static final String TAG = "a";

    /**
     * Null before activate. Holds both event subscriptions and every per-event update, so
     * disposing it in deactivate cancels them together.
     */
    io.reactivex.disposables.CompositeDisposable disposables;

    Observable<Bundle> hasAlertsObservable;
    Observable<Bundle> checkinObservable;

    public PlaceLocalStore(EventBus eventBus) {
        super(PlaceEntity.class, PlaceRealm.class, new PlaceConverter());

        hasAlertsObservable = eventBus.observe(11);
        checkinObservable = eventBus.observe(17);
    }

    @Override
    public String getStoreName() {
        return "PlaceStore";
    }

    @Override
    public int getSchemaVersion() {
        return StoreConstants.MIN_LEVEL;
    }

    @Override
    public void activate(Context context) {
        super.activate(context);

        disposables = new io.reactivex.disposables.CompositeDisposable();

        disposables.add(hasAlertsObservable.subscribe(this::updateHasAlerts));
        disposables.add(checkinObservable.subscribe(this::addCheckinPlace));
    }

    @Override
    public void deactivate() {
        // Guarded because deactivate may run before any activate, when disposables is still null.
        if (disposables != null && !disposables.isDisposed())
            disposables.dispose();
    }

    /**
     * The place id is expected in "id:circleId" form, and a missing key parses to empty ids.
     * firstElement takes the current stored entity once, so the update written here does not feed
     * back into this lookup.
     */
    private void updateHasAlerts(Bundle bundle) {
        String placeId = bundle.getString("KEY_PLACE_ID");
        boolean hasAlerts = bundle.getBoolean("KEY_PLACE_HAS_ALERTS");

        disposables.add(getObservable(CompoundCircleId.parse(placeId))
                        .firstElement().flatMapObservable(place -> withHasAlerts(hasAlerts, place))
                        .subscribe(PlaceLocalStore::logHasAlertsResult, PlaceLocalStore::logHasAlertsError)
        );
    }

    /**
     * Rebuilds the stored place with only hasAlerts replaced; the fourteen arguments must stay in
     * the constructor's order, or fields would be swapped.
     */
    private ObservableSource<Result<PlaceEntity>> withHasAlerts(boolean hasAlerts, PlaceEntity place) throws Exception {
        return update(new PlaceEntity(place.getId(),
                place.getName(),
                place.getSource(),
                place.getSourceId(),
                place.getOwnerId(),
                place.getLatitude(),
                place.getLongitude(),
                place.getRadius(),
                place.getAddress(),
                place.getPriceLevel(),
                place.getWebsite(),
                place.getTypes(),
                hasAlerts,
                place.getSelectionType()));
    }

    private static void logHasAlertsResult(Result<PlaceEntity> placeResult) throws Exception {
        String message = "Modifying hasAlerts result " + placeResult.getState() + " " + placeResult.getOldEntity();
    }

    private static void logHasAlertsError(Throwable throwable) throws Exception {
        String message = "Modifying hasAlerts failed " + throwable.getLocalizedMessage();
        L360Log.logError(TAG, message, throwable);
    }

    /**
     * Inserts the place carried in the event bundle into the local store.
     */
    private void addCheckinPlace(Bundle data) {
        PlaceEntity place = data.getParcelable("KEY_CHECKIN_PLACE");

        disposables.add(create(place)
                .subscribe(PlaceLocalStore::logCheckinResult, PlaceLocalStore::ignoreCheckinError)
        );
    }

    private static void logCheckinResult(Result<PlaceEntity> placeEntityResult) throws Exception {
        if (placeEntityResult.isSuccess()) {
            String message = "Added checkin place to local store " + placeEntityResult.getOldEntity();
        } else {
            placeEntityResult.isError();
        }
    }

    /**
     * An error consumer is passed even though it does nothing, so a failed insert is not routed to
     * RxJava's global error handler.
     */
    private static void ignoreCheckinError(Throwable throwable) throws Exception {
        // Errors are ignored.
    }

}
