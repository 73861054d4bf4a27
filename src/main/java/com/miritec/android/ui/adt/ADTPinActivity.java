/*
 * Shows a four-cell PIN entry screen, configured by optional extras for the title, description and
 * button label. Typing goes into a single pinEditText; listeners on that field and on the digit
 * cells handle input. finishWithPin returns the text as EXTRA_ENTERED_PIN with RESULT_OK. Without
 * a button label, the screen uses a white background and dark digits and has no button. With a
 * label, it shows a submit button that starts disabled.
 */
package com.miritec.android.ui.adt;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.belroria.android.friendlocator.R;
import com.miritec.android.shared.base.NewBaseFragmentActivity;
import com.miritec.android.utils.KeyboardUtils;

public class ADTPinActivity extends NewBaseFragmentActivity {

    EditText pinEditText;
    /**
     * Display cells for the PIN; the entered text itself is held in pinEditText.
     */
    TextView[] digitViews;
    Button submitButton;

    @Override
    public int getLayout() {
        return R.layout.adt_pin_entry;
    }

    @Override
    protected void onCreate(Bundle savedState) {
        super.onCreate(savedState);

        Intent intent = getIntent();
        String title = intent.getStringExtra("EXTRA_TITLE");
        String description = intent.getStringExtra("EXTRA_DESCRIPTION");
        String buttonLabel = intent.getStringExtra("EXTRA_BUTTON_LABEL");

        // The title is applied only when it is non-empty and an action bar exists.
        if (!TextUtils.isEmpty(title) && getSupportActionBar() != null) {
            getSupportActionBar().setTitle(title);
        }

        if (!TextUtils.isEmpty(description)) {
            TextView descriptionView = (TextView) findViewById(R.id.description);
            descriptionView.setText(description);
            descriptionView.setVisibility(View.VISIBLE);
        }

        digitViews = new TextView[4];
        digitViews[0] = (TextView) findViewById(R.id.digit1);
        digitViews[1] = (TextView) findViewById(R.id.digit2);
        digitViews[2] = (TextView) findViewById(R.id.digit3);
        digitViews[3] = (TextView) findViewById(R.id.digit4);

        // With a missing or empty label there is no submit button, so the result can only come
        // through the listeners attached below.
        if (TextUtils.isEmpty(buttonLabel)) {
            findViewById(R.id.screen).setBackgroundColor(getResources().getColor(R.color.white));
            for (TextView digitView: digitViews) {
                digitView.setTextColor(getResources().getColor(R.color.graphite_dark));
            }
        } else {
            submitButton = (Button) findViewById(R.id.button);
            submitButton.setText(buttonLabel);
            submitButton.setVisibility(View.VISIBLE);
            // Starts disabled and is never enabled in this class; the click handler checks
            // isEnabled again before finishing.
            submitButton.setEnabled(false);
            submitButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (submitButton.isEnabled()) {
                        // pinEditText is assigned later in onCreate, but no click can arrive
                        // before onCreate returns.
                        finishWithPin(pinEditText.getText().toString());
                    }
                }
            });
        }

        pinEditText = (EditText) findViewById(R.id.pin);
        pinEditText.addTextChangedListener(new PinTextWatcher(this));
        pinEditText.setOnEditorActionListener(new PinEditorActionListener(this));

        for (TextView digitView: digitViews) {
            digitView.setOnClickListener(new DigitClickListener(this));
        }

        // The keyboard opens immediately, focused on the hidden PIN field.
        KeyboardUtils.showKeyboard(pinEditText);
    }

    /**
     * Hides the keyboard before finishing. The pin is returned as given, with no length or digit
     * check here.
     */
    final void finishWithPin(String pin) {
        KeyboardUtils.hideKeyboard(this, pinEditText.getWindowToken());
        setResult(RESULT_OK, new Intent().putExtra("EXTRA_ENTERED_PIN", pin));
        finish();
    }
}
