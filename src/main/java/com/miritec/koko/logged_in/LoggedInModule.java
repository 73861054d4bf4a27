/*
 * Builds the logged-in object graph in layers: network clients, then local and remote store pairs
 * joined into stores, then one ModelStoreManager holding those stores, registered into a
 * ModelStore that the repositories, utilities and streams below all read. Each method gets its
 * inputs as parameters, so the order of construction follows the parameter types rather than the
 * order in the file. Several stores are linked only through EventBus channels, such as the
 * deleted-member channel read by both MemberStore and PlaceAlertLocalStore. Methods sharing a name
 * are overloads told apart by their parameter types.
 */
package com.miritec.koko.logged_in;

import android.app.Application;
import android.content.Context;
import android.preference.PreferenceManager;

import com.appboy.Appboy;
import com.appboy.ui.inappmessage.AppboyInAppMessageManager;
import com.miritec.android.core.network.KokoV4NetworkApi;
import com.miritec.android.core.network.NetworkManager;
import com.miritec.android.core360.bus.EventBus;
import com.miritec.android.mqtt.MqttClient;
import com.miritec.android.mqtt.MqttUtils;
import com.miritec.android.settings.data.SettingsProvider;
import com.miritec.android.shared.FeatureFlags;
import com.miritec.geocode.ReverseGeocodeLocalStore;
import com.miritec.geocode.ReverseGeocodeRemoteStore;
import com.miritec.geocode.ReverseGeocodeStore;
import com.miritec.inapppurchase.PremiumInAppBillingManager;
import com.miritec.koko.api.KokoNetworkApi;
import com.miritec.koko.api.KokoPlatform;
import com.miritec.koko.premium.CirclePremiumState;
import com.miritec.koko.premium.PlaceAlertLimits;
import com.miritec.koko.premium.PremiumCheckout;
import com.miritec.koko.root.push.PushNotificationRouter;
import com.miritec.koko.rx.ActivityEvent;
import com.miritec.koko.store.ModelStoreManager;
import com.miritec.koko.utilities.AnswersAdRepository;
import com.miritec.koko.utilities.AppboyUserAttributesUpdater;
import com.miritec.koko.utilities.shake.ShakeFeedbackManager;
import com.miritec.kokocore.utils.AnalyticsTracker;
import com.miritec.model_store.ModelStore;
import com.miritec.model_store.base.entity.Identifier;
import com.miritec.model_store.places.CompoundCircleId;
import com.miritec.model_store.base.localstore.CircleEntity;
import com.miritec.model_store.base.localstore.MemberEntity;
import com.miritec.model_store.base.localstore.PlaceEntity;
import com.miritec.model_store.base.localstore.ReverseGeocodeEntity;
import com.miritec.model_store.base.remotestore.Life360Api;
import com.miritec.model_store.base.remotestore.RemoteApiClient;
import com.miritec.model_store.circle.CircleRealmStore;
import com.miritec.model_store.circle.CircleStore;
import com.miritec.model_store.circle.CircleStore2;
import com.miritec.model_store.circle_setting_store.CircleSettingLocalStore;
import com.miritec.model_store.circle_setting_store.CircleSettingRemoteStore;
import com.miritec.model_store.circle_setting_store.CircleSettingStore;
import com.miritec.model_store.circle_setting_store.CircleSettingStoreModule;
import com.miritec.model_store.driver_report_store.DriveReportEntity;
import com.miritec.model_store.driver_report_store.DriveReportRemoteStore;
import com.miritec.model_store.driver_report_store.DriveReportStore;
import com.miritec.model_store.driver_report_store.DriveReportStore2;
import com.miritec.model_store.member.MemberListCache;
import com.miritec.model_store.member.MemberProcessorCache;
import com.miritec.model_store.member.MemberRealmStore;
import com.miritec.model_store.member.MemberStore;
import com.miritec.model_store.member.MemberStoreProvider;
import com.miritec.model_store.member.MqttMemberStore;
import com.miritec.model_store.place_alerts.PlaceAlertLocalStore;
import com.miritec.model_store.place_alerts.PlaceAlertRemoteStore;
import com.miritec.model_store.place_alerts.PlaceAlertSyncStore;
import com.miritec.model_store.places.PlaceLocalStore;
import com.miritec.model_store.places.PlaceRepository;
import com.miritec.model_store.places.PlacesRemoteStore;
import com.miritec.model_store.repository.CircleRepository;
import com.miritec.model_store.repository.CircleSettingFetcher;
import com.miritec.model_store.repository.DriveReportRepository;
import com.miritec.model_store.repository.MemberRepository;
import com.miritec.model_store.repository.ReverseGeocodeRepository;
import com.miritec.safety.api.SafetyApi;
import com.miritec.safety.api.SafetyNetworkApi;
import com.miritec.safety.api.SafetyRemoteStore;
import com.miritec.safety.model_store.crash_stats.CrashStatsLocalStore;
import com.miritec.safety.model_store.crash_stats.CrashStatsModelStore;
import com.miritec.safety.model_store.crash_stats.CrashStatsRemoteStore;
import com.miritec.safety.model_store.crimes.CrimesEntity;
import com.miritec.safety.model_store.crimes.CrimesLocalStore;
import com.miritec.safety.model_store.crimes.CrimesModelStore;
import com.miritec.safety.model_store.crimes.CrimesRemoteStore;
import com.miritec.safety.model_store.emergency_contacts.EmergencyContactEntity;
import com.miritec.safety.model_store.emergency_contacts.EmergencyContactsLocalStore;
import com.miritec.safety.model_store.emergency_contacts.EmergencyContactsRemoteStore;
import com.miritec.safety.model_store.emergency_contacts.EmergencyContactsStore;
import com.miritec.safety.model_store.offender.OffenderEntity;
import com.miritec.safety.model_store.offender.OffendersEntity;
import com.miritec.safety.model_store.offender.OffendersLocalStore;
import com.miritec.safety.model_store.offender.OffendersModelStore;
import com.miritec.safety.model_store.offender.OffendersRemoteStore;
import com.miritec.safety.model_store.util.CrashStatsUtil;
import com.miritec.safety.model_store.util.CrimesUtil;
import com.miritec.safety.model_store.util.EmergencyContactUtil;
import com.miritec.safety.model_store.util.OffendersUtil;

