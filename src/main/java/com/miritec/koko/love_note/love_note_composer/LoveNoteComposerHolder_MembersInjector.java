/*
 * Members injector that sets a composer holder's controller, presenter and mediator from three
 * providers, asking each provider once per injectMembers call.
 */
package com.miritec.koko.love_note.love_note_composer;

import dagger.MembersInjector;
import javax.inject.Provider;

public final class LoveNoteComposerHolder_MembersInjector implements MembersInjector<LoveNoteComposerHolder> {

    private final Provider<ComposerController> controllerProvider;
    private final Provider<LoveNoteComposerPresenter> presenterProvider;
    private final Provider<ComposerScreenPresenter> mediatorProvider;

    public LoveNoteComposerHolder_MembersInjector(Provider<ComposerController> controllerProvider, Provider<LoveNoteComposerPresenter> presenterProvider, Provider<ComposerScreenPresenter> mediatorProvider) {

        // These asserts run only when Java assertions are enabled.
        assert controllerProvider != null;
        this.controllerProvider = controllerProvider;
        assert presenterProvider != null;
        this.presenterProvider = presenterProvider;
        assert mediatorProvider != null;
        this.mediatorProvider = mediatorProvider;
    }

    public static MembersInjector<LoveNoteComposerHolder> create(Provider<ComposerController> controllerProvider, Provider<LoveNoteComposerPresenter> presenterProvider, Provider<ComposerScreenPresenter> mediatorProvider) {
        return new LoveNoteComposerHolder_MembersInjector(controllerProvider, presenterProvider, mediatorProvider);
    }

    @Override
    public void injectMembers(LoveNoteComposerHolder instance) {
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        // The controller comes first: LoveNoteComposerModule.provideController is where the
        // presenter is created, so the module's providePresenter returns null until then.
        instance.controller = controllerProvider.get();
        instance.presenter = presenterProvider.get();
        // The mediator comes from its own provider call; LoveNoteComposerModule.provideMediator
        // builds a new ComposerScreenPresenter on each call.
        instance.mediator = mediatorProvider.get();
    }
}
