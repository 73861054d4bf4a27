/*
 * Wires the modules into providers and members injectors, then exposes one inject method per
 * target type. Builder collects the modules, filling in defaults for all but AppModule, and build
 * runs initialize once to create every provider and injector. The Repository, Context,
 * MonitorStore and DataService providers are memoized, so each of these objects is built at most
 * once per component, on first use. The injectors only read these fields, so inject calls are
 * valid any time after build.
 */
package com.miritec.falx.module;

import android.content.Context;

import com.miritec.falx.FalxManager;
import com.miritec.falx.FalxMembersInjector;
import com.miritec.falx.config.ConfigInjector;
import com.miritec.falx.config.Configurable;
import com.miritec.falx.data.DataService;
import com.miritec.falx.data.Repository;
import com.miritec.falx.monitor.AlarmMonitor;
import com.miritec.falx.monitor.AlarmMonitorInjector;
import com.miritec.falx.monitor.EventMonitor;
import com.miritec.falx.monitor.EventMonitorInjector;
import com.miritec.falx.monitor.GatherMonitor;
import com.miritec.falx.monitor.GatherMonitorInjector;
import com.miritec.falx.monitor.JobMonitor;
import com.miritec.falx.monitor.JobMonitorInjector;
import com.miritec.falx.monitor.ServiceMonitor;
import com.miritec.falx.monitor.ServiceMonitorInjector;
import com.miritec.falx.monitor_store.MonitorStorage;
import com.miritec.falx.monitor_store.MonitorStore;
import dagger.MembersInjector;
import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class DaggerFalxComponent implements FalxComponent {
  private Provider<Context> contextProvider;
  private MembersInjector<FalxManager> falxInjector;
  private MembersInjector<ServiceMonitor> monitorInjector;
  private MembersInjector<Configurable> configInjector;
  private MembersInjector<EventMonitor> eventInjector;
  private MembersInjector<JobMonitor> jobInjector;
  private MembersInjector<GatherMonitor> gatherInjector;
  private MembersInjector<AlarmMonitor> alarmInjector;
  private Provider<Repository> repositoryProvider;
  private Provider<MonitorStorage> storeProvider;
  private Provider<MonitorStore> monitorStoreProvider;
  private Provider<DataService> dataProvider;

  /**
   * Private so that instances come only from Builder.build, which has already filled every module.
   */
  private DaggerFalxComponent(Builder builder) {  
    assert builder != null;
    initialize(builder);
  }

  public static Builder builder() {  
    return new Builder();
  }

  @SuppressWarnings("unchecked")
  private void initialize(final Builder builder) {  
    // DoubleCheck.provider wraps a factory so the component keeps a single instance
    this.repositoryProvider = DoubleCheck.provider(RepositoryFactory.create(builder.repositoryModule));
    this.contextProvider = DoubleCheck.provider(ContextFactory.create(builder.appModule));
    // Not memoized, so each get builds a new storage. It is read only inside the memoized
    // MonitorStore factory below, so one storage is created per component.
    this.storeProvider = StoreFactory.create(builder.monitorStoreModule);
    // Depends on contextProvider and storeProvider, so those two must be assigned first. If the
    // order changed, null providers would be passed in, tripping the factory's asserts when
    // enabled or causing a later NullPointerException.
    this.monitorStoreProvider = DoubleCheck.provider(MonitorStoreFactory.create(builder.monitorStoreModule, contextProvider, storeProvider));
    // Receives the memoized providers, so every FalxManager injected by this component gets the
    // same repository, monitor store and context.
    this.falxInjector = FalxMembersInjector.create(repositoryProvider, monitorStoreProvider, contextProvider);
    this.dataProvider = DoubleCheck.provider(DataFactory.create(builder.dataModule));
    // Each monitor injector is handed the same memoized dataProvider and repositoryProvider, while
    // Configurable gets only the repository provider.
    this.monitorInjector = ServiceMonitorInjector.create(dataProvider, repositoryProvider);
    this.configInjector = ConfigInjector.create(repositoryProvider);
    this.eventInjector = EventMonitorInjector.create(dataProvider, repositoryProvider);
    this.jobInjector = JobMonitorInjector.create(dataProvider, repositoryProvider);
    this.gatherInjector = GatherMonitorInjector.create(dataProvider, repositoryProvider);
    this.alarmInjector = AlarmMonitorInjector.create(dataProvider, repositoryProvider);
  }

  /**
   * Each inject overload forwards to its type's injector. The overload is chosen at compile time
   * from the argument's static type.
   */
  @Override
  public void inject(FalxManager falxManager) {
    falxInjector.injectMembers(falxManager);
  }

  @Override
  public void inject(ServiceMonitor serviceMonitor) {
    monitorInjector.injectMembers(serviceMonitor);
  }

  @Override
  public void inject(Configurable configurable) {
    configInjector.injectMembers(configurable);
  }

  @Override
  public void inject(EventMonitor eventMonitor) {
    eventInjector.injectMembers(eventMonitor);
  }

  @Override
  public void inject(JobMonitor jobMonitor) {
    jobInjector.injectMembers(jobMonitor);
  }

  @Override
  public void inject(GatherMonitor gatherMonitor) {
    gatherInjector.injectMembers(gatherMonitor);
  }

  @Override
  public void inject(AlarmMonitor alarmMonitor) {
    alarmInjector.injectMembers(alarmMonitor);
  }

  public static final class Builder {
    private RepositoryModule repositoryModule;
    private AppModule appModule;
    private MonitorStoreModule monitorStoreModule;
    private DataModule dataModule;

    private Builder() {  
    }

    /**
     * Only AppModule is mandatory. A missing repository, store or data module is replaced by a new
     * default instance before construction.
     */
    public FalxComponent build() {  
      if (repositoryModule == null) {
        this.repositoryModule = new RepositoryModule();
      }
      if (appModule == null) {
        // Thrown at build, for example by builder().build() without a setAppModule call.
        throw new IllegalStateException(AppModule.class.getCanonicalName() + " must be set");
      }
      if (monitorStoreModule == null) {
        this.monitorStoreModule = new MonitorStoreModule();
      }
      if (dataModule == null) {
        this.dataModule = new DataModule();
      }
      return new DaggerFalxComponent(this);
    }

    /**
     * A null argument fails here with NullPointerException rather than at build. Calling a setter
     * twice keeps the last module.
     */
    public Builder setAppModule(AppModule appModule) {  
      this.appModule = Preconditions.checkNotNull(appModule);
      return this;
    }

    public Builder setDataModule(DataModule dataModule) {  
      this.dataModule = Preconditions.checkNotNull(dataModule);
      return this;
    }

    public Builder setRepositoryModule(RepositoryModule repositoryModule) {  
      this.repositoryModule = Preconditions.checkNotNull(repositoryModule);
      return this;
    }

    public Builder setMonitorStoreModule(MonitorStoreModule monitorStoreModule) {  
      this.monitorStoreModule = Preconditions.checkNotNull(monitorStoreModule);
      return this;
    }
  }
}
