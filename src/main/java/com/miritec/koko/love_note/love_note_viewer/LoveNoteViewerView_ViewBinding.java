/*
 * Connects LoveNoteViewerView's six bound fields to views found by id in a source view, and clears
 * them again on unbind.
 */
package com.miritec.koko.love_note.love_note_viewer;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.miritec.koko.R;

public class LoveNoteViewerView_ViewBinding implements Unbinder {
    private LoveNoteViewerView target;

    public LoveNoteViewerView_ViewBinding(LoveNoteViewerView target) {
        // With one argument the target is also the source, so the ids are looked up among the
        // view's own children.
        this(target, target);
    }

    public LoveNoteViewerView_ViewBinding(LoveNoteViewerView target, View source) {
        this.target = target;

        // findRequiredViewAsType throws IllegalStateException naming the field if an id is missing
        // or the view found has another type.
        target.textDescription = Utils.findRequiredViewAsType(source, R.id.description, "field 'textDescription'", TextView.class);
        target.btnPrimary = Utils.findRequiredViewAsType(source, R.id.btn_primary, "field 'btnPrimary'", Button.class);
        target.textSecondary = Utils.findRequiredViewAsType(source, R.id.text_secondary, "field 'textSecondary'", TextView.class);
        target.avatar = Utils.findRequiredViewAsType(source, R.id.avatar, "field 'avatar'", ImageView.class);
        target.name = Utils.findRequiredViewAsType(source, R.id.name, "field 'name'", TextView.class);
        target.message = Utils.findRequiredViewAsType(source, R.id.message, "field 'message'", TextView.class);
    }

    @Override
    public void unbind() {
        LoveNoteViewerView target = this.target;
        // A second unbind throws, since target is cleared on the first call.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.textDescription = null;
        target.btnPrimary = null;
        target.textSecondary = null;
        target.avatar = null;
        target.name = null;
        target.message = null;
    }
}
