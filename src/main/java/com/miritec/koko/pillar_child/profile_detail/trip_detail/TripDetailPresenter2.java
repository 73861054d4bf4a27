/*
 * Presenter for a map view that routes each call to whichever of two detail screens is attached,
 * an in-transit view or a finished-drive view. Attaching a view subscribes it to the activity
 * lifecycle stream and hands a drive view the profile record; detaching disposes that
 * subscription. Each lifecycle event is forwarded to the attached view, and an ON_CREATE event's
 * bundle is kept first as saved state. Most methods check the view's type and do nothing when it
 * does not match, so calls made with no view or the wrong view are dropped.
 */
package com.miritec.koko.pillar_child.profile_detail.trip_detail;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.google.android.gms.maps.GoogleMap;
import com.miritec.android.core.models.gson.DrivesFromHistory;
import com.miritec.android.core.models.gson.Features;
import com.miritec.android.map.profile_v2.ProfileRecord;
import com.miritec.koko.R;
import com.miritec.koko.base_ui.ViewUtils;
import com.miritec.koko.base_ui.dialogs.KokoDialog;
import com.miritec.koko.map.map_with_options.MapView2;
import com.miritec.koko.map.map_with_options.MapViewPresenter;
import com.miritec.koko.rx.ActivityEvent;
import com.miritec.model_store.base.localstore.CircleEntity;
import com.miritec.model_store.base.localstore.MemberEntity;

import io.reactivex.Observable;
import io.reactivex.functions.Consumer;

public class TripDetailPresenter2<V extends MapView2> extends MapViewPresenter<V> {
    private final String logTag = TripDetailPresenter2.class.getSimpleName();
    /**
     * Holds the bundle from the latest ON_CREATE lifecycle event; it stays null until one arrives
     * or a caller sets it.
     */
    private Bundle savedState;


    private ProfileRecord profileRecord;
    /**
     * May be null, in which case attaching a view subscribes to nothing and the view gets no
     * lifecycle events.
     */
    private Observable<ActivityEvent> lifecycleEvents;
    private Context context;

    public TripDetailPresenter2(ProfileRecord profileRecord, Observable<ActivityEvent> lifecycleEvents, Context context) {
        super();

        this.profileRecord = profileRecord;
        this.lifecycleEvents = lifecycleEvents;
        this.context = context;
    }

    public Bundle getSavedState() {
        return savedState;
    }

    public void setSavedState(Bundle savedState) {
        this.savedState = savedState;
    }

    @Override
    public void onViewAttached(V view) {
        // Subscribes each time a view is attached, and onViewDetached calls dispose(), so attach and
        // drop must stay paired or handlers pile up.
        super.onViewAttached(view);
        subscribeToActivityEvents();

        if (view instanceof DriveDetailView) ((DriveDetailView) view).setProfileRecord(profileRecord);
    }

    @Override
    protected void onViewDetached(V view) {
        super.onViewDetached(view);
        this.dispose();
    }

    /**
     * Stores the collaborating presenter in the presenter field the parent class provides.
     */
    public void setPresenter(TripDetailPresenter tripDetailPresenter) {
        this.presenter = tripDetailPresenter;
    }

    /**
     * The in-transit view gets the profile record again on each update, while a drive view already
     * got it on attach and is instead refreshed after its fields change.
     */
    void updateSelectedMember(MemberEntity memberEntity, int stateId) {
        if (getView() instanceof InTransitDetailView) {
            InTransitDetailView view = (InTransitDetailView) getView();
            view.setProfileRecord(profileRecord);
            view.setSelectedMember(memberEntity);
            view.setDistanceCovered(stateId);
        } else {
            if (getView() instanceof DriveDetailView) {
                DriveDetailView view = (DriveDetailView) getView();
                String otherInfo = "Trip Id = " + this.getTripId(profileRecord);
                view.setSelectedMember(memberEntity);
                view.setDistanceCovered(stateId);
                view.refresh();
            }
        }
    }

    /**
     * A null view or an in-transit view returns early; any other attached view must be a
     * DriveDetailView, because the cast that follows is unchecked.
     */
    public void showDrive(DrivesFromHistory.Drive drive) {
        if (getView() == null || getView() instanceof InTransitDetailView) {
            return;
        }
        DriveDetailView view = (DriveDetailView) this.getView();
        view.setDrive(drive);
    }

