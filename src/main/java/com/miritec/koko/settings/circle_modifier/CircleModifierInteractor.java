/*
 * Drives the circle settings list. It loads the circle whose id arrives on a string stream, turns
 * clicks on option sections into router navigation, and runs the leave-circle flow. That flow goes
 * from a confirm dialog to a member request. On success it clears place suggestions, and if the
 * left circle was the active one, it waits for a circle list without it and publishes that list's
 * first circle on the event bus as the new active circle. Only loadCircle sets the shared circleId
 * and circle fields.
 */
package com.miritec.koko.settings.circle_modifier;

import com.miritec.koko.R;

import android.content.Context;
import android.os.Bundle;

import com.miritec.android.core360.bus.EventBus;
import com.miritec.android.settings.data.SettingsProvider;
import com.miritec.android.shared.utils.AppLog;
import com.miritec.koko.R2;
import com.miritec.koko.base_list.BaseListPresenter;
import com.miritec.koko.base_list.model.ListItemWrapper;
import com.miritec.koko.base_list.model.ViewHolderModel;
import com.miritec.koko.base_ui.dialogs.KokoDialog;
import com.miritec.koko.settings.circle_modifier.option_list.OptionListCell;
import com.miritec.koko.settings.circle_modifier.option_list.OptionListHeader;
import com.miritec.koko.settings.circle_modifier.option_list.OptionListPresenter;
import com.miritec.koko.store.ModelStoreManager;
import com.miritec.kokocore.utils.AnalyticsTracker;
import com.miritec.model_store.base.entity.Identifier;
import com.miritec.model_store.base.localstore.CircleEntity;
import com.miritec.model_store.base.localstore.CircleFeatures;
import com.miritec.model_store.base.results.Result;
import com.miritec.model_store.repository.CircleRepository;
import com.miritec.model_store.repository.MemberRepository;
import com.miritec.model_store.repository.PlaceRepository;

import io.reactivex.functions.Consumer;
import io.reactivex.functions.Predicate;
import io.reactivex.Observable;
import io.reactivex.Scheduler;

import java.util.List;
import java.util.Queue;

