/*
 * Binds EnterCodeView's five widget fields by looking up their ids in a source view, and clears
 * them on unbind. inflateLayout reaches it through ButterKnife.bind, with the inflated layout as
 * the source.
 */
package com.miritec.koko.logged_out.sign_in.phone_verification.enter_code;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.miritec.koko.R;
import com.miritec.koko.base_ui.TextFieldFormView;

public class EnterCodeView_ViewBinding implements Unbinder {
    private EnterCodeView target;

    public EnterCodeView_ViewBinding(EnterCodeView target) {
        // Uses the target itself as the view to search.
        this(target, target);
    }

    public EnterCodeView_ViewBinding(EnterCodeView target, View source) {
        this.target = target;

        // Each lookup throws IllegalStateException naming the field if the id is missing from
        // source or the view has another type.
        target.countryCode = Utils.findRequiredViewAsType(source, R.id.country_code, "field 'countryCode'", TextView.class);
        target.number = Utils.findRequiredViewAsType(source, R.id.number, "field 'number'", TextView.class);
        target.editText = Utils.findRequiredViewAsType(source, R.id.custom_edit_text, "field 'editText'", TextFieldFormView.class);
        target.haventReceivedCode = Utils.findRequiredViewAsType(source, R.id.havent_received_code, "field 'haventReceivedCode'", TextView.class);
        target.flagImage = Utils.findRequiredViewAsType(source, R.id.flag_image, "field 'flagImage'", ImageView.class);
    }

    @Override
    public void unbind() {
        EnterCodeView target = this.target;
        // A second unbind throws, because the first one sets target to null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // After unbinding, the view's fields are null and must not be used until they are bound
        // again.
        target.countryCode = null;
        target.number = null;
        target.editText = null;
        target.haventReceivedCode = null;
        target.flagImage = null;
    }
}
