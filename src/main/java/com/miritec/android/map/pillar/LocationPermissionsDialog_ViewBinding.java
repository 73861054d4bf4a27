/*
 * Connects LocationPermissionsDialog to its inflated layout. The constructor looks up each view by
 * id, stores it in the dialog's fields, and routes taps on the text button and the close view to
 * the dialog's click methods through debouncing listeners. unbind undoes all of it once.
 */
package com.miritec.android.map.pillar;

import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.belroria.android.friendlocator.R;

public class LocationPermissionsDialog_ViewBinding implements Unbinder {
    private LocationPermissionsDialog target;
    private View closeView;
    private View textButtonView;

    public LocationPermissionsDialog_ViewBinding(final LocationPermissionsDialog target, View source) {
        this.target = target;
        // Each required lookup throws if its id is absent or has the wrong type, so the layout
        // must contain every id looked up here.
        target.bodyText = Utils.findRequiredViewAsType(source, R.id.body_text, "field 'bodyText'", TextView.class);
        target.headerText = Utils.findRequiredViewAsType(source, R.id.header_text, "field 'headerText'", TextView.class);
        View view = Utils.findRequiredView(source, R.id.text_button, "field 'textButton' and method 'onClickTextName'");
        target.textButton = Utils.castView(view, R.id.text_button, "field 'textButton'", Button.class);
        // The raw views are kept so that unbind can detach their listeners.
        this.textButtonView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickTextName();
            }
        });
        target.dialogBackground = Utils.findRequiredViewAsType(source, R.id.dialog_background, "field 'dialogBackground'", RelativeLayout.class);
        View view2 = Utils.findRequiredView(source, R.id.close, "method 'onCLickClose'");
        this.closeView = view2;
        view2.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onCLickClose();
            }
        });
    }

    @Override
    public void unbind() {
        LocationPermissionsDialog target = this.target;
        // A second unbind finds target already null and throws.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // Clearing target first makes any later unbind fail. The fields and listeners are then
        // released so the views no longer reach the dialog.
        this.target = null;
        target.bodyText = null;
        target.headerText = null;
        target.textButton = null;
        target.dialogBackground = null;
        this.textButtonView.setOnClickListener(null);
        this.textButtonView = null;
        this.closeView.setOnClickListener(null);
        this.closeView = null;
    }
}
