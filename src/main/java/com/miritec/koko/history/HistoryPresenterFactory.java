/*
 * Dagger-style factory that creates a new HistoryPresenter on every get() from the activity event
 * subject, via HistoryModule.providePresenter. Because the presenter subscribes to the subject
 * when constructed, each call adds another subscription to that stream.
 */
package com.miritec.koko.history;

import com.miritec.koko.rx.ActivityEvent;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

import io.reactivex.subjects.PublishSubject;

public final class HistoryPresenterFactory implements Factory<HistoryPresenter<HistoryView>> {
  private final HistoryModule module;

  private final Provider<PublishSubject<ActivityEvent>> subjectProvider;

  public HistoryPresenterFactory(
      HistoryModule module, Provider<PublishSubject<ActivityEvent>> subjectProvider) {
    // Checked only when assertions are enabled.
    assert module != null;
    this.module = module;
    assert subjectProvider != null;
    this.subjectProvider = subjectProvider;
  }

  @Override
  public HistoryPresenter<HistoryView> get() {
    return provideInstance();
  }

  public HistoryPresenter<HistoryView> provideInstance() {
    // Throws NullPointerException with this message if the module returns null.
    return Preconditions.checkNotNull(
        module.providePresenter(subjectProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<HistoryPresenter<HistoryView>> create(
      HistoryModule module, Provider<PublishSubject<ActivityEvent>> subjectProvider) {
    return new HistoryPresenterFactory(module, subjectProvider);
  }
}
