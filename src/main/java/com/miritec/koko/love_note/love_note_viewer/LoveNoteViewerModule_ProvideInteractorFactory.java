/*
 * Supplies the interactor by reading it from the module on each get.
 */
package com.miritec.koko.love_note.love_note_viewer;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class LoveNoteViewerModule_ProvideInteractorFactory implements Factory<LoveNoteViewerInteractor> {
  private final LoveNoteViewerModule module;

  public LoveNoteViewerModule_ProvideInteractorFactory(LoveNoteViewerModule module) {
    assert module != null;
    this.module = module;
  }

  @Override
  public LoveNoteViewerInteractor get() {
    // If provideRouter has not yet run on this module, provideInteractor yields null and
    // checkNotNull throws NullPointerException with this message.
    return Preconditions.checkNotNull(module.provideInteractor(),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<LoveNoteViewerInteractor> create(LoveNoteViewerModule module) {
    return new LoveNoteViewerModule_ProvideInteractorFactory(module);
  }
}