import io.reactivex.Flowable;
import io.reactivex.Observable;
import io.reactivex.BackpressureStrategy;
import io.reactivex.Scheduler;
import io.reactivex.processors.BehaviorProcessor;
import io.reactivex.subjects.PublishSubject;

import java.util.List;

/**
 * Bindings of the logged-in scope: the API clients, the local and remote stores behind the model
 * store, the streams the screens read, and the logged-in interactor. The module holds only the
 * premium state processor; other scoping is done by the component that calls it.
 */
public class LoggedInModule {

    /**
     * Event bus channel on which circle setting changes are announced.
     */
    private static final int CIRCLE_SETTING_EVENTS = 9;
    /**
     * Event bus channel on which CircleStore announces the members removed from a circle.
     */
    private static final int DELETED_MEMBER_EVENTS = 13;

    // region Network

    RemoteApiClient provideRemoteStoreConfig(Context context) {
        // The logged-in client sends the stored credentials.
        return new RemoteApiClient(context, true);
    }

    /**
     * The API interface is taken from the client, so every store that receives it sends requests
     * through that client's configuration.
     */
    Life360Api provideLife360Api(RemoteApiClient remoteApiClient) {
        return remoteApiClient.getApi();
    }

    /**
     * The status stream comes from the client's own NetworkManager; provideLoggedInRouter hands it
     * to LoggedInController2.
     */
    Observable<NetworkManager.Status> provideNetworkStatus(RemoteApiClient remoteApiClient) {
        return remoteApiClient.getNetworkManager().getNetworkStatusObservable();
    }

    /**
     * A new platform wraps the context on each call; the two APIs below each read a different
     * network interface from it.
     */
    KokoPlatform provideKokoApiConfig(Context context) {
        return new KokoPlatform(context);
    }

    /**
     * Overload chosen by the KokoPlatform parameter; it builds on getNetworkInterface, while
     * provideKokoNetworkApi(KokoPlatform) builds on getV4NetworkInterface.
     */
    KokoNetworkApi provideKokoApiStore(KokoPlatform platform) {
        return new KokoNetworkApi(platform.getNetworkInterface());
    }

    KokoV4NetworkApi provideKokoNetworkApi(KokoPlatform platform) {
        return new KokoV4NetworkApi(platform.getV4NetworkInterface());
    }

    /**
     * Passes true, as provideRemoteStoreConfig does for its client.
     */
    SafetyRemoteStore provideSafetyApiClient(Context context) {
        return new SafetyRemoteStore(context, true);
    }

