/*
 * Wires a CircleCell's four view fields to the views with matching ids under a source view, and
 * clears them again in unbind. The one-argument constructor uses the cell itself as the source.
 */
package com.miritec.koko.circles;

import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.miritec.koko.R2;
import com.miritec.kokocore.utils.GroupAvatarView;

public class CircleCell_ViewBinding implements Unbinder {
    private CircleCell target;

    public CircleCell_ViewBinding(CircleCell target) {
        this(target, target);
    }

    public CircleCell_ViewBinding(CircleCell target, View source) {
        this.target = target;

        // findRequiredViewAsType throws when the id is absent or the view has another type, naming
        // the field in its message.
        target.circleAvatars = Utils.findRequiredViewAsType(source, R2.id.circle_avatar, "field 'circleAvatars'", GroupAvatarView.class);
        target.circleName = Utils.findRequiredViewAsType(source, R2.id.circle_name, "field 'circleName'", TextView.class);
        target.circleStatus = Utils.findRequiredViewAsType(source, R2.id.circle_status, "field 'circleStatus'", TextView.class);
        target.circleSwitch = Utils.findRequiredViewAsType(source, R2.id.circle_switch, "field 'circleSwitch'", Switch.class);
    }

  @Override
  public void unbind() {
    CircleCell target = this.target;
    // unbind works once; the target is cleared first, so a second call throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.circleAvatars = null;
    target.circleName = null;
    target.circleStatus = null;
    target.circleSwitch = null;
  }
}
