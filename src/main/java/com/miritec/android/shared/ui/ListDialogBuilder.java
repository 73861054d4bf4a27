package com.miritec.android.shared.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.belroria.android.friendlocator.R;

import java.util.HashMap;

/** {@link ListDialogBuilder} wraps an {@link AlertDialog.Builder} and allows you to add {@link Button}s to the dialog. */
public class ListDialogBuilder {

    /** Click handler for list items. */
    public interface ItemClickListener{
        void onClick();
    }

    private final Context context;
    private final LayoutInflater inflater;
    private final AlertDialog.Builder builder;
    /**
     * Each inflated row is mapped to its listener, which may be null. Click handlers are attached
     * later in create(), because they need the dialog in order to dismiss it.
     */
    private HashMap<LinearLayout, ListDialogBuilder.ItemClickListener> listenersByButton = new HashMap<LinearLayout, ListDialogBuilder.ItemClickListener>();
    private final LinearLayout container;

    /**
     * @param context
     *            the {@link Context} to use
     */
    public ListDialogBuilder(Context context) {
        // -1 tells the other constructor to use the default dialog theme.
        this(context, -1);
    }

    /**
     * @param context
     *            the {@link Context} to use
     * @param theme
     *            the theme to apply to this AlertDialog, or -1 for the default dialog theme
     */
    public ListDialogBuilder(Context context, int theme) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        if (theme != -1) {
            builder = new AlertDialog.Builder(context, theme);
        } else {
            builder = new AlertDialog.Builder(context);
        }
        container = new LinearLayout(context);
        container.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        container.setOrientation(LinearLayout.VERTICAL);
    }

    /**
     * Set the title using the given resource id.
     */
    public ListDialogBuilder setTitle(int titleId) {
        builder.setTitle(titleId);
        return this;
    }

    /**
     * Set the title displayed in the dialog.
     */
    public ListDialogBuilder setTitle(CharSequence title) {
        builder.setTitle(title);
        return this;
    }

    /**
     * Set the message to display using the given resource id.
     */
    public ListDialogBuilder setMessage(int messageId) {
        builder.setMessage(messageId);
        return this;
    }

    /**
     * Set the message to display.
     */
    public ListDialogBuilder setMessage(CharSequence message) {
        builder.setMessage(message);
        return this;
    }

    /**
     * Adds an item to the builder.
     *
     * @param text the text to display in the button
     * @param listener the {@link ItemClickListener} to call when the button is clicked, may be null.
     */
    public ListDialogBuilder addItem(String text, ItemClickListener listener) {
        // The row is inflated without a parent and then added to container, which sets its place
        // in the list.
        LinearLayout button = (LinearLayout) inflater.inflate(R.layout.selection_list_alert_dialog, null);
        Button middleButton = (Button) button.findViewById(R.id.button);
        middleButton.setText(text);
        container.addView(button);
        listenersByButton.put(button, listener);
        return this;
    }

    /**
     * Adds an item to the builder.
     *
     * @param textId the resource id to use for the text to display
     * @param listener the {@link ItemClickListener} to call when the button is clicked, may be null
     */
    public ListDialogBuilder addItem(int textId, ItemClickListener listener) {
        LinearLayout button = (LinearLayout) inflater.inflate(R.layout.selection_list_alert_dialog, null);
        Button middleButton = (Button) button.findViewById(R.id.button);
        middleButton.setText(textId);
        container.addView(button);
        listenersByButton.put(button, listener);
        return this;
    }

    public ListDialogBuilder addButton(String text, ItemClickListener listener) {
        return addItem(text, listener);
    }

    public ListDialogBuilder addButton(int textId, ItemClickListener listener) {
        return addItem(textId, listener);
    }

    /**
     * @return the newly created {@link AlertDialog} according to the current list of
     * buttons, messages, and layout.
     */
    public AlertDialog create() {
        // The container becomes the dialog's content. The dialog must exist before the loop below,
        // because each handler dismisses it.
        builder.setView(container);
        final AlertDialog dialog = builder.create();

        // HashMap order does not matter here. Each handler is bound to its own row's button, and
        // container keeps the rows in the order they were added.
        for (LinearLayout button : listenersByButton.keySet()) {
            final ItemClickListener listener = listenersByButton.get(button);
            final View.OnClickListener onClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A null listener still dismisses the dialog.
                    if (listener != null) {
                        listener.onClick();
                    }
                    dialog.dismiss();
                }
            };
            Button middleButton = (Button) button.findViewById(R.id.button);
            middleButton.setOnClickListener(onClickListener);
        }
        return dialog;
    }

    /**
     * Creates a new {@link AlertDialog} using the arguments supplied to the {@link ListDialogBuilder} and then shows it.
     *
     * @return the newly created and shown {@link AlertDialog}
     */
    public AlertDialog show() {
        AlertDialog dialog = create();
        dialog.show();
        return dialog;
    }

}
