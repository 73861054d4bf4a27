/*
 * Drives the home settings list: it routes taps on setting rows to the router or the event bus,
 * and caches the latest circle and member for those taps to use. onStart subscribes to the bus and
 * to a combined circle-and-member stream that fills the circle and member fields; onSubscribed
 * then hooks each section's title stream to onSettingSelected and asks sections to load their
 * items. Taps that need a circle do nothing until the circle stream and the member stream have
 * both emitted.
 */
package com.miritec.koko.settings.home;

import android.os.Bundle;

import com.miritec.android.core360.bus.EventBus;
import com.miritec.inapppurchase.PremiumUtils;
import com.miritec.koko.R;
import com.miritec.koko.base_list.BaseListPresenter;
import com.miritec.koko.base_list.model.ListItemWrapper;
import com.miritec.koko.base_list.model.ViewHolderModel;
import com.miritec.koko.base_ui.dialogs.KokoDialog;
import com.miritec.koko.settings.home.setting_list.SettingListHeader;
import com.miritec.koko.settings.home.setting_list.SettingListSection;
import com.miritec.kokocore.utils.AnalyticsTracker;
import com.miritec.model_store.base.localstore.CircleEntity;
import com.miritec.model_store.base.localstore.MemberEntity;
import com.miritec.model_store.repository.CircleSettingFetcher;
import com.miritec.utils360.error_handling.Preconditions;

import io.reactivex.functions.BiFunction;
import io.reactivex.functions.Consumer;
import io.reactivex.Flowable;
import io.reactivex.Observable;
import io.reactivex.Scheduler;

import java.util.Queue;
import java.util.concurrent.TimeUnit;

public class HomePresenter extends BaseListPresenter<HomeRouter, ViewHolderModel, ListItemWrapper<SettingListHeader>, SettingListSection> {

    /**
     * Pairs one circle value with one member value so combineLatest can hand both to a single
     * consumer.
     */
    private static class CircleAndMember {
        private CircleEntity circle;
        private MemberEntity member;

        private CircleAndMember() {

        }
    }

    /**
     * All navigation in this class goes through this reference.
     */
    protected final HomeRouter router2;
    protected final HomeInteractor interactor;
    protected final EventBus tabBarController;
    /**
     * Written only by the combined stream in onStart and read by onSettingSelected; null until the
     * circle stream and the first member have both emitted.
     */
    private CircleEntity circle;
    private MemberEntity member;
    private Observable<CircleEntity> circleObservable;
    private Flowable<MemberEntity> memberObservable;
    protected AnalyticsTracker analytics;
    protected CircleSettingFetcher circleStore;

    public HomePresenter(
            Scheduler subscribeScheduler,
            Scheduler observeScheduler,
            HomeRouter router, HomeInteractor interactor,
            Queue<SettingListSection> sections,
            EventBus tabBarController,
            Observable<CircleEntity> circleObservable,
            Flowable<MemberEntity> memberObservable,
            AnalyticsTracker analytics,
            CircleSettingFetcher circleStore) {
        super(subscribeScheduler, observeScheduler, sections, interactor);
        this.router2 = router;
        this.interactor = interactor;
        this.tabBarController = tabBarController;
        this.circleObservable = circleObservable;
        this.memberObservable = memberObservable;
        this.analytics = analytics;
        this.circleStore = circleStore;
    }

    @Override
    public void onStart() {
        super.onStart();
        // firstElement means only the first event on bus channel 4 is handled by this
        // subscription; later events on that channel are ignored.
        addDisposable(tabBarController.observe(4).firstElement()
                .subscribe(new Consumer<Bundle>() {
                    @Override
                    public void accept(Bundle bundle) throws Exception {
                        int selectedTab = bundle.getInt("KEY_TAB_INDEX_SELECTED");
                        // Only a selected index of 3 triggers the toggle; any other index, or a
                        // bundle without the key (getInt then yields 0), does nothing.
                        if (selectedTab == 3) {
                            // Tab index 3 selected: request the tab bar toggle
                            Bundle dataBundle = new Bundle();
                            dataBundle.putBoolean("KEY_TAB_BAR_TOGGLE", true);
                            tabBarController.emit(2, dataBundle);
                        }
                    }
                }));

        addDisposable(
            Observable.combineLatest(circleObservable, memberObservable.firstElement().toObservable(), new BiFunction<CircleEntity, MemberEntity, CircleAndMember>() {
                @Override
                public CircleAndMember apply(CircleEntity circle, MemberEntity member) throws Exception {
                    CircleAndMember circleAndMember = new CircleAndMember();
                    circleAndMember.circle = circle;
                    circleAndMember.member = member;
                    return circleAndMember;
                }
            })
            .subscribe(new Consumer<CircleAndMember>() {
                @Override
                public void accept(CircleAndMember circleAndMember) throws Exception {
                    circle = circleAndMember.circle;
                    member = circleAndMember.member;
                }
            }));
    }

