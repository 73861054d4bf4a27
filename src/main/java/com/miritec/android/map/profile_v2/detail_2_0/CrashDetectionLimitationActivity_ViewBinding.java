/*
 * ButterKnife view binding for CrashDetectionLimitationActivity. It assigns the required recycler
 * view from the source view, and the one-argument form uses the window's decor view.
 */
package com.miritec.android.map.profile_v2.detail_2_0;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belroria.android.friendlocator.R;

public class CrashDetectionLimitationActivity_ViewBinding implements Unbinder {
    private CrashDetectionLimitationActivity target;

    public CrashDetectionLimitationActivity_ViewBinding(CrashDetectionLimitationActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    public CrashDetectionLimitationActivity_ViewBinding(CrashDetectionLimitationActivity target, View source) {
        this.target = target;

        target.limitationsRecyclerView = Utils.findRequiredViewAsType(source, R.id.limitations_recyclerView, "field 'limitationsRecyclerView'", RecyclerView.class);
    }

    @Override
    public void unbind() {
        CrashDetectionLimitationActivity target = this.target;
        // A second unbind throws, because target was set to null on the first call.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.limitationsRecyclerView = null;
    }
}