    /**
     * Overload chosen by the SafetyRemoteStore parameter; the raw SafetyApi it returns is what the
     * offender, crime and crash stats remote stores take.
     */
    SafetyApi provideKokoNetworkApi(SafetyRemoteStore safetyRemoteStore) {
        return safetyRemoteStore.getSafetyApi();
    }

    /**
     * Same parameter type as the SafetyApi overload above, but wraps that API in SafetyNetworkApi
     * instead of returning it.
     */
    SafetyNetworkApi provideKokoApiStore(SafetyRemoteStore safetyRemoteStore) {
        return new SafetyNetworkApi(safetyRemoteStore.getSafetyApi());
    }

    MqttClient provideMqttClient(Context context) {
        // The connection settings come from the signed-in user's state.
        return MqttUtils.createClient(context, null);
    }

    // endregion

    // region Members and circles

    MemberRealmStore provideMemberStoreConfig() {
        // A fresh MemberStoreProvider creates the local member store; the provider object is not
        // kept.
        return new MemberStoreProvider().createStore();
    }

    /**
     * The MQTT member store takes both the MQTT client and the remote API.
     */
    MqttMemberStore provideMqttStore(MqttClient mqttClient, Life360Api api) {
        return new MqttMemberStore(mqttClient, api);
    }

    /**
     * MemberListCache and MemberProcessorCache are parameters of both provideMemberStore and
     * provideEmergencyContactStore; whether the two stores share one instance depends on how the
     * calling component scopes these methods.
     */
    MemberListCache provideEntityStoreBuilder() {
        return new MemberListCache();
    }

    MemberProcessorCache provideEntityCache() {
        return new MemberProcessorCache();
    }

    MemberStore provideMemberStore(MemberRealmStore memberRealmStore, MqttMemberStore mqttMemberStore,
                                   MemberListCache memberListCache, MemberProcessorCache memberProcessorCache,
                                   PlaceRepository placeRepository, EventBus eventBus) {
        // The store is built from its four sources first; both stream setters then run before it
        // is returned, so no caller receives it without them.
        MemberStore memberStore = new MemberStore(memberRealmStore, mqttMemberStore, memberListCache,
                memberProcessorCache);
        // This PlaceRepository is the places-package one built by
        // provideDriveReportStore(PlaceLocalStore, PlacesRemoteStore), not the repository-package
        // class of the same simple name.
        memberStore.setPlacesObservable(placeRepository.getAllObservable());
        // The ids of the members removed from a circle, as CircleStore announces them.
        memberStore.setCircleIdsObservable(eventBus.observe(DELETED_MEMBER_EVENTS)
                .map(bundle -> (List<String>) bundle.getStringArrayList("KEY_DELETED_MEMBER_LIST")));
        // For each bundle on the deleted-member channel the mapping reads KEY_DELETED_MEMBER_LIST;
        // Bundle.getStringArrayList gives null for a missing key, which RxJava's map reports as an
        // error on the stream.
        return memberStore;
    }

    CircleRealmStore provideEmergencyContactConfig() {
        // Fully qualified because CircleStoreFactory is not imported; a new factory is made per
        // call.
        return new com.miritec.model_store.circle.CircleStoreFactory().createRealmStore();
    }

    CircleStore2 provideEmergencyContactApiStore(Life360Api api, EventBus eventBus) {
        // CircleStore2 receives the whole event bus, whereas the circle setting remote store and
        // the place alert local store below receive a single channel's stream.
        return new CircleStore2(api, eventBus);
    }

    CircleStore provideEmergencyContactStore(CircleRealmStore circleRealmStore, CircleStore2 circleStore2,
                                             EventBus eventBus, MemberListCache memberListCache,
                                             MemberProcessorCache memberProcessorCache, Context context) {
        // Combines the local and remote circle stores with the member caches; the deleted-member
        // channel it publishes on is read by provideMemberStore and provideCircleLocalStore.
        return new CircleStore(circleRealmStore, circleStore2, eventBus, memberListCache, memberProcessorCache,
                context);
    }

    CircleSettingLocalStore provideCircleSettingConfig() {
        // The local setting store comes from a new CircleSettingStoreModule on each call.
        return new CircleSettingStoreModule().createLocalStore();
    }

