/*
 * Drives the place-edit alerts list. After the place loads, each circle emission triggers a load
 * of that place's per-member alert settings and builds one switch row for every member except the
 * current user. Row toggles collect in pendingSettings, which survives reloads and is compared
 * with the loaded settings by hasUnsavedChanges and saveChanges. setPlaceId must run before
 * onStart, since the alert query reads placeId and row gating reads place. Loading progress and
 * changes to whether the place has alerts go out on the event bus, and row lists reach the view
 * through observeDeselected.
 */
package com.miritec.koko.places.edit.alerts_section;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.miritec.android.core360.bus.EventBus;
import com.miritec.android.shared.utils.FullscreenProgressArgs;
import com.miritec.android.shared.utils.MetricsApi;
import com.miritec.koko.base_list.model.BaseListInteractor;
import com.miritec.koko.base_list.model.ListItemWrapper;
import com.miritec.koko.base_list.model.ViewHolderModel;
import com.miritec.koko.premium.PlaceAlertLimits;
import com.miritec.model_store.base.localstore.CircleEntity;
import com.miritec.model_store.base.localstore.MemberEntity;
import com.miritec.model_store.base.localstore.PlaceAlertEntity;
import com.miritec.model_store.base.localstore.PlaceAlertEntity.AlertSetting;
import com.miritec.model_store.base.localstore.PlaceEntity;
import com.miritec.model_store.base.localstore.PlaceType;
import com.miritec.model_store.base.results.Result;
import com.miritec.model_store.place_alerts.PlaceAlertId;
import com.miritec.model_store.repository.PlaceRepository;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.Scheduler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

