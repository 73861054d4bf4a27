/*
 * Marks the views the viewer presenter can drive, adding nothing to MvpView.
 */
package com.miritec.koko.love_note.love_note_viewer;

import com.miritec.kokocore.mvp.MvpView;

public interface LoveNoteViewerMvpView extends MvpView {

}
