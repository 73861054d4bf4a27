/*
 * On Honeycomb and later, replaces an AlertDialog builder's plain message with a padded TextView
 * in the medium text appearance; older platforms keep the stock message.
 */
package com.miritec.android.shared.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Build;
import android.widget.TextView;

import com.belroria.android.friendlocator.R;

public class CustomMessageDialogBuilder extends AlertDialog.Builder {
    private final Context context;

    public CustomMessageDialogBuilder(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public AlertDialog.Builder setMessage(int resId) {
        // Sends resource-id messages through the CharSequence override, so both forms get the same
        // custom view.
        setMessage(this.context.getString(resId));
        return this;
    }

    @Override
    public AlertDialog.Builder setMessage(CharSequence message) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            return super.setMessage(message);
        }
        TextView messageView = new TextView(this.context);
        messageView.setTextAppearance(this.context, android.R.style.TextAppearance_Medium);
        messageView.setPadding(this.context.getResources().getDimensionPixelSize(R.dimen.single_line_dialog_padding_left), this.context.getResources().getDimensionPixelSize(R.dimen.single_line_dialog_padding_top), 0, this.context.getResources().getDimensionPixelSize(R.dimen.single_line_dialog_padding_bottom));
        // The message becomes the dialog's custom view, so a later setView call on this builder
        // replaces it, and this call replaces any view set earlier.
        setView(messageView);
        messageView.setText(message);
        return this;
    }
}
