/*
 * Feeds the benefits list with one card cell for a premium circle and turns that cell's button
 * clicks into actions. onStart waits for the first circle and the first member, builds the cell,
 * replaces the items list and pushes a ListUpdate through itemsSubject, then subscribes to the
 * cell's click streams. Support clicks log an analytics event and emit a bundle on the event bus.
 * Roadside clicks log an event and ask the post purchase screen's presenter to call the live
 * advisor. setRouter must be called before any roadside click, since that path reads
 * router.getScreen().
 */
package com.miritec.koko.settings.premium_benefits.premium_post_purchase.benefits_card;

import android.content.Context;
import android.os.Bundle;

import com.miritec.android.core360.bus.EventBus;
import com.miritec.android.core.models.gson.Features;
import com.miritec.inapppurchase.PremiumUtils;
import com.miritec.koko.base_list.model.BaseListInteractor;
import com.miritec.koko.base_list.model.ListItemWrapper;
import com.miritec.koko.base_list.model.ViewHolderModel;
import com.miritec.koko.settings.premium_benefits.premium_post_purchase.PremiumPostPurchaseInteractor;
import com.miritec.koko.settings.premium_benefits.premium_post_purchase.PremiumPostPurchasePresenter;
import com.miritec.koko.settings.premium_benefits.premium_post_purchase.benefits_list.BenefitsListHeader;
import com.miritec.koko.utilities.LocaleUtils;
import com.miritec.kokocore.utils.AnalyticsTracker;
import com.miritec.model_store.base.localstore.CircleEntity;
import com.miritec.model_store.base.localstore.MemberEntity;

import io.reactivex.Observable;
import io.reactivex.functions.BiFunction;
import io.reactivex.functions.Consumer;
import io.reactivex.Flowable;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.Scheduler;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Supplies the support email cell of the premium post purchase screen.
 */
