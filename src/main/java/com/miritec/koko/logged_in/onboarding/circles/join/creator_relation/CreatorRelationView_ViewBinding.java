/*
 * Looks up and assigns CreatorRelationView's three bound child views from a source view, and
 * clears them on unbind. Construction fails if any of the three ids is missing or has the wrong
 * type.
 */
package com.miritec.koko.logged_in.onboarding.circles.join.creator_relation;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.miritec.koko.R;
import com.miritec.kokocore.base_ui.ButtonGridSelectorView;

public class CreatorRelationView_ViewBinding implements Unbinder {
    private CreatorRelationView target;

    public CreatorRelationView_ViewBinding(CreatorRelationView target) {
        // Uses the target itself as the lookup source.
        this(target, target);
    }

    public CreatorRelationView_ViewBinding(CreatorRelationView target, View source) {
        this.target = target;

        // findRequiredViewAsType throws IllegalStateException if the id is absent or the view is
        // not of the given class. The quoted field name appears in that message.
        target.buttonGridSelectorView = Utils.findRequiredViewAsType(source, R.id.selector, "field 'buttonGridSelectorView'", ButtonGridSelectorView.class);
        target.creatorText = Utils.findRequiredViewAsType(source, R.id.creator_is_my, "field 'creatorText'", TextView.class);
        target.saveButton = Utils.findRequiredViewAsType(source, R.id.btn_save, "field 'saveButton'", Button.class);
    }

    @Override
    public void unbind() {
        // A second unbind call finds target already null and does nothing.
        if (target != null) {
            target.buttonGridSelectorView = null;
            target.creatorText = null;
            target.saveButton = null;
            // Dropping target lets a repeated unbind skip the field resets.
            target = null;
        }
    }
}
