/*
 * Entry point that fills a ComposerHolder's injected fields.
 */
package com.miritec.koko.love_note.love_note_composer.view;

public interface ComposerInjector {
    void inject(ComposerHolder holder);
}
