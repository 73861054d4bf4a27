/*
 * Builds the interactor by resolving eight providers and passing their values, together with the
 * module, to AdminStatusModule.provideInteractor. Each get call resolves every provider again and
 * calls the module again, which also replaces the presenter the module keeps. A null result makes
 * Preconditions throw with the given message.
 */
package com.miritec.koko.settings.circle_modifier.admin_status;

import android.app.Application;
import android.content.Context;

import com.miritec.model_store.member.MemberStore;
import com.miritec.model_store.repository.CircleRepository;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.reactivex.Scheduler;

import javax.inject.Provider;

public final class AdminStatusInteractorFactory implements Factory<AdminStatusInteractor> {
  private final AdminStatusModule module;
  private final Provider<Application> application;
  private final Provider<Scheduler> subscribeScheduler;
  private final Provider<Scheduler> observeScheduler;
  private final Provider<AdminStatusRouter> routerProvider;
  private final Provider<CircleRepository> circleManagerProvider;
  private final Provider<String> circleIdProvider;
  private final Provider<MemberStore> memberStoreProvider;
  private final Provider<Context> contextProvider;

  /**
   * The assertions only run when assertions are enabled; otherwise the providers are stored
   * without a check.
   */
  public AdminStatusInteractorFactory(AdminStatusModule module, Provider<Application> application, Provider<Scheduler> subscribeScheduler, Provider<Scheduler> observeScheduler, Provider<AdminStatusRouter> routerProvider, Provider<CircleRepository> circleManagerProvider, Provider<String> circleIdProvider, Provider<MemberStore> memberStoreProvider, Provider<Context> contextProvider) {  
    assert module != null;
    this.module = module;
    assert application != null;
    this.application = application;
    assert subscribeScheduler != null;
    this.subscribeScheduler = subscribeScheduler;
    assert observeScheduler != null;
    this.observeScheduler = observeScheduler;
    assert routerProvider != null;
    this.routerProvider = routerProvider;
    assert circleManagerProvider != null;
    this.circleManagerProvider = circleManagerProvider;
    assert circleIdProvider != null;
    this.circleIdProvider = circleIdProvider;
    assert memberStoreProvider != null;
    this.memberStoreProvider = memberStoreProvider;
    assert contextProvider != null;
    this.contextProvider = contextProvider;
  }

  @Override
  public AdminStatusInteractor get() {  
    // Arguments are passed by position. The String from circleIdProvider fills the module's userId
    // parameter, which the presenter compares against member ids to recognise the current user.
    return Preconditions.checkNotNull(module.provideInteractor(application.get(), subscribeScheduler.get(), observeScheduler.get(), routerProvider.get(), circleManagerProvider.get(), circleIdProvider.get(), memberStoreProvider.get(), contextProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * Equivalent to calling the constructor directly.
   */
  public static Factory<AdminStatusInteractor> create(AdminStatusModule module, Provider<Application> application, Provider<Scheduler> subscribeScheduler, Provider<Scheduler> observeScheduler, Provider<AdminStatusRouter> routerProvider, Provider<CircleRepository> circleManagerProvider, Provider<String> circleIdProvider, Provider<MemberStore> memberStoreProvider, Provider<Context> contextProvider) {  
    return new AdminStatusInteractorFactory(module, application, subscribeScheduler, observeScheduler, routerProvider, circleManagerProvider, circleIdProvider, memberStoreProvider, contextProvider); 
  }
}
