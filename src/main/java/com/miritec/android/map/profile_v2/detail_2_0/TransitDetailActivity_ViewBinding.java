/*
 * ButterKnife view binding for TransitDetailActivity. It assigns a scroll view, the main content
 * layout and the root layout from the source view or the window's decor view, and unbind clears
 * them.
 */
package com.miritec.android.map.profile_v2.detail_2_0;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.facebook.stetho.R;

public class TransitDetailActivity_ViewBinding implements Unbinder {
    private TransitDetailActivity target;

    public TransitDetailActivity_ViewBinding(TransitDetailActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    public TransitDetailActivity_ViewBinding(TransitDetailActivity target, View source) {
        this.target = target;

        // This id comes from the stetho R class imported in this file, while the next two use the
        // app's R by full name.
        target.scrollView = Utils.findRequiredViewAsType(source, R.id.scrollView, "field 'scrollView'", ScrollView.class);
        target.mainContentLayout = Utils.findRequiredViewAsType(source, com.belroria.android.friendlocator.R.id.main_content_layout, "field 'mainContentLayout'", LinearLayout.class);
        target.rootLayout = Utils.findRequiredViewAsType(source, com.belroria.android.friendlocator.R.id.root_layout, "field 'rootLayout'", RelativeLayout.class);
    }

    @Override
    public void unbind() {
        TransitDetailActivity target = this.target;
        // Unbinding twice throws once target has been set to null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.scrollView = null;
        target.mainContentLayout = null;
        target.rootLayout = null;
    }
}
