/*
 * Assembles the ModelStoreManager from thirteen injected dependencies: an Android Context, an
 * EventBus and eleven stores for members, circles, circle settings, places, place alerts,
 * emergency contacts, reverse geocoding, drive reports, offenders, crimes and crash stats. On each
 * get(), every provider is resolved once, in field-declaration order, and the values go straight
 * to the module's provideKokoStores. The result is null-checked. ModelStoreManager is the type
 * ModelStoreFactory's provider supplies when it builds the ModelStore used by the util and
 * repository factories in this package.
 */
package com.miritec.koko.logged_in;

import android.content.Context;

import com.miritec.android.core360.bus.EventBus;
import com.miritec.koko.store.ModelStoreManager;
import com.miritec.model_store.circle.CircleStore;
import com.miritec.model_store.member.MemberStore;
import com.miritec.model_store.circle_setting_store.CircleSettingStore;
import com.miritec.model_store.places.PlaceRepository;
import com.miritec.model_store.place_alerts.PlaceAlertSyncStore;
import com.miritec.model_store.driver_report_store.DriveReportStore2;
import com.miritec.geocode.ReverseGeocodeStore;
import com.miritec.safety.model_store.crash_stats.CrashStatsModelStore;
import com.miritec.safety.model_store.crimes.CrimesModelStore;
import com.miritec.safety.model_store.emergency_contacts.EmergencyContactsStore;
import com.miritec.safety.model_store.offender.OffendersModelStore;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class KokoComponentFactory implements Factory<ModelStoreManager> {
  private final LoggedInModule module;

  private final Provider<Context> contextProvider;

  /**
   * Provides the MemberStore, passed second, right after the Context.
   */
  private final Provider<MemberStore> locationStoreProvider;

  private final Provider<CircleStore> circleStoreProvider;

  private final Provider<CircleSettingStore> circleSettingStoreProvider;

  private final Provider<PlaceRepository> placesStoreProvider;

  private final Provider<PlaceAlertSyncStore> placeAlertsStoreProvider;

  private final Provider<EmergencyContactsStore> emergencyContactsStoreProvider;

  /**
   * Provides the ReverseGeocodeStore, passed as the eighth argument, between the
   * emergency-contacts store and the drive-report store.
   */
  private final Provider<ReverseGeocodeStore> appSettingsProvider;

  /**
   * Typed DriveReportStore2, the combined type DriverReportStoreFactory produces, not the plain
   * local DriveReportStore.
   */
  private final Provider<DriveReportStore2> driverReportStoreProvider;

  private final Provider<OffendersModelStore> offendersStoreProvider;

  private final Provider<CrimesModelStore> crimesStoreProvider;

  private final Provider<CrashStatsModelStore> crashStatsStoreProvider;

  /**
   * The EventBus is the thirteenth and last argument. The same EventBus type also feeds
   * ModelStoreFactory and EmergencyContactsRemoteStoreFactory.
   */
  private final Provider<EventBus> core360ServiceProvider;

  /**
   * Takes the module plus thirteen providers in exactly the order provideKokoStores receives them.
   * No two share a type, so a misordered call fails to compile. A new store must be added to the
   * fields, this constructor, create and the module call together.
   */
  public KokoComponentFactory(LoggedInModule module, Provider<Context> contextProvider,
      Provider<MemberStore> locationStoreProvider,
      Provider<CircleStore> circleStoreProvider,
      Provider<CircleSettingStore> circleSettingStoreProvider,
      Provider<PlaceRepository> placesStoreProvider,
      Provider<PlaceAlertSyncStore> placeAlertsStoreProvider,
      Provider<EmergencyContactsStore> emergencyContactsStoreProvider,
      Provider<ReverseGeocodeStore> appSettingsProvider,
      Provider<DriveReportStore2> driverReportStoreProvider,
      Provider<OffendersModelStore> offendersStoreProvider,
      Provider<CrimesModelStore> crimesStoreProvider,
      Provider<CrashStatsModelStore> crashStatsStoreProvider,
      Provider<EventBus> core360ServiceProvider) {
    // These asserts run only with assertions enabled. Without them, a null provider is stored
    // silently and the NullPointerException appears at the first get().
    assert module != null;
    this.module = module;
    assert contextProvider != null;
    this.contextProvider = contextProvider;
    assert locationStoreProvider != null;
    this.locationStoreProvider = locationStoreProvider;
    assert circleStoreProvider != null;
    this.circleStoreProvider = circleStoreProvider;
    assert circleSettingStoreProvider != null;
    this.circleSettingStoreProvider = circleSettingStoreProvider;
    assert placesStoreProvider != null;
    this.placesStoreProvider = placesStoreProvider;
    assert placeAlertsStoreProvider != null;
    this.placeAlertsStoreProvider = placeAlertsStoreProvider;
    assert emergencyContactsStoreProvider != null;
    this.emergencyContactsStoreProvider = emergencyContactsStoreProvider;
    assert appSettingsProvider != null;
    this.appSettingsProvider = appSettingsProvider;
    assert driverReportStoreProvider != null;
    this.driverReportStoreProvider = driverReportStoreProvider;
    assert offendersStoreProvider != null;
    this.offendersStoreProvider = offendersStoreProvider;
    assert crimesStoreProvider != null;
    this.crimesStoreProvider = crimesStoreProvider;
    assert crashStatsStoreProvider != null;
    this.crashStatsStoreProvider = crashStatsStoreProvider;
    assert core360ServiceProvider != null;
    this.core360ServiceProvider = core360ServiceProvider;
  }

  @Override
  public ModelStoreManager get() {
    return provideKokoComponent();
  }

  /**
   * Calls all thirteen providers left to right before the module runs. If one throws, the ones
   * after it are not called and no manager is built. Each get() repeats this, so whether the same
   * manager or stores come back depends on the module and on provider scoping.
   */
  public ModelStoreManager provideKokoComponent() {
    return Preconditions.checkNotNull(module.provideKokoStores(contextProvider.get(), locationStoreProvider.get(), circleStoreProvider.get(), circleSettingStoreProvider.get(), placesStoreProvider.get(), placeAlertsStoreProvider.get(), emergencyContactsStoreProvider.get(), appSettingsProvider.get(), driverReportStoreProvider.get(), offendersStoreProvider.get(), crimesStoreProvider.get(), crashStatsStoreProvider.get(), core360ServiceProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * Mirrors the constructor's parameter list one to one and adds nothing, returning the instance
   * typed as the Factory interface.
   */
  public static Factory<ModelStoreManager> create(LoggedInModule module,
      Provider<Context> contextProvider, Provider<MemberStore> locationStoreProvider,
      Provider<CircleStore> circleStoreProvider,
      Provider<CircleSettingStore> circleSettingStoreProvider,
      Provider<PlaceRepository> placesStoreProvider,
      Provider<PlaceAlertSyncStore> placeAlertsStoreProvider,
      Provider<EmergencyContactsStore> emergencyContactsStoreProvider,
      Provider<ReverseGeocodeStore> appSettingsProvider,
      Provider<DriveReportStore2> driverReportStoreProvider,
      Provider<OffendersModelStore> offendersStoreProvider,
      Provider<CrimesModelStore> crimesStoreProvider,
      Provider<CrashStatsModelStore> crashStatsStoreProvider,
      Provider<EventBus> core360ServiceProvider) {
    return new KokoComponentFactory(module, contextProvider, locationStoreProvider, circleStoreProvider, circleSettingStoreProvider, placesStoreProvider, placeAlertsStoreProvider, emergencyContactsStoreProvider, appSettingsProvider, driverReportStoreProvider, offendersStoreProvider, crimesStoreProvider, crashStatsStoreProvider, core360ServiceProvider);
  }
}
