/*
 * Feeds the benefits list from a stream of circles. For each premium circle it checks which
 * feature flags are enabled, builds one checkmark cell per enabled benefit under a single
 * PLAN_INCLUDES header, replaces the stored cells and pushes the new list as a ListUpdate. The
 * subscription is opened in onStart and released in onStop through the base class's disposables.
 * getItems and getHeader return the current state, while updates reach listeners only through the
 * stream from observeDeselected; the other two observe methods complete at once.
 */
package com.miritec.koko.settings.premium_benefits.premium_post_purchase.benefits_list;

import android.content.Context;
import android.util.Log;

import com.miritec.android.core.models.gson.Features;
import com.miritec.koko.base_list.model.BaseListInteractor;
import com.miritec.koko.base_list.model.ListItemWrapper;
import com.miritec.koko.base_list.model.ViewHolderModel;
import com.miritec.koko.R2;
import com.miritec.koko.utilities.LocaleUtils;
import com.miritec.model_store.base.localstore.CircleEntity;

import io.reactivex.Observable;
import io.reactivex.functions.Consumer;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.Scheduler;

import java.util.ArrayList;
import java.util.List;

public class BenefitsListPresenter
        extends BaseListInteractor<ViewHolderModel<BenefitsListCell>, ListItemWrapper<BenefitsListHeader>> {

    private static final String LOG_TAG = "d";
    /**
     * PublishSubject keeps no history, so a listener that subscribes after an update misses it and
     * has to read getItems instead.
     */
    private final PublishSubject<ListUpdate<ViewHolderModel<BenefitsListCell>, ListItemWrapper<BenefitsListHeader>>>
            resultSubject = PublishSubject.create();

    private final ListItemWrapper<BenefitsListHeader> header;
    /**
     * Mutated in place on each premium circle, so the list returned by getItems reflects later
     * updates.
     */
    private final List<ViewHolderModel<BenefitsListCell>> cells;
    private final Observable<CircleEntity> circleSource;
    private Observable<String> circleIdSource;
    private Context context;

    protected BenefitsListPresenter(Scheduler subscribeOn, Scheduler observeOn,
                                    Observable<CircleEntity> circleSource,
                                    Context context) {
        super(subscribeOn, observeOn);
        this.header = new ListItemWrapper<>(
                new BenefitsListHeader(BenefitsListHeader.BenefitsListHeaderType.PLAN_INCLUDES));
        this.cells = new ArrayList<>();
        this.circleSource = circleSource;
        this.context = context;
    }

    @Override
    public void onStart() {
        // No subscribeOn or observeOn is applied here, so the callback runs on whatever thread
        // circleSource emits on.
        addDisposable(circleSource.subscribe(new Consumer<CircleEntity>() {
            @Override
            public void accept(CircleEntity circleEntity) throws Exception {
                // Non-premium circles are ignored, which keeps the previous cells and emits
                // nothing.
                if (circleEntity.isPremium()) {
                    List<ViewHolderModel<BenefitsListCell>> items = new ArrayList<>();
                    Integer[] nameIds = getBenefitIds(circleEntity.getId().getValue());
                    for (int i = 0; i < nameIds.length; i++) {
                        BenefitsListCell cell = new BenefitsListCell(header,
                                i+"",
                                nameIds[i],
                                R2.drawable.green_checkmark);
                        items.add(new ViewHolderModel<BenefitsListCell>(cell));
                    }
                    // cells gets a copy of the elements while the update holds the items list
                    // itself, so a later clear of cells does not change an update already emitted.
                    cells.clear();
                    cells.addAll(items);
                    resultSubject.onNext(new ListUpdate<>(0, items, getHeader()));
                }

            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                // Errors are only logged; after an error the circle subscription has ended, so no
                // further circles arrive until onStart subscribes again.
                Log.e(LOG_TAG, "Failed to load circle", throwable);
            }
        }));
    }

    // String resources of the premium features enabled for the given circle
    private Integer[] getBenefitIds(String circleId) {
        // The order of the checks sets the order of the rows. For example, if only crash detection
        // and unlimited places are enabled, the result is those two ids in that order.
        ArrayList<Integer> integers = new ArrayList<>();
        if (Features.isEnabled(context, "skuDriverBehavior", circleId)) {
            integers.add(R2.string.weekly_safe_drive);
        }
        if (Features.isEnabled(context, "skuCrashDetection", circleId)) {
            integers.add(R2.string.crash_detection_response);
        }
        if (Features.isEnabled(context, "skuRoadsideAssistance", circleId)) {
            integers.add(R2.string.extended_roadside_assistance);
        }
        // Live advisor also needs the locale check, and the crime row needs two flags; if either
        // condition fails, that row is left out.
        if (Features.isEnabled(context, "skuLiveAdvisor", circleId) && LocaleUtils.isUsOrCanada()) {
            integers.add(R2.string.premium_pillar_live_advisor_title);
        }
        if (Features.isEnabled(context, "skuOneMonthHistory", circleId)) {
            integers.add(R2.string.prem_detail_history_title);
        }
        if (Features.isEnabled(context, "skuUnlimitedPlaces", circleId)) {
            integers.add(R2.string.unlimited_place_notification);
        }
        if (Features.isEnabled(context, "skuCrime", circleId) && Features.isEnabled(context, "premiumCrimeSex", circleId)) {
            integers.add(R2.string.prem_detail_crime_title);
        }
        if (Features.isEnabled(context, "skuPriorityLocation", circleId)) {
            integers.add(R2.string.prem_multi_tier_priority_location_updates);
        }
        if (Features.isEnabled(context, "skuSameDayEmail", circleId)) {
            integers.add(R2.string.prem_multi_tier_email_support);
        }
        return integers.toArray(new Integer[integers.size()]);
    }

    @Override
    public void onStop() {
        // Releases the subscriptions registered through addDisposable in onStart.
        dispose();
    }

    @Override
    public ListItemWrapper<BenefitsListHeader> getHeader() {
        return this.header;
    }

    @Override
    public List<ViewHolderModel<BenefitsListCell>> getItems() {
        return this.cells;
    }

    @Override
    public Observable<ListUpdate<ViewHolderModel<BenefitsListCell>, ListItemWrapper<BenefitsListHeader>>> observeSelected() {
        return Observable.empty();
    }

    @Override
    public Observable<ListUpdate<ViewHolderModel<BenefitsListCell>, ListItemWrapper<BenefitsListHeader>>> observeSelectionChanges() {
        return Observable.empty();
    }

    @Override
    public Observable<ListUpdate<ViewHolderModel<BenefitsListCell>, ListItemWrapper<BenefitsListHeader>>> observeDeselected() {
        return this.resultSubject;
    }

    @Override
    public void setTitleStream(Observable<String> titleSource) {
        this.circleIdSource = titleSource;
    }

    @Override
    public String getTitle() {
        return this.header.getTitle();
    }
}
