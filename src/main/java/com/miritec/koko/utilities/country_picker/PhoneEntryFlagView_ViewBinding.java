/*
 * Connects a PhoneEntryFlagView to the child views found under a source view. Each child is looked
 * up by id and stored in the matching field of the view. Focus and text events on the phone field,
 * and clicks on the code row, are forwarded to the view's handler methods. unbind undoes this
 * once, detaching the listeners and clearing each bound field so the views can be released.
 */
package com.miritec.koko.utilities.country_picker;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;
import com.miritec.koko.R;

public class PhoneEntryFlagView_ViewBinding implements Unbinder {
    private PhoneEntryFlagView target;

    private View phoneFieldView;
    private TextWatcher phoneFieldTextWatcher;
    private View countryCodeLayoutView;

    public PhoneEntryFlagView_ViewBinding(PhoneEntryFlagView target) {
        // Uses the view itself as the source, so the children are searched for within its own
        // inflated layout.
        this(target, target);
    }

    public PhoneEntryFlagView_ViewBinding(final PhoneEntryFlagView target, View source) {
        this.target = target;

        View view;
        // findRequiredView throws with this description when the id is absent, so the layout must
        // contain every id bound here.
        view = Utils.findRequiredView(source, R.id.edit_text_phone, "field 'phoneField', method 'onFocusChanged', and method 'onNationalNumberChanged'");
        target.phoneField = Utils.castView(view, R.id.edit_text_phone, "field 'phoneField'", EditText.class);
        phoneFieldView = view;
        view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                target.onFocusChanged(hasFocus);
            }
        });
        // Only onTextChanged forwards, passing the full current text. The watcher is kept in a
        // field so unbind can remove this exact instance.
        phoneFieldTextWatcher = new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                target.onNationalNumberChanged(s);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        };
        ((TextView) view).addTextChangedListener(phoneFieldTextWatcher);
        view = Utils.findRequiredView(source, R.id.country_code_layout, "field 'countryCodeLayout' and method 'onCountryCodeClick'");
        target.countryCodeLayout = Utils.castView(view, R.id.country_code_layout, "field 'countryCodeLayout'", LinearLayout.class);
        countryCodeLayoutView = view;
        // DebouncingOnClickListener drops clicks that arrive while an earlier click is still
        // pending on the main thread, so a fast double tap opens the picker once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onCountryCodeClick();
            }
        });
        target.underline = Utils.findRequiredView(source, R.id.input_underline, "field 'underline'");
        target.flagImage = Utils.findRequiredViewAsType(source, R.id.flag_image, "field 'flagImage'", ImageView.class);
        target.countryCodeText = Utils.findRequiredViewAsType(source, R.id.country_code_text, "field 'countryCodeText'", TextView.class);
        target.errorText = Utils.findRequiredViewAsType(source, R.id.error_text, "field 'errorText'", TextView.class);
        target.imageVerification = Utils.findRequiredViewAsType(source, R.id.image_verification, "field 'imageVerification'", ImageView.class);
    }

    @Override
    public void unbind() {
        PhoneEntryFlagView target = this.target;
        // A second call throws, because the first call sets target to null just below.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // The next lines clear whatever focus listener the field holds at that moment. After the
        // view's constructor, that is the view's own underline listener rather than the one set
        // here.
        target.phoneField = null;
        ((TextView) phoneFieldView).setOnFocusChangeListener(null);
        ((TextView) phoneFieldView).removeTextChangedListener(phoneFieldTextWatcher);
        phoneFieldTextWatcher = null;
        phoneFieldView = null;
        countryCodeLayoutView.setOnClickListener(null);
        countryCodeLayoutView = null;
        target.underline = null;
        target.flagImage = null;
        target.countryCodeText = null;
        target.errorText = null;
        target.imageVerification = null;
    }
}