    CircleSettingRemoteStore provideCircleSettingRemoteStore(Life360Api api, EventBus eventBus) {
        // Only the circle setting channel's stream is passed, so this argument carries no other
        // channel of the bus.
        return new CircleSettingRemoteStore(api, eventBus.observe(CIRCLE_SETTING_EVENTS));
    }

    CircleSettingStore provideCircleSettingStore(CircleSettingLocalStore localStore,
                                                 CircleSettingRemoteStore remoteStore) {
        // Local store first, remote second, matching the parameter order.
        return new CircleSettingStore(localStore, remoteStore);
    }

    // endregion

    // region Places

    PlaceLocalStore provideCircleListObservable(EventBus eventBus) {
        // The local place store receives the whole bus rather than one channel.
        return new PlaceLocalStore(eventBus);
    }

    PlacesRemoteStore providePlacesRemoteStore(Life360Api api, EventBus eventBus) {
        return new PlacesRemoteStore(api, eventBus);
    }

    PlaceRepository provideDriveReportStore(PlaceLocalStore localStore, PlacesRemoteStore remoteStore) {
        // Places-package PlaceRepository; MemberStore reads its getAllObservable stream, and
        // ModelStoreManager takes it as its place store.
        return new PlaceRepository(localStore, remoteStore);
    }

    PlaceAlertLocalStore provideCircleLocalStore(EventBus eventBus) {
        // Reads the same deleted-member channel as MemberStore, so both stores subscribe to the
        // channel CircleStore announces removals on.
        return new PlaceAlertLocalStore(eventBus.observe(DELETED_MEMBER_EVENTS));
    }

    PlaceAlertRemoteStore providePlaceAlertRemoteStore(Life360Api api, EventBus eventBus) {
        return new PlaceAlertRemoteStore(api, eventBus);
    }

    PlaceAlertSyncStore provideDriveReportStore(PlaceAlertLocalStore localStore, PlaceAlertRemoteStore remoteStore) {
        // Overload chosen by the place alert parameter types; the combined sync store is the place
        // alert store given to ModelStoreManager.
        return new PlaceAlertSyncStore(localStore, remoteStore);
    }

    PlaceAlertLimits provideKokoPremiumStore() {
        return new PlaceAlertLimits();
    }

    // endregion

    // region Reverse geocoding and drive reports

    ReverseGeocodeLocalStore provideReverseGeocodeLocalStore() {
        // The local store is given the ReverseGeocodeEntity class.
        return new ReverseGeocodeLocalStore(ReverseGeocodeEntity.class);
    }

    ReverseGeocodeRemoteStore provideReverseGeocodeConfig(Life360Api api) {
        return new ReverseGeocodeRemoteStore();
    }

    ReverseGeocodeStore provideReverseGeocodeStore(ReverseGeocodeLocalStore localStore,
                                                   ReverseGeocodeRemoteStore remoteStore) {
        // The combined store is the reverse geocode store passed to ModelStoreManager.
        return new ReverseGeocodeStore(localStore, remoteStore);
    }

    DriveReportStore provideDriveReportLocalStore() {
        // This DriveReportStore is the local half: provideDriveReportStore(DriveReportStore,
        // DriveReportRemoteStore) pairs it with the remote store into the DriveReportStore2 that
        // ModelStoreManager takes.
        return new DriveReportStore(DriveReportEntity.class);
    }

    DriveReportRemoteStore provideDriveReportRemoteStore(Life360Api api) {
        return new DriveReportRemoteStore(api);
    }

    DriveReportStore2 provideDriveReportStore(DriveReportStore localStore, DriveReportRemoteStore remoteStore) {
        return new DriveReportStore2(localStore, remoteStore);
    }

    // endregion

    // region Safety

    EmergencyContactsLocalStore provideEmergencyContactsLocalStore() {
        return new EmergencyContactsLocalStore();
    }

    EmergencyContactsRemoteStore provideEmergencyContactsRemoteStore(SafetyRemoteStore safetyRemoteStore,
                                                                     EventBus eventBus) {
        // Unlike the offender, crime and crash stats stores, this one takes the SafetyApi straight
        // from the SafetyRemoteStore and also gets the event bus.
        return new EmergencyContactsRemoteStore(safetyRemoteStore.getSafetyApi(), eventBus);
    }

    EmergencyContactsStore provideEmergencyContactsStore(EmergencyContactsRemoteStore remoteStore,
                                                         EmergencyContactsLocalStore localStore) {
        // The constructor takes the local store before the remote one, the reverse of this
        // method's parameter order.
        return new EmergencyContactsStore(localStore, remoteStore);
    }