public class CircleModifierInteractor
        extends BaseListPresenter<CircleModifierRouter, ViewHolderModel<OptionListCell>, ListItemWrapper<OptionListHeader>, OptionListPresenter> {
    /**
     * Log tag passed to AppLog.logError when an option title cannot be parsed.
     */
    private static final String TAG = "e";

    private final CircleModifierRouter router;
    private final CircleModifierPresenter presenter;
    /**
     * Each string emitted here is treated as a circle id and handed to loadCircle.
     */
    private final Observable<String> nameSubject;
    private final MemberRepository circleLeaver;
    private final CircleRepository circleRepository;
    private final EventBus resultSender;
    private final ModelStoreManager modelStoreManager;
    private final AnalyticsTracker analytics;
    private final Context context;
    /**
     * Member id sent with circleId in the leave request.
     */
    private final String memberId;
    private final PlaceRepository placeRepository;

    /**
     * Set at the start of loadCircle, before the fetch finishes, so option clicks already use the
     * new id. It is null until the first id arrives.
     */
    private String circleId;
    /**
     * Latest circle delivered by the repository, or null until one arrives. While it is null,
     * confirmLeaveCircle does nothing.
     */
    private CircleEntity circle;

    protected CircleModifierInteractor(Scheduler subscribeScheduler,
        Scheduler observerScheduler,
        Context applicationContext,
        CircleModifierRouter router,
        CircleModifierPresenter presenter,
        Queue<OptionListPresenter> interactorQueue,
        io.reactivex.subjects.Subject<String> nameSubject,
        MemberRepository circleLeaver,
        CircleRepository circleRepository,
        String memberId,
        EventBus resultSender,
        ModelStoreManager modelStoreManager,
        AnalyticsTracker analytics,
        PlaceRepository placeRepository) {
        // The base class receives the section queue and the presenter; the sections iterated in
        // onSubscribed are inherited from it.
        super(subscribeScheduler, observerScheduler, interactorQueue, presenter);
        this.context = applicationContext;
        this.router = router;
        this.presenter = presenter;
        this.nameSubject = nameSubject;
        this.circleLeaver = circleLeaver;
        this.circleRepository = circleRepository;
        this.memberId = memberId;
        this.resultSender = resultSender;
        this.modelStoreManager = modelStoreManager;
        this.analytics = analytics;
        this.placeRepository = placeRepository;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Every emitted id starts a fresh loadCircle, so a later id replaces circleId and, once
        // its fetch emits, circle as well.
        addDisposable(nameSubject.subscribe(circId -> onCircleIdChanged(circId)));
    }

    private void onCircleIdChanged(String cId) throws Exception {
        loadCircle(cId);
    }

    @Override
    protected void onSubscribed() {
        // Null section entries are skipped, so only non-null sections feed clicks into
        // handleOption.
        for (OptionListPresenter presenter: sections) {
            if (presenter != null) {
                // Sections emit their option title as a string holding a string-resource id, which
                // handleOption parses back to an int.
                addDisposable(presenter.getTitleObservable().subscribe((String titleId) -> onOptionClicked(titleId)));
            }
        }
    }

    private void onOptionClicked(String titleId) throws Exception {
        handleOption(titleId);
    }

    /**
     * Maps a clicked title to an action by comparing the parsed int with string-resource ids. A
     * non-numeric title such as "abc" is logged and leaves titleId at 0. Android resource ids are
     * never 0, so no branch runs and the click is ignored.
     */
    private void handleOption(String titleIdString) {
        int titleId = 0;
        try {
            titleId = Integer.parseInt(titleIdString);
        } catch (NumberFormatException e) {
            AppLog.logError(TAG, "wrong number format", e);
        }

        if (titleId == R.string.edit_circle_name) {
            router.editCircleName(circleId);
        } else if (titleId == R.string.change_admin_status) {
            // The admin-status screen opens with true for the change option and with false for the
            // view-only option below. Only the view-only option logs an analytics event.
            router.setAdminStatus(circleId, true);
        } else if (titleId == R.string.delete_circle_members) {
            router.deleteCircleMembers(circleId);
        } else if (titleId == R.string.leave_circle_koko) {
            confirmLeaveCircle();
        } else if (titleId == R.string.view_admin_status) {
            router.setAdminStatus(circleId, false);
            analytics.logEvent("settings-circles-accessed", "action", "admin-status-viewed");
        } else if (titleId == R.string.add_circle_members) {
            router.addCircleMembers();
        }
    }

    /**
     * Fetches the circle for circId on the subscribe scheduler and handles each emitted entity on
     * the observe scheduler. Each emission retitles the toolbar and replaces the cached circle.
     */
    private void loadCircle(String circId) {
        this.circleId = circId;
        addDisposable(circleRepository.getCircle(new Identifier<>(circleId))
                .observeOn(getObserveScheduler())
                .subscribeOn(getSubscribeScheduler())
                .subscribe(new Consumer() {
                    @Override
                    public void accept(Object object) throws Exception {
                        // The raw Consumer receives Object, so the value is cast here; any other
                        // type would throw ClassCastException inside the subscriber.
                        handleCircle((CircleEntity) object);
                    }

                    public void handleCircle(CircleEntity circleEntity) throws Exception {
                        presenter.setupToolbar2(circleEntity.getName());
                        circle = circleEntity;
                    }
                }));
    }

    /**
     * Chooses the leave message from the circle's premium state. A non-premium circle gives
     * leave_circle_plain, TIER_1 gives leave_circle_plus, TIER_2 gives leave_circle_dp, and any
     * other tier, including null, gives leave_circle_premium.
     */
    private void confirmLeaveCircle() {
        if (circle != null) {
            int resId = R.string.leave_circle_plain;

            if (circle.isPremium()) {
                CircleFeatures.PremiumTier premiumTier = circle.getPremiumTier();
                if (premiumTier == CircleFeatures.PremiumTier.TIER_1) {
                    resId = R.string.leave_circle_plus;
                } else if (premiumTier == CircleFeatures.PremiumTier.TIER_2) {
                    resId = R.string.leave_circle_dp;
                } else {
                    resId = R.string.leave_circle_premium;
                }
            }

            // The first consumer handles the yes button and the second handles no. Both receive
            // the dialog and must dismiss it themselves.
            router.showDialog(R.string.leaving_circle, resId, R.string.yes, R.string.no, new Consumer() {
                @Override
                public void accept(Object object) throws Exception {
                    handleConfirm((KokoDialog) object);
                }

                public void handleConfirm(KokoDialog dialog) {
                    // The dialog is dismissed before the leave request starts, so it closes even
                    // if the request is slow.
                    dialog.dismissDialog();
                    leaveCircle();
                }
            }, new Consumer() {
                @Override
                public void accept(Object object) throws Exception {
                    handleCancel((KokoDialog) object);
                }

                public void handleCancel(KokoDialog dialog) {
                    dialog.dismissDialog();
                }
            });
        }
    }

    /**
     * Requests removal of memberId from circleId and handles the result on the observe scheduler.
     * circleId is the value held when the user confirmed.
     */
    private void leaveCircle() {
        addDisposable(circleLeaver.getMemberResult(circleId, memberId)
            .observeOn(getObserveScheduler())
            .subscribe(result -> onLeaveResult(result)));
    }

    /**
     * Only Result.State.SUCCESS has an effect; every other state is ignored and the screen stays
     * as it is.
     */
    private void onLeaveResult(Result result) throws Exception {
        String tag = "member " + result.getState();

        if (result.getState() == Result.State.SUCCESS) {
            placeRepository.clearSuggestions(context, circleId);

            // Reads the active circle id from settings, with "" as the default when none is
            // stored.
            String activeCircleId = SettingsProvider.getString(context, "active_circle_id", "");
            // Leaving the active circle means a new active circle must be chosen, so the remaining
            // circles are checked. Leaving any other circle only clears the selection.
            if (activeCircleId.equals(circleId)) {
                analytics.logEvent("settings-circles-accessed", "action", "left-circle");
                checkOtherCircles();
            } else {
                router.clearSelection();
            }
        }
    }

    /**
     * Each rejected list triggers requestRefresh, so the stream keeps waiting for a refreshed
     * list. firstElement then takes the first accepted list and ends the subscription.
     */
    private void checkOtherCircles() {
        // Continue only when the circle list is non-empty and no longer holds the circle just left
        addDisposable(circleRepository.getAllCircles()
                .filter(new Predicate() {
                    @Override
                    public boolean test(Object memberEntities) throws Exception {
                        // Raw Predicate, so the list is cast; the elements are treated as
                        // CircleEntity by hasOtherCircles.
                        return hasOtherCircles((List) memberEntities);
                    }

                    public boolean hasOtherCircles(List<CircleEntity> circles) throws Exception {
                        if (circles.isEmpty()) {
                            modelStoreManager.requestRefresh();
                            return false;
                        }
                        for (CircleEntity c : circles) {
                            // Ids are compared as strings. For example, if the list still holds
                            // the circle just left, its id equals circleId, so the list is
                            // rejected and a refresh is requested.
                            if (c.getId().toString().equals(circleId)) {
                                modelStoreManager.requestRefresh();
                                return false;
                            }
                        }
                        return true;
                    }
                })
                .firstElement()
                .observeOn(getObserveScheduler())
                .subscribe(circles -> notifyItemsChanged((List) circles)));
    }

    /**
     * Takes index 0 as the new active circle. The filter guarantees the list is non-empty and no
     * longer holds the left circle. It puts that circle's id under KEY_ACTIVE_CIRCLE_ID, emits the
     * bundle with code 1, then clears the selection.
     */
    private void notifyItemsChanged(List circles) throws Exception {
        Bundle result = new Bundle();
        result.putString("KEY_ACTIVE_CIRCLE_ID", ((CircleEntity) circles.get(0)).getId().getValue());
        resultSender.emit(1, result);
        router.clearSelection();
    }
}
