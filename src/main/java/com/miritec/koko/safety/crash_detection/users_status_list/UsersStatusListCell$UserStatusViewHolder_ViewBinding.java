/*
 * ButterKnife binding for the status row holder. The constructor finds the avatar, name, status
 * text, status icon and container views by id in the row view and stores them in the holder.
 * unbind clears them and the target, so the holder stops referencing the views.
 */
package com.miritec.koko.safety.crash_detection.users_status_list;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.miritec.koko.R;

public class UsersStatusListCell$UserStatusViewHolder_ViewBinding implements Unbinder {
    private UsersStatusListCell.UserStatusViewHolder target;

    public UsersStatusListCell$UserStatusViewHolder_ViewBinding(UsersStatusListCell.UserStatusViewHolder target, View source) {
        this.target = target;
        
        // A missing id, or a view of another class, throws IllegalStateException with the quoted
        // field name in its message.
        target.image = Utils.findRequiredViewAsType(source, R.id.image, "field 'image'", ImageView.class);
        target.name = Utils.findRequiredViewAsType(source, R.id.name, "field 'name'", TextView.class);
        target.status = Utils.findRequiredViewAsType(source, R.id.status, "field 'status'", TextView.class);
        target.statusIcon = Utils.findRequiredViewAsType(source, R.id.status_icon, "field 'statusIcon'", ImageView.class);
        target.container = Utils.findRequiredViewAsType(source, R.id.container, "field 'container'", FrameLayout.class);
    }

    @Override
    public void unbind() {
        UsersStatusListCell.UserStatusViewHolder target = this.target;
        // Only the first unbind succeeds; later calls throw because target is already null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;
        
        target.image = null;
        target.name = null;
        target.status = null;
        target.statusIcon = null;
        target.container = null;
    }
}