    OffendersLocalStore provideOffendersLocalStore() {
        // Offenders, crimes and crash stats follow one pattern: a local store, a remote store
        // built on the SafetyApi binding, and a model store joining the two.
        return new OffendersLocalStore(OffendersEntity.class);
    }

    OffendersRemoteStore provideOffendersRemoteStore(SafetyApi safetyApi) {
        return new OffendersRemoteStore(safetyApi);
    }

    OffendersModelStore provideOffendersStore(OffendersLocalStore localStore, OffendersRemoteStore remoteStore) {
        return new OffendersModelStore(localStore, remoteStore);
    }

    CrimesLocalStore provideCrimesLocalStore() {
        return new CrimesLocalStore();
    }

    CrimesRemoteStore provideCrimesRemoteStore(SafetyApi safetyApi) {
        // As with offenders, the remote half gets the SafetyApi from
        // provideKokoNetworkApi(SafetyRemoteStore).
        return new CrimesRemoteStore(safetyApi);
    }

    CrimesModelStore provideCrimesStore(CrimesLocalStore localStore, CrimesRemoteStore remoteStore) {
        return new CrimesModelStore(localStore, remoteStore);
    }

    CrashStatsLocalStore provideCrashStatsLocalStore() {
        return new CrashStatsLocalStore();
    }

    CrashStatsRemoteStore provideCrashStatsRemoteStore(SafetyApi safetyApi) {
        return new CrashStatsRemoteStore(safetyApi);
    }

    CrashStatsModelStore provideCrashStatsStore(CrashStatsLocalStore localStore, CrashStatsRemoteStore remoteStore) {
        // This model store is the last of the eleven stores passed into ModelStoreManager.
        return new CrashStatsModelStore(localStore, remoteStore);
    }

    // endregion

    // region Model store

    ModelStoreManager provideKokoStores(Context context, MemberStore memberStore, CircleStore circleStore,
                                        CircleSettingStore circleSettingStore, PlaceRepository placeRepository,
                                        PlaceAlertSyncStore placeAlertSyncStore,
                                        EmergencyContactsStore emergencyContactsStore,
                                        ReverseGeocodeStore reverseGeocodeStore, DriveReportStore2 driveReportStore,
                                        OffendersModelStore offendersModelStore, CrimesModelStore crimesModelStore,
                                        CrashStatsModelStore crashStatsModelStore, EventBus eventBus) {
        // Arguments go in the same order as this method's parameters: context, the eleven stores,
        // then the event bus.
        return new ModelStoreManager(context, memberStore, circleStore, circleSettingStore, placeRepository,
                placeAlertSyncStore, emergencyContactsStore, reverseGeocodeStore, driveReportStore,
                offendersModelStore, crimesModelStore, crashStatsModelStore, eventBus);
    }

    ModelStore provideModelStore(ModelStoreManager modelStoreManager, EventBus eventBus) {
        // The store is created empty, and both registration and the identifier stream are set
        // before it is returned, so every caller receives it configured.
        ModelStore modelStore = new ModelStore();
        // The manager hands its stores to the model store, keyed by entity class.
        modelStore.registerStores(modelStoreManager);
        // The active circle's id, as LoggedInController2 announces it on channel 1.
        modelStore.setUserIdentifier(eventBus.observe(1).filter(bundle -> bundle.getString("KEY_ACTIVE_CIRCLE_ID") != null)
                .map(bundle -> new Identifier<>(bundle.getString("KEY_ACTIVE_CIRCLE_ID"))));
        // The filter drops bundles without KEY_ACTIVE_CIRCLE_ID, so the map never wraps a null: a
        // bundle lacking the key yields nothing, and one with it yields an Identifier of that
        // string.
        return modelStore;
    }

    ReverseGeocodeRepository provideReverseGeocodeRepository(ModelStore modelStore) {
        // Every repository and utility below wraps the same ModelStore parameter, so they all read
        // the stores registered in provideModelStore.
        return new ReverseGeocodeRepository(modelStore);
    }

    MemberRepository provideCircleRepository(ModelStore modelStore, ReverseGeocodeRepository reverseGeocodeRepository) {
        // MemberRepository also gets the reverse geocode repository built just above.
        return new MemberRepository(modelStore, reverseGeocodeRepository);
    }

