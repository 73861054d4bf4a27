/*
 * Binds the icon and name views of the composer's place cell into a PlacesCell holder by id;
 * unbind clears them and may run only once.
 */
package com.miritec.koko.love_note.love_note_composer;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.miritec.koko.R;

public class LoveNoteComposerView$PlacesCell_ViewBinding implements Unbinder {
    private LoveNoteComposerView.PlacesCell target;

    public LoveNoteComposerView$PlacesCell_ViewBinding(LoveNoteComposerView.PlacesCell target, View source) {
        this.target = target;
        // Both lookups throw if the id is absent from source or points to a view of another type.
        target.imageView = Utils.findRequiredViewAsType(source, R.id.alert_icon, "field 'imageView'", ImageView.class);
        target.placeName = Utils.findRequiredViewAsType(source, R.id.place_name, "field 'placeName'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        LoveNoteComposerView.PlacesCell target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;
        target.imageView = null;
        target.placeName = null;
    }
}
