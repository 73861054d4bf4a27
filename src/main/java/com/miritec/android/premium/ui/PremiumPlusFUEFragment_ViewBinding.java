/*
 * Connects PremiumPlusFUEFragment to its inflated view. The constructor finds each required view
 * by id, casts it and stores it in the fragment's fields. It also attaches a click listener on
 * back_icon that calls onClose. unbind reverses this by clearing the fields and the listener, and
 * it may run only once per binding.
 */
package com.miritec.android.premium.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.belroria.android.friendlocator.R;

public class PremiumPlusFUEFragment_ViewBinding implements Unbinder {
    private PremiumPlusFUEFragment target;

    private View closeBtnView;

    /**
     * source is the root returned by inflate, so every id must exist under it or the lookup fails
     * with the quoted field name.
     */
    public PremiumPlusFUEFragment_ViewBinding(final PremiumPlusFUEFragment target, View source) {
        this.target = target;

        target.topImage = Utils.findRequiredViewAsType(source, R.id.top_image, "field 'topImage'", ImageView.class);
        target.headerText = Utils.findRequiredViewAsType(source, R.id.header_text, "field 'headerText'", TextView.class);
        target.textLayout = Utils.findRequiredViewAsType(source, R.id.text_layout, "field 'textLayout'", LinearLayout.class);
        target.titleText = Utils.findRequiredViewAsType(source, R.id.title_text, "field 'titleText'", TextView.class);
        target.messageText = Utils.findRequiredViewAsType(source, R.id.message_body, "field 'messageText'", TextView.class);
        target.icon = Utils.findRequiredViewAsType(source, butterknife.R.id.icon, "field 'icon'", ImageView.class);
        View view;
        // back_icon serves as both a field and a click target. It is found once, cast for the
        // field, and kept in closeBtnView so that unbind can detach its listener.
        view = Utils.findRequiredView(source, R.id.back_icon, "field 'closeBtn' and method 'onClose'");
        target.closeBtn = Utils.castView(view, R.id.back_icon, "field 'closeBtn'", ImageView.class);
        closeBtnView = view;
        // The debouncing listener filters out repeated taps, so a quick double tap calls onClose
        // once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClose();
            }
        });
    }

    @Override
    public void unbind() {
        PremiumPlusFUEFragment target = this.target;
        // target is nulled first, so a second call throws here instead of clearing the fields
        // twice.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;


        target.topImage = null;
        target.headerText = null;
        target.textLayout = null;
        target.titleText = null;
        target.messageText = null;
        target.icon = null;
        target.closeBtn = null;

        // Removing the listener drops the anonymous class's reference to the fragment.
        closeBtnView.setOnClickListener(null);
        closeBtnView = null;
    }
}
