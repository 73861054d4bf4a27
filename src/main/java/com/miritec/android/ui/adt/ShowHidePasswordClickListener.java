/*
 * Switches the login password field between masked and plain text. The button's own label records
 * the current state, and the cursor is kept where it was.
 */
package com.miritec.android.ui.adt;

import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.TextView;

import com.belroria.android.friendlocator.R;

/**
 * Shows or hides the password; the button reads showPasswordLabel while the password is hidden.
 */
class ShowHidePasswordClickListener implements View.OnClickListener {
    final ADTLoginActivity activity;
    final String showPasswordLabel;

    ShowHidePasswordClickListener(ADTLoginActivity activity, String showPasswordLabel) {
        this.activity = activity;
        this.showPasswordLabel = showPasswordLabel;
    }

    @Override
    public void onClick(View v) {
        TextView button = (TextView) v;
        // Read before the transformation changes, because swapping the transformation method can
        // move the cursor. A negative value means no selection, so nothing is restored.
        int selection = activity.passwordEditText.getSelectionEnd();
        // A label equal to showPasswordLabel means the password is masked now; any other label,
        // such as hide_password, falls to the else branch and masks it.
        if (showPasswordLabel.equals(button.getText().toString())) {
            // A null transformation method shows the characters as typed.
            activity.passwordEditText.setTransformationMethod(null);
            button.setText(R.string.hide_password);
        } else {
            activity.passwordEditText.setTransformationMethod(new PasswordTransformationMethod());
            button.setText(showPasswordLabel);
        }
        if (selection >= 0) {
            activity.passwordEditText.setSelection(selection);
        }
    }
}