    @Override
    public void onCreate() {
        // Each call adds a new profile header child through the router.
        router2.showProfileHeader();
    }

    @Override
    protected void onSubscribed() {
        for (final SettingListSection section : sections) {
            if (section != null) {
                // throttleFirst keeps the first title in each 500 ms window and drops the rest, so
                // taps at 0 ms and 300 ms open one screen; results are delivered on the observe
                // scheduler.
                addDisposable(section.getTitleObservable()
                        .throttleFirst(500L, TimeUnit.MILLISECONDS)
                        .observeOn(getObserveScheduler())
                        .subscribe(s -> onSettingIdReceived(s)));

                SettingListHeader header = section.getHeader().getItem();
                // Family sections load upsell items, universal sections load account items and
                // emit them at once; sections with any other header type only get the tap
                // subscription above.
                if (header.getHeaderType() == SettingListHeader.HeaderType.FAMILY_SETTINGS) {
                    section.loadUpsellItems();
                } else if (header.getHeaderType() == SettingListHeader.HeaderType.UNIVERSAL_SETTINGS) {
                    section.loadAccountItems();
                    section.emitItems();
                }
            }
        }
    }

    private void onSettingIdReceived(String s) throws Exception {
        onSettingSelected(s);
    }

    protected void onSettingSelected(String s) {
        // Titles carry a string resource id in decimal form. If parsing fails and reportError
        // returns, identifier stays 0, which is never a resource id, so the final else reports a
        // second error.
        int identifier = 0;
        try {
            identifier = Integer.parseInt(s);
        } catch (NumberFormatException e) {
            Preconditions.reportError("Invalid identifier. Identifiers must be a valid integer");
        }

        // Smart notifications, circle management, location sharing and FAQ need the cached circle
        // and silently do nothing while it is null; my account, drive detection and premium
        // benefits do not depend on it.
        if (identifier == R.string.smart_notifications) {
            if (circle != null) {
                analytics.logEvent("settings-alerts-accessed");
                router2.showSmartNotifications(circle.getId().getValue());
            }

        } else if (identifier == R.string.circle_management) {
            if (circle != null) {
                analytics.logEvent("settings-circles-accessed");
                router2.showCircleManagement(circle.getId().getValue());
            }

        } else if (identifier == R.string.location_sharing) {
            if (circle != null) {
                analytics.logEvent("settings-location-sharing-accessed");
                router2.showLocationSharing(circle.getId().getValue());
            }

        } else if (identifier == R.string.my_account) {
            analytics.logEvent("settings-account-accessed");
            router2.showMyAccount();

        } else if (identifier == R.string.drive_detection) {
            analytics.logEvent("settings-drive-detection-accessed");
            router2.showDriveDetection();

        } else if (identifier == R.string.premium_benefits) {
            analytics.logEvent("settings-premium-benefits-accessed");
            router2.showPremiumBenefits();

        } else if (identifier == R.string.faq) {
            if (circle != null) {
                analytics.logEvent("settings-faqs-accessed");
                // Instead of calling the router, FAQ sends a bundle on bus channel 15 with the
                // circle's premium flag, its premium tag, the member's E.164 phone number and a
                // contact-support flag set to false.
                Bundle bundle = new Bundle();
                bundle.putBoolean("KEY_IS_PREMIUM", circle.isPremium());
                bundle.putString("KEY_SKU_ID", PremiumUtils.getPremiumTag(circle));
                bundle.putString("KEY_PHONE_NUMBER", member.getE164PhoneNumberString());
                bundle.putBoolean("KEY_CONTACT_SUPPORT", false);
                tabBarController.emit(15, bundle);
            }

        } else {
            // Reached by any id not matched above; no analytics event is logged and no navigation
            // happens.
            Preconditions.reportError("Unhandled setting type. Please handle this setting appropriately");
        }
    }

    /**
     * Logs the logout event before showing a two-button dialog labelled yes and no; the two
     * consumers are passed to the router in that same order.
     */
    protected void showLogoutDialog(Consumer<KokoDialog> btn1Consumer, Consumer<KokoDialog> btn2Consumer) {
        analytics.logEvent("settings-logout-accessed");
        router2.showDialog(R.string.logout_dialog_title, R.string.logout_dialog_msg, R.string.yes, R.string.no, btn1Consumer, btn2Consumer);
    }
}
