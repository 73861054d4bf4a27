/*
 * Declares the single call that fills a LoveNoteViewerBuilder's injected fields.
 */
package com.miritec.koko.love_note.love_note_viewer;

public interface LoveNoteViewerInjector {
    void inject(LoveNoteViewerBuilder component);
}
