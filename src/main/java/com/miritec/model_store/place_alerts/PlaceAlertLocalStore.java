/*
 * Persists place alerts through the Realm-backed base store and, while active, follows a
 * caller-supplied stream of Bundles that announce deleted members of a circle. For each bundle it
 * takes one snapshot of that circle's alerts, groups them by member id, and deletes every alert
 * owned by a listed member. activate starts this listener after the base activation, and
 * deactivate disposes it after the base deactivation.
 */
package com.miritec.model_store.place_alerts;

import android.content.Context;
import android.os.Bundle;

import com.miritec.model_store.base.StoreConstants;
import com.miritec.model_store.base.localstore.PlaceAlertConverter;
import com.miritec.model_store.base.localstore.PlaceAlertEntity;
import com.miritec.model_store.base.localstore.PlaceAlertRealm;
import com.miritec.model_store.base.localstore.RealmLocalStore;
import com.miritec.model_store.base.results.Result;

import io.reactivex.disposables.Disposable;
import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Locally persists the PlaceAlerts.
 */

public class PlaceAlertLocalStore extends RealmLocalStore<PlaceAlertEntity, PlaceAlertRealm, PlaceAlertConverter> {
    private final String tag = PlaceAlertLocalStore.class.getSimpleName();
    /**
     * Each bundle carries a list of deleted member ids and the circle they belonged to.
     */
    private final Observable<Bundle> bundleObservable;
    /**
     * Kept so that a repeated activate or a deactivate can dispose the earlier listener.
     */
    private Disposable subscription;

    public PlaceAlertLocalStore(Observable<Bundle> bundleObservable) {
        super(PlaceAlertEntity.class, PlaceAlertRealm.class, new PlaceAlertConverter());
        this.bundleObservable = bundleObservable;
    }

    @Override
    public void activate(Context applicationContext) {
        super.activate(applicationContext);
        subscribeToDeletedMembers();
    }

    @Override
    public void deactivate() {
        super.deactivate();
        unsubscribe();
    }

    @Override
    public int getSchemaVersion() {
        return StoreConstants.LIMIT_LEVEL;
    }

    private void subscribeToDeletedMembers() {
        // Disposing any previous subscription first stops repeated activate calls from stacking
        // duplicate listeners.
        unsubscribe();
        subscription = bundleObservable
                .subscribeOn(io.reactivex.schedulers.Schedulers.computation())
                .subscribe(this::handleDeletedMembers);

    }

    private void handleDeletedMembers(Bundle bundle) throws Exception {
        final List<String> deletedMembers = bundle.getStringArrayList("KEY_DELETED_MEMBER_LIST");
        String circleId = bundle.getString("KEY_DELETED_MEMBER_LIST_CIRCLE");
        // firstElement takes a single snapshot of the circle's alerts. The deletion therefore runs
        // once per bundle instead of again on every later change to the store.
        getAllObservable(circleId)
                .firstElement()
                .subscribe((List<PlaceAlertEntity> alerts) -> deleteAlertsForDeletedMembers(deletedMembers, alerts));
    }

    private void deleteAlertsForDeletedMembers(List<String> deletedMembers, List<PlaceAlertEntity> alertsList) throws Exception {
        // Grouping by member id allows one lookup per deleted member. For example, alerts a and b
        // for m1 and c for m2 give {m1:[a,b], m2:[c]}. A deleted list of [m1, m3] then deletes
        // only a and b, and m3 is skipped because it has no entry.
        HashMap<String, List<PlaceAlertEntity>> alertsMap = new HashMap<>();

        for (PlaceAlertEntity alert : alertsList) {
            String memberId = alert.getId().getMemberId();
            if (alertsMap.containsKey(memberId)) {
                alertsMap.get(memberId).add(alert);
            } else {
                List<PlaceAlertEntity> memberAlerts = new ArrayList<>();
                memberAlerts.add(alert);
                alertsMap.put(memberId, memberAlerts);
            }
        }

        for (String deletedMember : deletedMembers) {
            if (alertsMap.containsKey(deletedMember)) {
                for (PlaceAlertEntity alert : alertsMap.get(deletedMember)) {
                    // Each alert is deleted through its own subscription, and its Result is passed
                    // to logDeleteResult.
                    delete(alert).subscribe(this::logDeleteResult);
                }
            }
        }

    }

    private void logDeleteResult(Result result) throws Exception {
        String message = "deleted place alert entity result for " + result.getNewEntity() + " is " + result.getState();
    }

    private void unsubscribe() {
        // The null check covers deactivate before any activate, and the isDisposed check avoids
        // disposing twice.
        if (subscription != null && !subscription.isDisposed()) {
            subscription.dispose();
        }
    }

    @Override
    public String getStoreName() {
        return "PlaceAlertStore";
    }
}
