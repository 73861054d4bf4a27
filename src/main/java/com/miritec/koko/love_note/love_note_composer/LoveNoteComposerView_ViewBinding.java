/*
 * Binds the composer view's notes-area root by id and wires the close button to onClose through a
 * debouncing click listener; unbind clears both and may run only once.
 */
package com.miritec.koko.love_note.love_note_composer;

import android.view.View;

import androidx.annotation.CallSuper;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.miritec.koko.R;

public class LoveNoteComposerView_ViewBinding implements Unbinder {
    private LoveNoteComposerView target;

    private View closeButton;

    public LoveNoteComposerView_ViewBinding(LoveNoteComposerView target) {
        // Uses the view itself as the source for the lookups.
        this(target, target);
    }

    public LoveNoteComposerView_ViewBinding(final LoveNoteComposerView target, View source) {
        this.target = target;

        target.layoutLoveNotes = Utils.findRequiredView(source, R.id.love_notes_layout, "field 'layoutLoveNotes'");
        closeButton = Utils.findRequiredView(source, R.id.close_btn, "method 'onClose'");
        // DebouncingOnClickListener ignores clicks arriving in quick succession, so rapid taps
        // call onClose only once.
        closeButton.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClose();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        LoveNoteComposerView target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;
        target.layoutLoveNotes = null;

        // Removes the click listener so the button stops calling into the cleared target.
        closeButton.setOnClickListener(null);

    }
}