    CircleRepository provideCircleListStore(ModelStore modelStore) {
        return new CircleRepository(modelStore);
    }

    CircleSettingFetcher provideCircleStore(ModelStore modelStore) {
        return new CircleSettingFetcher(modelStore);
    }

    DriveReportRepository provideCircleRemoteStore(ModelStore modelStore) {
        return new DriveReportRepository(modelStore);
    }

    com.miritec.model_store.repository.PlaceRepository provideCirclePlacesStore(ModelStore modelStore) {
        // Fully qualified to the repository-package PlaceRepository, since the imported
        // PlaceRepository is the places-package store.
        return new com.miritec.model_store.repository.PlaceRepository(modelStore);
    }

    CrashStatsUtil provideCrashStatsUtil(ModelStore modelStore) {
        return new CrashStatsUtil(modelStore);
    }

    CrimesUtil provideCrimesUtil(ModelStore modelStore) {
        return new CrimesUtil(modelStore);
    }

    EmergencyContactUtil provideCircleListObservable(ModelStore modelStore) {
        // Overload of provideCircleListObservable chosen by its ModelStore parameter.
        return new EmergencyContactUtil(modelStore);
    }

    OffendersUtil provideOffendersUtil(ModelStore modelStore) {
        return new OffendersUtil(modelStore);
    }

    // endregion

    // region Streams

    Flowable<List<CircleEntity>> provideCircleListObservable(CircleRepository circleRepository) {
        // Overload chosen by the CircleRepository parameter; this circle list is the circles
        // argument of provideLoggedInRouter.
        return circleRepository.getAllCircles();
    }

    Flowable<List<MemberEntity>> provideMembersObservable(MemberRepository memberRepository) {
        // The member list given to LoggedInController2 as members.
        return memberRepository.getAllMembers();
    }

    Flowable<List<PlaceEntity>> providePlacesObservable(com.miritec.model_store.repository.PlaceRepository placeRepository) {
        // Reads the repository-package PlaceRepository, not the places-package store; this list is
        // provideLoggedInRouter's places argument.
        return placeRepository.getAllPlaces();
    }

    Flowable<List<CrimesEntity.CrimeEntity>> getCrimes(CrimesUtil crimesUtil) {
        // The crime, emergency contact and offender streams are returned as the utilities give
        // them, with no mapping.
        return crimesUtil.getAllCrimes();
    }

    Flowable<List<EmergencyContactEntity>> getEmergencyContacts(EmergencyContactUtil emergencyContactUtil) {
        return emergencyContactUtil.getAllEmergencyContactObservable();
    }

    Flowable<List<OffenderEntity>> getOffenders(OffendersUtil offendersUtil) {
        return offendersUtil.getAllOffenders();
    }

    /**
     * getFirstCircle also backs provideActiveCircleObservable; here each circle is reduced to its
     * id's string value before FeatureFlags reads it.
     */
    Observable<FeatureFlags> provideCircleIdentifierObservable(Application application,
                                                               MemberRepository memberRepository) {
        // The flags follow the active circle.
        return FeatureFlags.observeFlags(application, memberRepository.getFirstCircle()
                .map(circle -> circle.getId().getValue()));
    }

    PublishSubject<PremiumCheckout> providePremiumActionSubject() {
        // A new subject per call; a PublishSubject replays nothing, so a subscriber only sees
        // checkouts emitted after it subscribes.
        return PublishSubject.create();
    }

    String provideUserId(Context context) {
        // Read from settings at the moment of the call; provideLoggedInRouter receives it as
        // selfMemberId.
        return SettingsProvider.getActiveUserId(context);
    }

    Observable<Identifier<String>> provideActiveCircleIdObservable(ModelStore modelStore) {
        // Reads the model store's getUserIdentifier stream; provideModelStore is where
        // setUserIdentifier is called on it.
        return modelStore.getUserIdentifier();
    }

    Observable<CircleEntity> provideActiveCircleObservable(MemberRepository memberRepository) {
        // The active circle here is whatever the repository's getFirstCircle emits.
        return memberRepository.getFirstCircle();
    }

