/*
 * Wires a LiveStatsCellHolder to its layout: the constructor looks up the container, title and
 * message views by id in the source view, each required and of the stated type, and stores them in
 * the holder's fields, while unbind nulls those fields and drops the target.
 */
package com.miritec.koko.safety.crash_detection.live_stats;

import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.miritec.koko.R;

public class LiveStatsCell$LiveStatsCellHolder_ViewBinding implements Unbinder {
    private LiveStatsCell.LiveStatsCellHolder target;

    public LiveStatsCell$LiveStatsCellHolder_ViewBinding(LiveStatsCell.LiveStatsCellHolder target, View source) {
        this.target = target;

        target.container = Utils.findRequiredViewAsType(source, R.id.container, "field 'container'", ConstraintLayout.class);
        target.title = Utils.findRequiredViewAsType(source, R.id.cd_stats_title, "field 'title'", TextView.class);
        target.msg = Utils.findRequiredViewAsType(source, R.id.cd_stats_text, "field 'msg'", TextView.class);
    }

    @Override
    public void unbind() {
        LiveStatsCell.LiveStatsCellHolder target = this.target;
        // Clearing the target before the fields makes a second unbind call fail here instead of
        // running again.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.container = null;
        target.title = null;
        target.msg = null;
    }
}
