/*
 * Builds a KokoDialog variant that inflates its own map-tour layout and, when the title equals the
 * welcome-to-your-map string, shows an add-member row whose click goes to the dialog's dismiss
 * listener. The two constructors differ only in whether the message is a Spanned or a plain
 * String. Both pass null and false for the two superclass arguments this class does not expose.
 * The nested Builder collects settings through chained setters, and build picks a constructor by
 * whether a Spanned message is present. MapTourDialog_ViewBinding binds addNewMemberLayout and
 * wires its click to addMemberOnClick.
 */
package com.miritec.koko.base_ui.dialogs;

import android.content.Context;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.miritec.koko.R;

import io.reactivex.functions.Consumer;

public class MapTourDialog extends KokoDialog {

    /**
     * Assigned by MapTourDialog_ViewBinding. Only setupDialog makes it visible, and only for the
     * welcome title.
     */
    @BindView(R.id.add_member_layout)
    LinearLayout addNewMemberLayout;

    public MapTourDialog(Context context, Spanned spannedMessage, String title, String actionText,
                         String secondaryActionText, View customView, boolean isActionOnLeft,
                         boolean isDismissable, boolean isFullscreen, Consumer<KokoDialog> primaryButtonClickListener,
                         Consumer<KokoDialog> secondaryButtonClickListener, View.OnClickListener dismissClickListener,
                         boolean isCancelable) {
        super(context, spannedMessage, title, actionText, secondaryActionText, customView, isActionOnLeft, isDismissable,
                isFullscreen, primaryButtonClickListener, secondaryButtonClickListener, null, dismissClickListener, isCancelable, false);
    }

    public MapTourDialog(Context context, String title, String message, String actionText,
                         String secondaryActionText, View customView, boolean isActionOnLeft,
                         boolean isDismissable, boolean isFullscreen, Consumer<KokoDialog> primaryButtonClickListener,
                         Consumer<KokoDialog> secondaryButtonClickListener, View.OnClickListener dismissClickListener,
                         boolean isCancelable) {
        super(context, title, message, actionText, secondaryActionText, customView, isActionOnLeft, isDismissable,
                isFullscreen, primaryButtonClickListener, secondaryButtonClickListener, null, dismissClickListener, isCancelable, false);
    }

    /**
     * Replaces the superclass layout with map_tour_member_dialog, attached to this view, so the
     * add_member_layout id exists when the binding class looks it up.
     */
    @Override
    protected void inflateBaseLayout() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context
                .LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.map_tour_member_dialog, this);
    }

    @Override
    protected void setupDialog() {
        super.setupDialog();
        // The title is compared with the localized resource text, so the row is changed only when
        // the caller passed exactly that string as the title. Any other title leaves the row as
        // the layout defines it.
        if (title.equals(getContext().getString(R.string.welcome_to_your_map))) {
            // The label is reached by position: child 0 of the row must be a LinearLayout whose
            // child 0 is a TextView, or the casts fail at runtime.
            addNewMemberLayout.setVisibility(View.VISIBLE);
            ((TextView)(((LinearLayout)addNewMemberLayout.getChildAt(0)).getChildAt(0))).setText(R.string.add_new_member);
        }
    }

    /**
     * Reached through the binding class's debouncing listener. It has no callback of its own: it
     * reuses the dismiss listener and passes this dialog as the clicked view, so whoever supplies
     * the dismiss listener also handles add-member taps.
     */
    @OnClick(R.id.add_member_layout)
    public void addMemberOnClick() {
        getDismissClickListener().onClick(this);
    }

    /*
  Builder for MapTourDialog
   */
    public static class Builder {

        private String title, message, actionText, secondaryActionText;
        private Spanned spannedMessage;
        private View view;
        private boolean isActionOnLeft, isDismissable, isFullscreen, isCancelable;
        private Consumer<KokoDialog> primaryButtonClickListener;
        private Consumer<KokoDialog> secondaryButtonClickListener;
        private View.OnClickListener dismissClickListener;

        /**
         * Every field starts null or false, so a dialog built with no setters called has no title,
         * message, view or listeners.
         */
        public Builder() {
            title = null;
            spannedMessage = null;
            message = null;
            actionText = null;
            secondaryActionText = null;
            view = null;
            isActionOnLeft = false;
            isDismissable = false;
            isFullscreen = false;
            isCancelable = false;
            primaryButtonClickListener = null;
            secondaryButtonClickListener = null;
            dismissClickListener = null;
        }

        public MapTourDialog.Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public MapTourDialog.Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public MapTourDialog.Builder setView(View view) {
            this.view = view;
            return this;
        }

        /**
         * Setting action text also moves the action to the left. No setter here turns that back to
         * false.
         */
        public MapTourDialog.Builder setActionText(String actionText) {
            this.actionText = actionText;
            this.isActionOnLeft = true;
            return this;
        }

        public MapTourDialog.Builder setPrimaryAction(Consumer<KokoDialog>
                                                             primaryButtonClickListener) {
            this.primaryButtonClickListener = primaryButtonClickListener;
            return this;
        }

        /**
         * This one listener handles dismissal and, through addMemberOnClick, add-member taps as
         * well.
         */
        public MapTourDialog.Builder setDismissListener(View.OnClickListener
                                                               dismissClickListener) {
            this.dismissClickListener = dismissClickListener;
            return this;
        }

        /**
         * spannedMessage, secondaryActionText, secondaryButtonClickListener, isDismissable,
         * isFullscreen and isCancelable have no setters here, so they keep their constructor
         * defaults. Since spannedMessage stays null, build takes the String-message branch.
         */
        public MapTourDialog build(Context context) {
            if (spannedMessage != null) {
                return new MapTourDialog(context, spannedMessage, message, actionText,
                        secondaryActionText, view, isActionOnLeft, isDismissable, isFullscreen,
                        primaryButtonClickListener, secondaryButtonClickListener,
                        dismissClickListener, isCancelable);
            } else {
                return new MapTourDialog(context, title, message, actionText, secondaryActionText,
                        view, isActionOnLeft, isDismissable, isFullscreen, primaryButtonClickListener
                        , secondaryButtonClickListener, dismissClickListener, isCancelable);
            }
        }
    }
}
