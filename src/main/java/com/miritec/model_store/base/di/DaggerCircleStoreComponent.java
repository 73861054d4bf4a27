/*
 * Implements CircleStoreComponent by sharing one HandlerThread provider among three members
 * injectors. The Builder supplies a CircleStoreModule and creates one when none is set. initialize
 * builds the provider and the injectors, and each inject method forwards its argument to the
 * matching injector.
 */
package com.miritec.model_store.base.di;

import android.os.HandlerThread;

import com.miritec.model_store.circle.CircleStoreFactory;
import com.miritec.model_store.circle.CircleStoreFactoryInjector;
import com.miritec.model_store.circle_setting_store.CircleSettingStoreMembersInjector;
import com.miritec.model_store.circle_setting_store.CircleSettingStoreModule;
import com.miritec.model_store.member.MemberStoreProvider;
import com.miritec.model_store.member.MemberStoreProvider_MembersInjector;

import dagger.MembersInjector;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class DaggerCircleStoreComponent implements CircleStoreComponent {
  private Provider<HandlerThread> handlerThreadProvider;

  private MembersInjector<CircleStoreFactory> realmStoreProvider;

  private MembersInjector<CircleSettingStoreModule> circleSettingStoreProvider;

  private MembersInjector<MemberStoreProvider> localStoreProvider;

  /**
   * Private, so instances come only from Builder.build.
   */
  private DaggerCircleStoreComponent(Builder builder) {  
    assert builder != null;
    initialize(builder);
  }

  public static Builder builder() {  
    return new Builder();
  }

  private void initialize(final Builder builder) {  
      // DoubleCheck caches the first thread created, so all three injectors receive the same
      // HandlerThread for this component; the module itself makes a new one on each call.
      this.handlerThreadProvider = dagger.internal.DoubleCheck.provider(HandlerThreadProvider.create(builder.module));

      // The provider must be assigned first, since each injector captures it when created.
      this.realmStoreProvider =
         CircleStoreFactoryInjector.create(handlerThreadProvider);

      this.circleSettingStoreProvider =
         CircleSettingStoreMembersInjector.create(handlerThreadProvider);

      this.localStoreProvider =
         MemberStoreProvider_MembersInjector.create(handlerThreadProvider);
  }

  @Override
  public void injectCircleStore(CircleStoreFactory circleStoreFactory) {
    realmStoreProvider.injectMembers(circleStoreFactory);
  }

  @Override
  public void injectCircleSettingStore(CircleSettingStoreModule circleSettingStoreModule) {
    circleSettingStoreProvider.injectMembers(circleSettingStoreModule);
  }

  @Override
  public void injectLocalStore(MemberStoreProvider memberStoreProvider) {
    localStoreProvider.injectMembers(memberStoreProvider);
  }

  public static final class Builder {
    private CircleStoreModule module;

    private Builder() {  
    }

    public CircleStoreComponent build() {  
      // Falls back to a fresh module when setModule was never called.
      if (module == null) {
        this.module = new CircleStoreModule();
      }
      return new DaggerCircleStoreComponent(this);
    }

    public Builder setModule(CircleStoreModule module) {  
      // A null module is rejected with a NullPointerException.
      this.module = Preconditions.checkNotNull(module);
      return this;
    }
  }
}
