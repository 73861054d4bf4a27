/*
 * Owns eleven model stores and manages them as a group. addStores registers each store under its
 * data class. bindStores gives five of them the parent-id stream and then activates all of them.
 * start, stop and pause switch them on and off together. An activated flag makes activation and
 * deactivation idempotent, so repeated start or stop calls do nothing extra. It also sends a
 * refresh request through the event bus and exposes the active-circle stream of one store.
 */
package com.miritec.koko.store;

import android.content.Context;
import android.os.Bundle;

import com.miritec.android.core360.bus.EventBus;
import com.miritec.geocode.ReverseGeocodeStore;
import com.miritec.model_store.StoreRegistrar;
import com.miritec.model_store.base.AbstractEntityStore;
import com.miritec.model_store.base.entity.Entity;
import com.miritec.model_store.base.entity.Identifier;
import com.miritec.model_store.base.localstore.CircleEntity;
import com.miritec.model_store.circle.CircleStore;
import com.miritec.model_store.circle_setting_store.CircleSettingStore;
import com.miritec.model_store.driver_report_store.DriveReportStore2;
import com.miritec.model_store.member.MemberStore;
import com.miritec.model_store.place_alerts.PlaceAlertSyncStore;
import com.miritec.model_store.places.PlaceRepository;
import com.miritec.safety.model_store.crash_stats.CrashStatsModelStore;
import com.miritec.safety.model_store.crimes.CrimesModelStore;
import com.miritec.safety.model_store.emergency_contacts.EmergencyContactsStore;
import com.miritec.safety.model_store.offender.OffendersModelStore;

import io.reactivex.Flowable;
import io.reactivex.Observable;

import java.util.HashMap;

public class ModelStoreManager implements StoreRegistrar {

    /**
     * Should be set through setParentIdObservable before bindStores, or the five stores receive
     * null.
     */
    Observable<Identifier<String>> parentIdObservable;

    private static final String TAG = "a";
    private final MemberStore circleStore;
    private final CircleStore deviceStore;
    private final PlaceRepository placesStore;
    private final PlaceAlertSyncStore placeAlertsStore;
    private final CircleSettingStore circleSettingStore;
    private final ReverseGeocodeStore eventStore;
    private final DriveReportStore2 driverReportStore;
    private final OffendersModelStore offendersStore;
    private final CrimesModelStore crimesStore;
    private final Context context;
    private final EventBus eventBus;

    /**
     * True between a completed activateStores and the next deactivateStores. It stops both methods
     * from repeating their work.
     */
    private boolean activated;
    private final EmergencyContactsStore emergencyContactsStore;
    private final CrashStatsModelStore crashStatsStore;

    public void setParentIdObservable(Observable<Identifier<String>>
                                              parentIdObservable) {
        this.parentIdObservable = parentIdObservable;
    }

    public ModelStoreManager(Context context, MemberStore circleStore, CircleStore deviceStore,
                             CircleSettingStore settingStore, PlaceRepository placesStore,
                             PlaceAlertSyncStore placeAlertsStore, EmergencyContactsStore emergencyContactsStore,
                             ReverseGeocodeStore eventStore, DriveReportStore2 driverReportStore,
                             OffendersModelStore offenderStore, CrimesModelStore crimesStore,
                             CrashStatsModelStore crashStatsStore,
                             EventBus eventBus) {
        this.context = context;
        this.circleStore = circleStore;
        this.deviceStore = deviceStore;
        this.circleSettingStore = settingStore;
        this.placesStore = placesStore;
        this.placeAlertsStore = placeAlertsStore;
        this.emergencyContactsStore = emergencyContactsStore;
        this.eventStore = eventStore;
        this.driverReportStore = driverReportStore;
        this.offendersStore = offenderStore;
        this.crimesStore = crimesStore;
        this.crashStatsStore = crashStatsStore;
        this.eventBus = eventBus;
    }


    /**
     * Keys are each store's data class, so if two stores reported the same class, only the later
     * one would stay in the map.
     */
    @Override
    public void addStores(HashMap<Class<? extends Entity>, AbstractEntityStore<? extends Entity>>
                                  storeDataMap) {
        storeDataMap.put(circleStore.getDataClass(), circleStore);
        storeDataMap.put(deviceStore.getDataClass(), deviceStore);
        storeDataMap.put(circleSettingStore.getDataClass(), circleSettingStore);
        storeDataMap.put(placesStore.getDataClass(), placesStore);
        storeDataMap.put(placeAlertsStore.getDataClass(), placeAlertsStore);
        storeDataMap.put(emergencyContactsStore.getDataClass(), emergencyContactsStore);
        storeDataMap.put(eventStore.getDataClass(), eventStore);
        storeDataMap.put(driverReportStore.getDataClass(), driverReportStore);
        storeDataMap.put(offendersStore.getDataClass(), offendersStore);
        storeDataMap.put(crimesStore.getDataClass(), crimesStore);
        storeDataMap.put(crashStatsStore.getDataClass(), crashStatsStore);
    }

    /**
     * Activation follows binding, so the stores start with their parent-id source set. A second
     * call rebinds but does not reactivate a manager that is already active.
     */
    public void bindStores() {
        circleStore.setParentIdObservable(parentIdObservable);
        deviceStore.setParentIdObservable(parentIdObservable);
        placesStore.setParentIdObservable(parentIdObservable);
        placeAlertsStore.setParentIdObservable(parentIdObservable);
        emergencyContactsStore.setParentIdObservable(parentIdObservable);
        activateStores();
    }

    private void activateStores() {
        if (activated) {
            return;
        }

        // The place store comes first: the member store's places stream opens its Realm.
        placesStore.activate(context);
        circleStore.activate(context);
        deviceStore.activate(context);
        placeAlertsStore.activate(context);
        circleSettingStore.activate(context);
        emergencyContactsStore.activate(context);
        eventStore.activate(context);
        driverReportStore.activate(context);
        offendersStore.activate(context);
        crimesStore.activate(context);
        crashStatsStore.activate(context);
        // Set only after every activate call has returned. If one throws, the flag stays false and
        // a later call runs the whole activation again.
        activated = true;
    }

    private void deactivateStores() {
        if (!activated) {
            return;
        }

        // Cleared before deactivating, so a later start activates every store again.
        activated = false;
        // The order differs from activation: circleStore goes first here, while activation starts
        // with placesStore.
        circleStore.deactivate();
        deviceStore.deactivate();
        placesStore.deactivate();
        placeAlertsStore.deactivate();
        circleSettingStore.deactivate();
        emergencyContactsStore.deactivate();
        eventStore.deactivate();
        driverReportStore.deactivate();
        offendersStore.deactivate();
        crimesStore.deactivate();
        crashStatsStore.deactivate();
    }

    public void start() {
        activateStores();
    }

    public void stop() {
        deactivateStores();
    }

    /**
     * Behaves exactly like stop; both deactivate every store.
     */
    public void pause() {
        deactivateStores();
    }


    /**
     * Emits event code 34 with an empty bundle. No store is called directly.
     */
    public void requestRefresh() {
        eventBus.emit(34, Bundle.EMPTY);
    }

    /**
     * Comes from deviceStore, the CircleStore instance, as a Flowable.
     */
    public Flowable<CircleEntity> getCircleEntityObservable() {
        return deviceStore.getActiveCircle();
    }
}
