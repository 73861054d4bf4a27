/*
 * Builds an AlertDialog whose body is a vertical list of inflated button rows, each paired with an
 * optional OptionListener. setTitle, setMessage and addOption configure the builder and the
 * container and return this for chaining. create sets the container as the dialog view, builds the
 * dialog, and only then attaches click handlers, since each handler needs the built dialog in
 * order to dismiss it. A row gets a handler only if it was added before create.
 */
package com.miritec.koko.utilities.shake;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.miritec.koko.R;

import java.util.HashMap;

public class SelectionDialog {

    private final Context context;
    private final AlertDialog.Builder builder;
    private final LayoutInflater inflater;
    private final LinearLayout container;
    /**
     * Keys are the inflated row layouts; the value may be null, which gives a row that only
     * dismisses.
     */
    private HashMap<LinearLayout, OptionListener> buttonListeners = new HashMap<>();

    public SelectionDialog(Context context) {
        // -1 means no theme, so the builder is made with its default theme.
        this(context, -1);
    }

    /**
     * Create a builder for a regular dialog with a specified theme.
     *
     * @param context The parent context to use.
     */
    public SelectionDialog(Context context, int theme) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        if (theme != -1) {
            builder = new AlertDialog.Builder(context, theme);
        } else {
            builder = new AlertDialog.Builder(context);
        }
        container = new LinearLayout(context);
        container.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        container.setOrientation(LinearLayout.VERTICAL);
    }

    public SelectionDialog setTitle(CharSequence title){
        builder.setTitle(title);
        return this;
    }

    public SelectionDialog setMessage(CharSequence title){
        builder.setMessage(title);
        return this;
    }

    public SelectionDialog addOption(String buttonTitle, OptionListener optionListener) {
        // Each option inflates its own row; the layout must hold a Button with id button, because
        // both this method and create cast that view to Button.
        LinearLayout buttonLayout = (LinearLayout) inflater
                .inflate(R.layout.selection_list_alert_dialog, null);
        Button button = (Button) buttonLayout.findViewById(R.id.button);
        button.setText(buttonTitle);
        container.addView(buttonLayout);
        buttonListeners.put(buttonLayout, optionListener);
        return this;
    }

    public AlertDialog create() {
        builder.setView(container);
        final AlertDialog dialog = builder.create();
        // HashMap order is arbitrary; that does not matter here, because the on-screen order comes
        // from the order rows were added to the container.
        for (LinearLayout buttonLayout: buttonListeners.keySet()) {
            final OptionListener optionListener = buttonListeners.get(buttonLayout);
            Button triggerButton = (Button) buttonLayout.findViewById(R.id.button);

            View.OnClickListener onClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (optionListener != null) {
                        optionListener.onClick();
                    }
                    // The listener runs before dismissal, so it sees the dialog still open.
                    dialog.dismiss();
                }
            };
            triggerButton.setOnClickListener(onClickListener);
        }
        return dialog;
    }

    public interface OptionListener {
        void onClick();
    }
}