    /**
     * Each flag is looked up by feature key for this circle's id, so circleEntity and its id must
     * be non-null.
     */
    void updateCircleFeatures(CircleEntity circleEntity) {
        if (getView() instanceof DriveDetailView) {
            DriveDetailView view = (DriveDetailView) getView();
            view.setDriverBehaviorCircle(Features.isEnabled(context, "skuDriverBehavior", circleEntity.getId().getValue()));
            view.setCrashDetectionCircle(Features.isEnabled(context, "skuCrashDetection", circleEntity.getId().getValue()));
        }
    }

    /**
     * Uses the same guard and cast rule as showDrive.
     */
    public void setStartPlace2(String startPlace) {
        if (getView() == null || getView() instanceof InTransitDetailView) {
            return;
        }
        final DriveDetailView view = (DriveDetailView) getView();
        view.setStartPlace(startPlace);
    }

    public void setEndPlace2(String endPlace) {
        if (getView() == null || getView() instanceof InTransitDetailView) {
            return;
        }
        DriveDetailView view = (DriveDetailView) getView();
        view.setEndPlace(endPlace);
    }

    private void subscribeToActivityEvents() {
        if (this.lifecycleEvents == null) {
            return;
        }

        // The subscription is added to the presenter's disposables so dispose() on detach ends it.
        addDisposable(lifecycleEvents.subscribe(activityEvent -> handleActivityEvent(activityEvent)));
    }

    /**
     * The bundle is stored before the event reaches the view, so the saved state is already set
     * when the view handles ON_CREATE.
     */
    private void handleActivityEvent(ActivityEvent activityEvent) throws Exception {
        if (activityEvent.getActivityState() == ActivityEvent.ActivityState.ON_CREATE) {
            setSavedState(activityEvent.getBundle());
        }

        if (getView() instanceof InTransitDetailView)
            ((InTransitDetailView) getView()).dispatchLifecycleEvent(activityEvent);
        else if (getView() instanceof DriveDetailView)
            ((DriveDetailView) getView()).handleActivityEvent(activityEvent);
    }

    /**
     * Returns null when the record is null, it has no drive, or the drive's tripId is null or
     * empty.
     */
    private String getTripId(ProfileRecord profileRecord) {
        if (profileRecord == null) return null;

        String otherInfo = null;
        if (profileRecord.getDrive() != null && !TextUtils.isEmpty(profileRecord.getDrive().tripId))
            otherInfo = profileRecord.getDrive().tripId;

        return otherInfo;
    }

    /**
     * Returns null when no drive view is attached, so callers must check before subscribing.
     */
    public Observable<DriveDetailView.UpsellType> getUpsellClicks() {
        if (this.getView() instanceof DriveDetailView) {
            DriveDetailView detailView = (DriveDetailView) getView();
            return detailView.getEventClickedObservable();
        } else {
            return null;
        }
    }

    void showUpsellDialog(Consumer<KokoDialog> positiveButtonClick, Consumer<KokoDialog> negativeButtonClick, DriveDetailView.UpsellType upsellType, int dialogMessageRes) {
        if (this.getView() instanceof DriveDetailView) {
            DriveDetailView detailView = (DriveDetailView) getView();
            detailView.showUpsellDialog(positiveButtonClick, negativeButtonClick, upsellType, dialogMessageRes);
        }
    }

    /**
     * The view is refreshed before the toast; if no Activity can be found from the view's context,
     * only the refresh happens.
     */
    public void showGenericError() {
        final MapView2 view = this.getView();
        if (view instanceof DriveDetailView) {
            DriveDetailView detailView = (DriveDetailView) view;
            detailView.refresh();

            Activity activity = ViewUtils.getActivity(view.getViewContext());
            if (activity != null)
                Toast.makeText(activity.getBaseContext(), R.string.plus_generic_error, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * With no view attached the callback is never invoked.
     */
    public void takeSnapshot(GoogleMap.SnapshotReadyCallback callback) {
        if (this.getView() != null) {
            this.getView().takeSnapshot(callback);
        }
    }

}
