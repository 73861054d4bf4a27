/*
 * Finds each view that KokoDialog binds by id in the source view and assigns it to the target's
 * fields, failing at once if a required view is missing or has the wrong type. The close button
 * also gets a click listener that calls target.onClick(). Unbind clears every field and that
 * listener.
 */
package com.miritec.koko.base_ui.dialogs;

import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.miritec.koko.R;

public class KokoDialog_ViewBinding implements Unbinder {
    private KokoDialog target;

    /**
     * Kept so that unbind can remove the click listener set on it.
     */
    private View closeButtonView;

    public KokoDialog_ViewBinding(KokoDialog target) {
        this(target, target);
    }

    public KokoDialog_ViewBinding(final KokoDialog target, View source) {
        this.target = target;

        View view;
        target.dialogBackground = Utils.findRequiredViewAsType(source, R.id.dialog_background, "field 'dialogBackground'",
                RelativeLayout.class);
        target.topContentContainer = Utils.findRequiredViewAsType(source, R.id.top_content_container, "field 'topContentContainer'",
                FrameLayout.class);
        target.titleText = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'titleText'",
                TextView.class);
        target.bodyText = Utils.findRequiredViewAsType(source, R.id.tv_body, "field 'bodyText'",
                TextView.class);
        target.buttonContainer = Utils.findRequiredViewAsType(source, R.id.button_container, "field 'buttonContainer'",
                RelativeLayout.class);
        target.primaryButton = Utils.findRequiredViewAsType(source, R.id.btn_primary, "field 'primaryButton'",
                Button.class);
        target.secondaryButton = Utils.findRequiredViewAsType(source, R.id.btn_secondary, "field 'secondaryButton'",
                Button.class);
        // Looked up untyped first because the same view serves as both the field and the click
        // source; castView then checks its type.
        view = Utils.findRequiredView(source, R.id.close_btn, "field 'closeButton' and method 'onClick'");
        target.closeButton = Utils.castView(view, R.id.close_btn, "field 'closeButton'",
                ImageView.class);
        closeButtonView = view;
        // ButterKnife's debouncing listener ignores clicks that follow the first one in quick
        // succession, so rapid taps do not call onClick repeatedly.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                // This listener is replaced once the dialog's cancel observable is subscribed,
                // because that subscription sets a new listener on the close button.
                target.onClick();
            }
        });
    }

    @Override public void unbind() {
        KokoDialog target = this.target;
        // Throws on a second call, because the first call nulls target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.dialogBackground = null;
        target.topContentContainer = null;
        target.titleText = null;
        target.bodyText = null;
        target.buttonContainer = null;
        target.primaryButton = null;
        target.secondaryButton = null;
        target.closeButton = null;

        // Clears whichever listener the close button has at this point, including one installed by
        // a cancel subscription.
        closeButtonView.setOnClickListener(null);
        closeButtonView = null;
    }
}
