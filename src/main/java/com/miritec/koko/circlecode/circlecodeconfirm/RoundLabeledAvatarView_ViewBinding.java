/*
 * Assigns RoundLabeledAvatarView's name and image views by id, failing if either is missing.
 * unbind clears them again and throws if it is called a second time.
 */
package com.miritec.koko.circlecode.circlecodeconfirm;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.miritec.koko.R;

public class RoundLabeledAvatarView_ViewBinding implements Unbinder {
    private RoundLabeledAvatarView target;

    /**
     * Uses the avatar view itself as the root searched for views.
     */
    public RoundLabeledAvatarView_ViewBinding(RoundLabeledAvatarView target) {
        this(target, target);
    }

    public RoundLabeledAvatarView_ViewBinding(RoundLabeledAvatarView target, View source) {
        this.target = target;

        target.nameView = Utils.findRequiredViewAsType(source, R.id.name_text, "field 'nameView'", TextView.class);
        target.avatarImageView = Utils.findRequiredViewAsType(source, R.id.avatar_image, "field 'avatarImageView'", ImageView.class);
    }

    @Override
    public void unbind() {
        RoundLabeledAvatarView target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.nameView = null;
        target.avatarImageView = null;
    }
}
