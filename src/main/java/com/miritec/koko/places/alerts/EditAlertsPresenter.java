/*
 * Loads the alert settings for one place and turns them into a per-member list for the edit-alerts
 * view. onStart takes the first circle emission, then fetches the place's alert map and builds one
 * view model per member other than the current one. It hands that list to the controller, and it
 * also creates the change subject and gives it to the view. Each emitted change replaces the
 * matching entry in the cached list and sends the whole list again. onStop disposes every
 * subscription added here, and the next onStart creates a new subject.
 */
package com.miritec.koko.places.alerts;

import com.miritec.kokocore.mvp.BaseInteractor;
import com.miritec.model_store.base.localstore.CircleEntity;
import com.miritec.model_store.base.localstore.MemberEntity;
import com.miritec.model_store.base.localstore.PlaceAlertEntity;
import com.miritec.model_store.places.CompoundCircleId;
import com.miritec.model_store.repository.PlaceRepository;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class EditAlertsPresenter extends BaseInteractor {

    private static final String TAG = "b";

    private PlaceRepository placeAlertRepository;

    private Observable<CircleEntity> circleObservable;

    private String currentMemberId;
    private String circleId;
    private String placeId;
    private String placeName;

    /**
     * Replaced on every settings load and edited in place on each change. It is null until
     * settings load, so a change arriving earlier would throw in replaceAlert.
     */
    private List<EditAlertsViewModel> alerts;
    private Map<String, PlaceAlertEntity.AlertSetting> alertSettings;
    private PublishSubject<EditAlertsViewModel> alertChangedSubject;

    protected EditAlertsController controller;

    private void subscribeToCircle() {
        // Only the first circle value is used; later circle updates do not rebuild the list.
        addDisposable(circleObservable.firstElement()
                .observeOn(getObserveScheduler())
                .subscribe(this::onCircleLoaded, EditAlertsPresenter::logLoadError));

        // Created synchronously inside onStart, just before onStart hands it to the controller, so
        // the view always gets the subject made in this start.
        alertChangedSubject = PublishSubject.create();
        addDisposable(alertChangedSubject.subscribe(this::onAlertChanged, EditAlertsPresenter::logAlertError));
    }

    private void onCircleLoaded(CircleEntity circleEntity) throws Exception {
        // Stored before buildAlertList runs, because every view model takes it.
        circleId = circleEntity.getId().getValue();

        String message = "Number of members in circle=" + circleEntity.getMembers().size();

        // The settings map is keyed by member id; buildAlertList treats a missing key as both
        // alerts off.
        addDisposable(placeAlertRepository.getPlaceAlerts(placeId)
                .observeOn(getObserveScheduler())
                .subscribe(alertSettings -> onAlertSettingsLoaded(circleEntity, alertSettings),
                        EditAlertsPresenter::logLoadError));
    }

    private void onAlertSettingsLoaded(CircleEntity circleEntity, Map<String, PlaceAlertEntity.AlertSetting> alertSettings) throws Exception {
        this.alertSettings = alertSettings;
        alerts = buildAlertList(circleEntity, this.alertSettings);
        controller.showAlerts(alerts);
    }

    private void onAlertChanged(EditAlertsViewModel viewModel) throws Exception {
        //replace in alerts list
        replaceAlert(viewModel);

        // The whole list is sent again, which makes the view run notifyDataSetChanged and
        // recompute its height.
        controller.showAlerts(alerts);
    }

    private static void logAlertError(Throwable throwable) throws Exception {
        String message = "Got error when alert changed" + throwable.getMessage();
    }

    private static void logLoadError(Throwable throwable) throws Exception {
        String message = "Got error when loading alerts" + throwable.getMessage();
    }

    @Override
    public void onStart() {
        subscribeToCircle();
        controller.showAlertChangedSubject(alertChangedSubject);
    }

    @Override
    public void onStop() {
        dispose();
    }

    private List<EditAlertsViewModel> buildAlertList(CircleEntity circleEntity, Map<String, PlaceAlertEntity.AlertSetting> alertSettings) {
        // The place name is pushed to the view every time the list is built.
        controller.showPlaceName(placeName);

        List<EditAlertsViewModel> viewModelList = new ArrayList<>();
        for (MemberEntity member : circleEntity.getMembers()) {
            // The current member is skipped; for example, a circle of four members that includes
            // the current user yields three rows.
            if (member.getId().getValue().equals(currentMemberId)) {
                continue;
            }
            String memberId = member.getId().getValue();

            boolean arrive = false;
            boolean leave = false;

            // A member with no entry in the map gets arrive and leave both false.
            if (alertSettings.containsKey(memberId)) {
                arrive = alertSettings.get(memberId).isArrive();
                leave = alertSettings.get(memberId).isLeave();
            }

            // placeId is parsed as a CompoundCircleId, and only its value part goes into the view
            // model. replaceAlert compares against that stored form.
            EditAlertsViewModel viewModel = new EditAlertsViewModel(circleId,
                    CompoundCircleId.parse(placeId).getValue(),
                    member.getId().getValue(), member.getFirstName(), member.getAvatar(),
                    arrive, leave);

            viewModelList.add(viewModel);
        }

        return viewModelList;
    }

    /**
     * Matches on circle, member and place id together and replaces the first match only. If
     * nothing matches, the list is left unchanged.
     */
    private void replaceAlert(EditAlertsViewModel viewModel) {
        for (int i = 0; i < alerts.size(); i++) {
            EditAlertsViewModel alert = alerts.get(i);
            if (alert.getCircleId().equals(viewModel.getCircleId()) &&
                    alert.getMemberId().equals(viewModel.getMemberId()) &&
                    alert.getPlaceId().equals(viewModel.getPlaceId())) {
                alerts.set(i, viewModel);
                break;
            }
        }
    }

    protected EditAlertsPresenter() {
        super(null, null);
    }

}
