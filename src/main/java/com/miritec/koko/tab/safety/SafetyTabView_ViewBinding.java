/*
 * Butter Knife binding that sets SafetyTabView.dashboardLayout to the container_safety_tab view
 * and clears it again on unbind.
 */
package com.miritec.koko.tab.safety;

import android.view.View;
import android.view.ViewGroup;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.miritec.koko.R;

public class SafetyTabView_ViewBinding implements Unbinder {
  private SafetyTabView target;

  public SafetyTabView_ViewBinding(SafetyTabView target) {
    this(target, target);
  }

  public SafetyTabView_ViewBinding(SafetyTabView target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is missing or the view is not a ViewGroup.
    target.dashboardLayout = Utils.findRequiredViewAsType(source, R.id.container_safety_tab, "field 'dashboardLayout'", ViewGroup.class);
  }

    @Override
    public void unbind() {
        SafetyTabView target = this.target;
        // A second unbind throws, because the first one sets target to null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.dashboardLayout = null;
    }
}