public class BenefitsCardPresenter extends
        BaseListInteractor<ViewHolderModel<BenefitsCardCell>, ListItemWrapper<BenefitsListHeader>> {
    private static final String TAG = "d";
    private final Observable<CircleEntity> circleObservable;
    /**
     * Carries list updates to whoever subscribes through observeDeselected; as a PublishSubject it
     * does not replay, so a subscriber that arrives after onStart's emission misses it.
     */
    private final PublishSubject<ListUpdate<ViewHolderModel<BenefitsCardCell>, ListItemWrapper<BenefitsListHeader>>>
            itemsSubject = PublishSubject.create();
    /**
     * Fixed EMAIL_SUPPORT header shared by every cell this presenter builds; its key identifier is
     * part of each cell's key.
     */
    private final ListItemWrapper<BenefitsListHeader> header = new ListItemWrapper<>(new BenefitsListHeader(BenefitsListHeader.BenefitsListHeaderType.EMAIL_SUPPORT));

    private final EventBus launcher;
    private Context context;
    private final AnalyticsTracker analytics;
    /**
     * Replaced rather than appended on each emission, so repeated onStart calls leave at most one
     * item.
     */
    private final List<ViewHolderModel<BenefitsCardCell>> items = new ArrayList<>();
    private BenefitsCardRouter router;
    private Observable<String> titleObservable;
    private Flowable<MemberEntity> memberObservable;

    /**
     * Called from the module.
     */
    public void setRouter(BenefitsCardRouter router) {
        this.router = router;
    }

    /**
     * Constructor called from the module, which passes the dependencies in.
     */
    protected BenefitsCardPresenter(Scheduler computeScheduler,
                                    Scheduler mainScheduler,
                                    Observable<CircleEntity> activeCircleObservable,
                                    Flowable<MemberEntity> memberObservable,
                                    EventBus launcher,
                                    Context context,
                                    AnalyticsTracker analytics) {
        super(computeScheduler, mainScheduler);

        this.circleObservable = activeCircleObservable;
        this.memberObservable = memberObservable;
        this.launcher = launcher;
        this.context = context;
        this.analytics = analytics;
    }

    @Override
    public void onStart() {
        // firstElement caps each stream at one value, so combineLatest emits at most once per
        // onStart and only after both have emitted; if either completes empty, nothing is emitted
        // and no cell is built.
        addDisposable(Observable.combineLatest(circleObservable.firstElement().toObservable(), memberObservable.firstElement().toObservable(), new BiFunction<CircleEntity, MemberEntity, CircleMemberPair>() {
            @Override
            public CircleMemberPair apply(CircleEntity circleEntity, MemberEntity memberEntity) throws Exception {
                return new CircleMemberPair(circleEntity, memberEntity);
            }
        }).subscribe(new Consumer<CircleMemberPair>() {
            @Override
            public void accept(CircleMemberPair pair) throws Exception {
                // Non-premium circles produce no cell and no update, leaving items as they were.
                if (pair.circle.isPremium()) {
                    List newItems = new ArrayList<>();
                    // Roadside needs both the skuLiveAdvisor feature for this circle id and a
                    // default locale whose country matches the US; if either fails, the button is
                    // hidden and its subscription is skipped.
                    final boolean isRoadSideEnabled = Features.isEnabled(context, "skuLiveAdvisor", pair.circle.getId().getValue()) &&
                            LocaleUtils.isSameCountry(Locale.US, Locale.getDefault());

                    // Key "0" combined with the header's identifier gives the single cell its
                    // stable key.
                    BenefitsCardCell cell = new BenefitsCardCell(header, "0",
                            pair.circle.getPremiumTier(),
                            pair.circle.getName(),
                            isRoadSideEnabled,
                            analytics);
                    newItems.add(new ViewHolderModel(cell));
                    items.clear();
                    items.addAll(newItems);
                    itemsSubject.onNext(new ListUpdate<>(0, newItems, getHeader()));

                    // Registered through addDisposable like the outer subscription, so both are
                    // handled by the same dispose call in onStop.
                    addDisposable(cell.getSupportEmailClicks().subscribe(new Consumer<Boolean>() {
                        @Override
                        public void accept(Boolean aBoolean) throws Exception {
                            analytics.logEvent("settings-premium-benefits-accessed", "action", "support-emailed");

                            Bundle b = new Bundle();
                            // The bundle reads the pair captured at cell creation, so a click
                            // reports the circle and member as they were at the first emission,
                            // not any later changes.
                            b.putBoolean("KEY_IS_PREMIUM", pair.circle.isPremium());
                            b.putString("KEY_SKU_ID", PremiumUtils.getPremiumTag(pair.circle));
                            b.putString("KEY_PHONE_NUMBER", pair.member.getE164PhoneNumberString());
                            b.putBoolean("KEY_CONTACT_SUPPORT", true);
                            launcher.emit(15, b);
                        }
                    }));

                    // Subscribing only when enabled matters, because getRoadsideClicks returns
                    // null for disabled cells.
                    if (isRoadSideEnabled) {
                        addDisposable(cell.getRoadsideClicks().subscribe(new Consumer<Boolean>() {
                            @Override
                            public void accept(Boolean aBoolean) throws Exception {
                                analytics.logEvent("settings-premium-benefits-accessed", "action", "support-called");

                                // Assumes the router's screen is a PremiumPostPurchaseInteractor;
                                // any other screen type makes this cast throw ClassCastException.
                                final PremiumPostPurchasePresenter presenter =
                                        ((PremiumPostPurchaseInteractor) router.getScreen()).getPresenter();
                                presenter.callLiveAdvisor();
                            }
                        }));
                    }
                }
            }
        }));
    }

    /**
     * Pairs the circle with the member for building the cell.
     */
    private static class CircleMemberPair {
        private CircleEntity circle;
        private MemberEntity member;

        public CircleMemberPair(CircleEntity circle, MemberEntity member) {
            this.circle = circle;
            this.member = member;
        }
    }

    @Override
    public void onStop() {
        // Paired with onStart's addDisposable calls; a later onStart builds everything again.
        dispose();
    }

    @Override
    public ListItemWrapper<BenefitsListHeader> getHeader() {
        return header;
    }

    @Override
    public List<ViewHolderModel<BenefitsCardCell>> getItems() {
        return items;
    }

    @Override
    public Observable<ListUpdate<ViewHolderModel<BenefitsCardCell>, ListItemWrapper<BenefitsListHeader>>>
    observeSelected() {
        // This list offers no selection; both selection streams complete immediately without
        // items.
        return Observable.empty();
    }

    @Override
    public Observable<ListUpdate<ViewHolderModel<BenefitsCardCell>, ListItemWrapper<BenefitsListHeader>>>
    observeSelectionChanges() {
        return Observable.empty();
    }

    @Override
    public Observable<ListUpdate<ViewHolderModel<BenefitsCardCell>, ListItemWrapper<BenefitsListHeader>>>
    observeDeselected() {
        // Returns the items subject, so the list updates built in onStart arrive through this
        // stream.
        return itemsSubject;
    }

    @Override
    public void setTitleStream(Observable<String> titleStream) {
        this.titleObservable = titleStream;
    }

    @Override
    public String getTitle() {
        return header.getTitle();
    }
}