public class AlertsSectionPresenter
   extends BaseListInteractor<ViewHolderModel<AlertListCell>, ListItemWrapper<AlertListHeader>> {

    /**
     * hasAlerts tells whether the place still has any alert after the save; success is false only
     * when the store reports a failed write.
     */
    public static class SaveResult {
        public boolean hasAlerts;
        public boolean success;
        public SaveResult(boolean hasAlerts, boolean success) {
            this.hasAlerts = hasAlerts;
            this.success = success;
        }
    }
    private static final String TAG = "d";
    /**
     * Used as the source tag in the full-screen progress arguments sent by setLoading.
     */
    private final String simpleName = AlertsSectionPresenter.class.getSimpleName();

    private Context context;
    private final PublishSubject<BaseListInteractor.ListUpdate<ViewHolderModel<AlertListCell>, ListItemWrapper<AlertListHeader>>> listUpdates;
    private final ListItemWrapper<AlertListHeader> header;
    private final List<ViewHolderModel<AlertListCell>> cells;
    private Observable<CircleEntity> circleObservable;
    private PlaceRepository placeStore;
    private final PlaceAlertLimits premiumManager;

    /**
     * Null until the first alert load; it is the store's own map, and onAlertsLoaded adds all-off
     * defaults to it for members missing from it.
     */
    private Map<String, AlertSetting> originalSettings;

    private String userId;
    private String placeId;
    private PlaceEntity place;
    /**
     * Keyed by member id and filled only from rows with alerts enabled; it is never cleared here,
     * so edits survive circle reloads.
     */
    private Map<String, AlertSetting> pendingSettings;
    private EventBus analytics;
    private int alertCount;
    /**
     * Fires each time a switch is tapped on a row whose alerts are disabled; no setting is
     * recorded in that case.
     */
    private PublishSubject<Object> unsavedChanges;
    /**
     * Holds only the subscriptions to row change streams, kept apart from addDisposable so a
     * reload can drop the old rows' subscriptions alone.
     */
    private CompositeDisposable disposables;

    protected AlertsSectionPresenter(Scheduler subscribeScheduler,
                                     Scheduler observeScheduler,

                                     Context context,
                                     Observable<CircleEntity> circleObservable,
                                     String userId,
                                     PlaceRepository placeStore,
                                     EventBus analytics,
                                     PlaceAlertLimits premiumManager) {

        super(subscribeScheduler, observeScheduler);

        this.context = context;
        listUpdates = PublishSubject.create();
        header = new ListItemWrapper<>(new AlertListHeader());
        cells = new ArrayList<>();
        this.circleObservable = circleObservable;
        this.placeStore = placeStore;
        this.premiumManager = premiumManager;
        this.userId = userId;
        pendingSettings = new HashMap<>();
        this.analytics = analytics;
        unsavedChanges = PublishSubject.create();
        disposables = new CompositeDisposable();
    }

    @Override
    public ListItemWrapper<AlertListHeader> getHeader() {
        return header;
    }

    @Override
    public List<ViewHolderModel<AlertListCell>> getItems() {
        return cells;
    }

    @Override
    public Observable<ListUpdate<ViewHolderModel<AlertListCell>, ListItemWrapper<AlertListHeader>>> observeSelected() {
        return Observable.empty();
    }

    @Override
    public Observable<ListUpdate<ViewHolderModel<AlertListCell>, ListItemWrapper<AlertListHeader>>> observeSelectionChanges() {
        return Observable.empty();
    }

    @Override
    public Observable<ListUpdate<ViewHolderModel<AlertListCell>, ListItemWrapper<AlertListHeader>>> observeDeselected() {
        // Row lists are delivered through this stream, while the selection streams above stay
        // empty.
        return listUpdates;
    }

    @Override
    public void setTitleStream(Observable<String> tStream) {
        // The title stream is ignored.
    }

    @Override
    public String getTitle() {
        return header.getTitle();
    }

    @Override
    public void onStart() {
        // Every circle emission triggers a fresh alert load, so member changes rebuild the list.
        addDisposable(circleObservable.observeOn(getObserveScheduler())
          .subscribe(circle -> onCircleLoaded(circle)));
    }

    private void onCircleLoaded(CircleEntity circle) throws Exception {
        String message = "Number of members in circle=" + circle.getMembers().size();
        // placeId must already be set; errors go to onLoadError, which only builds a message.
        addDisposable(placeStore.getPlaceAlerts(placeId)
          .observeOn(getObserveScheduler())
          .subscribe(alertSettings -> onAlertsLoaded(circle, alertSettings),
            e -> onLoadError(e)));
    }

    private void onAlertsLoaded(CircleEntity circle, Map<String, AlertSetting> alertSettings) throws Exception {
        originalSettings = alertSettings;

        List<ViewHolderModel<AlertListCell>> updatedCells = new ArrayList<>();
        // Subscriptions to the previous rows' streams end here, before the new rows are
        // subscribed.
        disposables.clear();
        for (MemberEntity member : circle.getMembers()) {
            String memberId = member.getId().getValue();
            if (memberId.equals(userId)) {
                continue;
            }
            // Fills members with no stored alert with an all-off setting; since this is
            // originalSettings, hasUnsavedChanges and saveChanges then compare against off rather
            // than null.
            if (!alertSettings.containsKey(memberId)) {
                alertSettings.put(memberId, new AlertSetting(false, false));
            }
            boolean alertsEnabled = true;

            // Requires place to have loaded. Example: with a free count of 2 and alertCount 2, a
            // non-premium circle gets disabled rows for a place without alerts, but a place that
            // already has alerts stays enabled.
            if (!circle.isPremium() && !place.isHasAlerts() && alertCount >= premiumManager.getFreePlaceAlertCount(context)) {
                alertsEnabled = false;
            }

            boolean alertOnArrive = false;
            boolean alertOnLeave = false;
            if (alertsEnabled) {
                // A pending edit wins over the stored value, so a reload keeps what the user
                // toggled; disabled rows always show both switches off.
                alertOnArrive = pendingSettings.containsKey(memberId) ?
                   pendingSettings.get(memberId).isArrive() : alertSettings.get(memberId).isArrive();

                alertOnLeave = pendingSettings.containsKey(memberId) ?
                   pendingSettings.get(memberId).isLeave() : alertSettings.get(memberId).isLeave();
            }

            final AlertListCell cell = new AlertListCell(header, memberId, member.getFirstName(),
               member.getAvatar(), alertOnArrive, alertOnLeave, alertsEnabled);

            // Copied into an effectively final variable so the lambda below can capture it.
            boolean finalAlertsEnabled = alertsEnabled;
            disposables.add(cell.alertSettingChanges()
              .subscribe(alertSetting -> onAlertSettingChanged(finalAlertsEnabled, memberId, alertSetting)));

            updatedCells.add(new ViewHolderModel<>(cell));
        }

        // The list is refilled in place, so references already returned by getItems see the new
        // rows.
        cells.clear();
        cells.addAll(updatedCells);
        listUpdates.onNext(new ListUpdate<>(0, updatedCells, getHeader()));
    }

    /**
     * Only enabled rows record a pending setting; a tap on a disabled row just signals
     * observeChanges.
     */
    private void onAlertSettingChanged(boolean finalAlertsEnabled, String memberId, AlertSetting alertSetting) throws Exception {
        if (finalAlertsEnabled) {
            pendingSettings.put(memberId, alertSetting);
            String message = "alert setting changed for " + memberId + " new arrive " + alertSetting.isArrive() + " leave " + alertSetting.isLeave();
        }
        else {
            unsavedChanges.onNext(new Object());
        }
    }

    private static void onLoadError(Throwable e) throws Exception {
        String message = "Unable to load place alerts " + e.getMessage();
    }

    @Override
    public void onStop() {
        super.onStop();

        // Ends the base class's subscriptions and then the row subscriptions, and hides the
        // progress shown by setPlaceId.
        dispose();
        disposables.clear();

        setLoading(false);
    }

    public void setPlaceId(String placeId) {
        this.placeId = placeId;

        // With a null or empty id, no place is loaded and progress is never shown, which leaves
        // place null.
        if (!TextUtils.isEmpty(placeId)) {
            setLoading(true);
            addDisposable(placeStore.getFirstPlace(placeId).subscribe(place -> onPlaceLoaded(place)));
        }
    }

    private void onPlaceLoaded(PlaceEntity place) throws Exception {
        this.place = place;
        setLoading(false);
    }

    public void setAlertCount(int alertCount) {
        this.alertCount = alertCount;
    }

    public Observable<Object> observeChanges() {
        return unsavedChanges.hide();
    }

    /**
     * Example: loaded (true,false) with pending (true,false) counts as unchanged, while pending
     * (false,false) returns true. originalSettings must already be loaded.
     */
    public boolean hasUnsavedChanges() {
        for (Entry<String, AlertSetting> toSave : pendingSettings.entrySet()) {
            String memberId = toSave.getKey();
            AlertSetting alertSetting = toSave.getValue();
            if (!sameSetting(originalSettings.get(memberId), alertSetting)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Only members whose pending value differs from the loaded one are new alerts. If there are
     * any, every loaded member with no change is sent too, so the store gets the whole set. If there
     * are none, nothing is written and the place's current hasAlerts is returned.
     */
    public Observable<SaveResult> saveChanges() {
        List<PlaceAlertEntity> alertsToSave = new ArrayList<>();
        boolean hasOtherAlerts = false;
        for (Entry<String, AlertSetting> toSave : pendingSettings.entrySet()) {
            String memberId = toSave.getKey();
            // A pending member missing from originalSettings compares null with a value and counts
            // as new.
            boolean isNewAlert = !sameSetting(originalSettings.get(memberId), toSave.getValue());
            if (isNewAlert) {
                alertsToSave.add(new PlaceAlertEntity(
                  new PlaceAlertId(place.getId().getCircleId(), place.getId().getValue(), memberId),
                  place.getName(), PlaceType.OTHER, toSave.getValue().isArrive(), toSave.getValue().isLeave()));
            } else {
                // Pending values that equal the loaded ones are not written in this loop, but they
                // still count toward hasOtherAlerts.
                hasOtherAlerts |= toSave.getValue().isLeave() || toSave.getValue().isArrive();
            }
        }

        if (!alertsToSave.isEmpty()) {
            MetricsApi.trackEvent(context, "place-alert-update");

            // Example: loaded A(true,false), B(false,false), C(false,true) and pending
            // A(false,false), B(false,false): A is written with its new value, then B and C are
            // added as loaded, because B is unchanged and C has no pending entry.
            for (Entry<String, AlertSetting> alert : originalSettings.entrySet()) {
                String memberId = alert.getKey();
                if (!pendingSettings.containsKey(memberId)
                        || sameSetting(alert.getValue(), pendingSettings.get(memberId))) {
                    hasOtherAlerts |= alert.getValue().isOn();
                    alertsToSave.add(new PlaceAlertEntity(
                      new PlaceAlertId(place.getId().getCircleId(), place.getId().getValue(), memberId),
                      place.getName(), PlaceType.OTHER, alert.getValue().isArrive(), alert.getValue().isLeave()));
                }
            }

            boolean finalHasOtherAlerts = hasOtherAlerts;
            // The whole list goes to the store in one call, and its results decide the SaveResult.
            return placeStore.addPlaceAlerts(alertsToSave)
              .flatMap(results -> onSaveCompleted(finalHasOtherAlerts, results));

        }
        // When no pending value differs from the loaded settings, nothing is written and success
        // is reported with the place's current hasAlerts flag.
        return Observable.just(new SaveResult(place.isHasAlerts(), true));
    }

    private ObservableSource onSaveCompleted(boolean hasOtherAlerts, List results) throws Exception {
        // Only the first result is read, so its success stands for the whole batch.
        Result result = (Result) results.get(0);
        boolean success = result.isSuccess();
        boolean hasAlerts = hasOtherAlerts;
        if (success) {
            // When no unchanged member had alerts on, hasAlerts becomes true if any pending
            // setting is on; the loop stops at the first one.
            if (!hasOtherAlerts) {
                for (Entry<String, AlertSetting> alert : pendingSettings.entrySet()) {
                    hasAlerts = alert.getValue().isOn();
                    if (hasAlerts) {
                        break;
                    }
                }
            }
            // On failure nothing is sent, and the result carries hasOtherAlerts with success
            // false.
            notifyAlertsChanged(hasAlerts);
        }
        return Observable.just(new SaveResult(hasAlerts, success));
    }

    private void notifyAlertsChanged(boolean hasAlertsNow) {
        // The bus event goes out only when the computed state differs from the place's stored
        // hasAlerts flag, carrying the place id and the new flag.
        if (hasAlertsNow != place.isHasAlerts()) {
            String message = "alerts changed now " + hasAlertsNow + " old " + place.isHasAlerts();
            Bundle args = new Bundle();
            args.putString("KEY_PLACE_ID", placeId);
            args.putBoolean("KEY_PLACE_HAS_ALERTS", hasAlertsNow);
            analytics.emit(11, args);
        }
    }

    private static boolean sameSetting(AlertSetting a, AlertSetting b) {
        if (a == null || b == null) {
            // Two nulls count as the same, while null and a value count as different.
            return a == b;
        }
        // Only arrive and leave are compared; any other state in AlertSetting is ignored.
        return a.isArrive() == b.isArrive() && a.isLeave() == b.isLeave();
    }

    private void setLoading(boolean showLoading) {
        // The progress arguments are tagged with this class's simple name before going on the bus.
        Bundle args = FullscreenProgressArgs.createFullscreenProgressArgs(showLoading, simpleName);
        analytics.emit(18, args);
    }
}
