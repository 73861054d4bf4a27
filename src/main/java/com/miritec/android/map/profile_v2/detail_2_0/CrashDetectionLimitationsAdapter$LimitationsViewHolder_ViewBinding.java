/*
 * ButterKnife view binding for one limitation row. It fills the holder's icon, title and details
 * views from the row view, and throws if any of them is missing.
 */
package com.miritec.android.map.profile_v2.detail_2_0;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belroria.android.friendlocator.R;

public class CrashDetectionLimitationsAdapter$LimitationsViewHolder_ViewBinding implements Unbinder {
    private CrashDetectionLimitationsAdapter.LimitationsViewHolder target;

    public CrashDetectionLimitationsAdapter$LimitationsViewHolder_ViewBinding(CrashDetectionLimitationsAdapter.LimitationsViewHolder target, View source) {
        this.target = target;

        target.iconImageView = Utils.findRequiredViewAsType(source, R.id.icon_imageView, "field 'iconImageView'", ImageView.class);
        // The title field is bound to the id tile_textView, the same id the holder's annotation
        // uses.
        target.titleTextView = Utils.findRequiredViewAsType(source, R.id.tile_textView, "field 'titleTextView'", TextView.class);
        target.detailsTextView = Utils.findRequiredViewAsType(source, R.id.details_textView, "field 'detailsTextView'", TextView.class);
    }

    @Override
    public void unbind() {
        CrashDetectionLimitationsAdapter.LimitationsViewHolder target = this.target;
        // Calling unbind twice throws once target has been cleared.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.iconImageView = null;
        target.titleTextView = null;
        target.detailsTextView = null;
    }
}
