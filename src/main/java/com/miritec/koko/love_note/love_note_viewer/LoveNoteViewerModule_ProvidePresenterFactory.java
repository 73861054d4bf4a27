/*
 * Supplies the viewer presenter by calling the module's providePresenter on each get.
 */
package com.miritec.koko.love_note.love_note_viewer;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class LoveNoteViewerModule_ProvidePresenterFactory implements Factory<LoveNoteViewerPresenter> {
  private final LoveNoteViewerModule module;

  public LoveNoteViewerModule_ProvidePresenterFactory(LoveNoteViewerModule module) {
    assert module != null;
    this.module = module;
  }

  @Override
  public LoveNoteViewerPresenter get() {
    // Each get reaches providePresenter, which builds a new presenter, so two gets give two
    // different presenters. A null result throws NullPointerException.
    return Preconditions.checkNotNull(module.providePresenter(),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<LoveNoteViewerPresenter> create(LoveNoteViewerModule module) {
    return new LoveNoteViewerModule_ProvidePresenterFactory(module);
  }
}
