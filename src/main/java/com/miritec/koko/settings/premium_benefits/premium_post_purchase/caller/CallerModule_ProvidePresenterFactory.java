/*
 * Adapts CallerModule.createPresenter to a dependency provider by keeping one provider for each of
 * its five arguments. The constructor and create only store references, so nothing is resolved
 * until get or providePresenter runs. Each get pulls fresh values and builds a new controller and
 * interactor pair. The result is null-checked, so a module returning null fails here with a
 * NullPointerException rather than somewhere later.
 */
package com.miritec.koko.settings.premium_benefits.premium_post_purchase.caller;

import android.app.Application;
import android.content.Context;

import com.miritec.model_store.base.localstore.CircleEntity;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.reactivex.Observable;
import io.reactivex.Scheduler;

import javax.inject.Provider;

public final class CallerModule_ProvidePresenterFactory implements Factory {
  private final Provider<Application> applicationProvider;
  private final Provider<Context> contextProvider;
  private final Provider<Observable<CircleEntity>> circleProvider;
  private final CallerModule module;
  private final Provider<Scheduler> observeOnProvider;
  private final Provider<Scheduler> subscribeOnProvider;

  /**
   * provider2 feeds the subscribe-on scheduler and provider3 the observe-on scheduler; the types
   * are the same, so swapping them compiles but reverses the threading. The asserts only fire when
   * assertions are enabled.
   */
  public CallerModule_ProvidePresenterFactory(CallerModule module, Provider<Application> provider, Provider<Scheduler> provider2, Provider<Scheduler> provider3, Provider<Observable<CircleEntity>> provider4, Provider<Context> provider5) {
    assert module != null;
    this.module = module;
    assert provider != null;
    this.applicationProvider = provider;
    assert provider2 != null;
    this.subscribeOnProvider = provider2;
    assert provider3 != null;
    this.observeOnProvider = provider3;
    assert provider4 != null;
    this.circleProvider = provider4;
    assert provider5 != null;
    this.contextProvider = provider5;
  }

  public CallerScreenController providePresenter() {
    // Arguments are passed in createPresenter's order: application, subscribe-on scheduler,
    // observe-on scheduler, circle stream, context.
    return Preconditions.checkNotNull(this.module.createPresenter(this.applicationProvider.get(),
                                                                      this.subscribeOnProvider.get(),
                                                                      this.observeOnProvider.get(),
                                                                      this.circleProvider.get(),
                                                                      this.contextProvider.get()),
                                          "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<CallerScreenController> create(CallerModule module,
                                                       Provider<Application> provider,
                                                       Provider<Scheduler> provider2,
                                                       Provider<Scheduler> provider3,
                                                       Provider<Observable<CircleEntity>> provider4,
                                                       Provider<Context> provider5) {
    return new CallerModule_ProvidePresenterFactory(module,
                                                       provider,
                                                       provider2,
                                                       provider3,
                                                       provider4,
                                                       provider5);
  }

  /**
   * Because the Factory type is raw, this returns Object, and callers must cast it to
   * CallerScreenController.
   */
  @Override
  public Object get() {
    return providePresenter();
  }
}
