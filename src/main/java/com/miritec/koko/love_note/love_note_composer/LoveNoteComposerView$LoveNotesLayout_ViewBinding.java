/*
 * Binds the four views of the composer's notes area into a LoveNotesLayout holder by id, and
 * clears them again on unbind.
 */
package com.miritec.koko.love_note.love_note_composer;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.annotation.CallSuper;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.miritec.koko.R;
import com.miritec.koko.love_note.ui.user_selector.LoveNoteUserSelector;

public class LoveNoteComposerView$LoveNotesLayout_ViewBinding implements Unbinder {
    private LoveNoteComposerView.LoveNotesLayout target;

    public LoveNoteComposerView$LoveNotesLayout_ViewBinding(LoveNoteComposerView.LoveNotesLayout target, View source) {
        this.target = target;
        // findRequiredViewAsType throws if the id is missing from source or the view has another
        // type; the quoted field name is used in that error.
        target.userSelector = Utils.findRequiredViewAsType(source, R.id.avatars, "field 'userSelector'", LoveNoteUserSelector.class);
        target.messageEditText = Utils.findRequiredViewAsType(source, R.id.message, "field 'messageEditText'", EditText.class);
        target.previewButton = Utils.findRequiredViewAsType(source, R.id.btn_preview, "field 'previewButton'", Button.class);
        target.placesCell = Utils.findRequiredView(source, R.id.places_cell, "field 'placesCell'");
    }

    @Override
    @CallSuper
    public void unbind() {
        LoveNoteComposerView.LoveNotesLayout target = this.target;
        // A second unbind throws, because the first one clears the target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;
        // Nulling the fields lets the holder drop its view references.
        target.userSelector = null;
        target.messageEditText = null;
        target.previewButton = null;
        target.placesCell = null;
    }
}