    /**
     * LATEST keeps only the newest circle id while downstream is busy; switchMap cancels the
     * previous member stream on each new id. For circles A then B, the stream for the user in A is
     * disposed and one for the user in B begins. The user id is reread from settings on every
     * switch.
     */
    Flowable<MemberEntity> provideActiveMemberObservable(Context context, MemberRepository memberRepository,
                                                         ModelStore modelStore) {
        // The signed-in user's member entity in the active circle, following circle switches.
        return modelStore.getUserIdentifier()
                .toFlowable(BackpressureStrategy.LATEST)
                .switchMap(circleId -> memberRepository.getMember(
                        new CompoundCircleId(SettingsProvider.getActiveUserId(context), circleId.getValue()), true));
    }

    /** One processor per logged-in scope: purchases push to it, the screens read it; it starts with no purchase. */
    private final BehaviorProcessor<CirclePremiumState> premiumStateProcessor =
            BehaviorProcessor.createDefault(new CirclePremiumState(null, null, false));

    /**
     * Push side: returns the processor itself, so holders can call onNext; every call returns the
     * same field, so all holders from this module share it.
     */
    BehaviorProcessor<CirclePremiumState> providePremiumStateProcessor() {
        return premiumStateProcessor;
    }

    /**
     * Read side: the same processor typed as Flowable, so readers get the current state on
     * subscribe and later changes, starting with the no-purchase default.
     */
    Flowable<CirclePremiumState> providePremiumStateObservable() {
        return premiumStateProcessor;
    }

    // endregion

    // region Utilities

    com.appboy.e provideAppboyUser(Context context) {
        // Reads the current user from the Appboy instance for this context.
        return Appboy.getInstance(context).getCurrentUser();
    }

    AppboyUserAttributesUpdater provideUtilitiesSettings(Context context, com.appboy.e appboyUser) {
        // The user id is read once, when this method runs.
        return new AppboyUserAttributesUpdater(context, appboyUser, SettingsProvider.getActiveUserId(context));
    }

    /**
     * The repository gets the default shared preferences file and the analytics tracker.
     */
    AnswersAdRepository provideDrivingScoreUtil(Context context, Life360Api api, AnalyticsTracker analyticsTracker) {
        // 0: live ads, not test ones.
        return new AnswersAdRepository(api, PreferenceManager.getDefaultSharedPreferences(context),
                analyticsTracker, 0);
    }

    PremiumInAppBillingManager provideInAppBillingManager(Context context) {
        // The purchase payload is the signed-in user's id.
        return new PremiumInAppBillingManager(SettingsProvider.getActiveUserId(context));
    }

    // endregion

    // region Logged-in flow

    LoggedInController provideCoreContext(Application application, Context context) {
        // LoggedInController is built from the application and the context; provideLoggedInRouter
        // takes it as the navigator.
        return new LoggedInController(application, context);
    }

    /**
     * Arguments follow the parameter order except that the PushNotificationRouter::routeIntent
     * reference is inserted between analyticsTracker and networkStatus; most inputs are outputs of
     * this module, such as circles, members, places and featureFlags.
     */
    LoggedInController2 provideLoggedInRouter(Scheduler subscribeScheduler, Scheduler observeScheduler,
                                              Context context, LoggedInController navigator,
                                              ModelStoreManager modelStoreManager, ModelStore modelStore,
                                              PublishSubject<ActivityEvent> activityEvents, EventBus eventBus,
                                              KokoNetworkApi kokoNetworkApi, ShakeFeedbackManager shakeFeedbackManager,
                                              MemberRepository memberRepository,
                                              Flowable<List<CircleEntity>> circles,
                                              AppboyInAppMessageManager inAppMessageManager,
                                              AnalyticsTracker analyticsTracker,
                                              Observable<NetworkManager.Status> networkStatus,
                                              PremiumInAppBillingManager billingManager,
                                              AppboyUserAttributesUpdater attributesUpdater,
                                              Flowable<List<PlaceEntity>> places, String selfMemberId,
                                              Flowable<List<MemberEntity>> members,
                                              Observable<FeatureFlags> featureFlags,
                                              AnswersAdRepository answersAdRepository) {
        // Intents that opened the app are turned into workflows by the push router.
        return new LoggedInController2(subscribeScheduler, observeScheduler, context, navigator,
                modelStoreManager, modelStore, activityEvents, eventBus, kokoNetworkApi, shakeFeedbackManager,
                memberRepository, circles, inAppMessageManager, analyticsTracker,
                PushNotificationRouter::routeIntent, networkStatus, billingManager, attributesUpdater, places,
                selfMemberId, members, featureFlags, answersAdRepository);
    }

    // endregion
}
