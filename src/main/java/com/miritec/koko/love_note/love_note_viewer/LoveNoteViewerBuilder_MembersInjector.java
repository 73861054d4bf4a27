/*
 * Fills a LoveNoteViewerBuilder's three injected fields from the providers held since
 * construction, taking one value from each provider on every injectMembers call.
 */
package com.miritec.koko.love_note.love_note_viewer;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class LoveNoteViewerBuilder_MembersInjector implements MembersInjector<LoveNoteViewerBuilder> {
  private final Provider<LoveNoteViewerRouter> routerProvider;

  private final Provider<LoveNoteViewerInteractor> interactorProvider;

  private final Provider<LoveNoteViewerPresenter> presenterProvider;

  public LoveNoteViewerBuilder_MembersInjector(
      Provider<LoveNoteViewerRouter> routerProvider,
      Provider<LoveNoteViewerInteractor> interactorProvider,
      Provider<LoveNoteViewerPresenter> presenterProvider) {
    assert routerProvider != null;
    this.routerProvider = routerProvider;
    assert interactorProvider != null;
    this.interactorProvider = interactorProvider;
    assert presenterProvider != null;
    this.presenterProvider = presenterProvider;
  }

  public static MembersInjector<LoveNoteViewerBuilder> create(
      Provider<LoveNoteViewerRouter> routerProvider,
      Provider<LoveNoteViewerInteractor> interactorProvider,
      Provider<LoveNoteViewerPresenter> presenterProvider) {
    return new LoveNoteViewerBuilder_MembersInjector(
        routerProvider, interactorProvider, presenterProvider);
  }

  @Override
  public void injectMembers(LoveNoteViewerBuilder instance) {
    // A null target is refused with a NullPointerException before any provider runs.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // The router is fetched first. When the interactor provider is backed by the module's
    // provideInteractor, it only has a value after provideRouter has built the router and
    // interactor; before that, the null check there throws.
    instance.router = routerProvider.get();
    instance.interactor = interactorProvider.get();
    instance.presenter = presenterProvider.get();
  }
}
