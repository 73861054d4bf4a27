/*
 * View for the emergency contacts list. On every attach it sets its toolbar title and status bar
 * margin, and it renders the dialogs that the presenter requests. Dialogs with callbacks are built
 * with KokoDialog, with the caller's consumers attached to the buttons. Error messages use a plain
 * AlertDialog, and showContact swaps another screen into this view through Conductor.
 */
package com.miritec.koko.safety.emergency_contacts.emergency_contacts_list;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.LayoutInflater;

import androidx.appcompat.app.AlertDialog;

import com.miritec.koko.R;
import com.miritec.koko.base_list.BaseListView;
import com.miritec.koko.base_ui.ViewUtils;
import com.miritec.koko.base_ui.dialogs.KokoDialog;
import com.miritec.kokocore.conductor.ConductorUtils;
import com.miritec.kokocore.mvp.ViewState;

import io.reactivex.functions.Consumer;

public class EmergencyContactsListView extends BaseListView implements EmergencyContactsListView2 {

    public EmergencyContactsListView(Context context) {
        super(context);
    }

    public EmergencyContactsListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EmergencyContactsListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Runs on every attach, so a reattached view calls setupToolbar and addStatusBarMargin
        // again.
        setupToolbar(R.string.emergency_contacts_title);
        ViewUtils.addStatusBarMargin(this);
    }

    public void showAddContactOptions(Consumer<KokoDialog> primaryClick, Consumer<KokoDialog> secondaryClick) {
        // Two-button dialog; the caller's consumers run on the primary and secondary buttons.
        new KokoDialog.Builder()
                .setTitle(getContext().getString(R.string.how_do_you_want_to_add))
                .setPrimaryButton(getContext().getString(R.string.use_my_contact_list))
                .setSecondaryButton(getContext().getString(R.string.ill_add_manually))
                .setClickable(true)
                .setCancelable(true)
                .setOnPrimaryClick(primaryClick)
                .setOnSecondaryClick(secondaryClick)
                .build(getViewContext())
                .showDialog();
    }

    public void showContactAddedDialog(Consumer<KokoDialog> primaryClick, Consumer<KokoDialog> secondaryClick, String contactName) {
        // The title fills contact_added_title with contactName through String.format. The content
        // view is inflated without a parent, so its root layout params are not applied. Unlike the
        // other two KokoDialogs, which pass true, this one passes false to setClickable.
        new KokoDialog.Builder()
                .setContentView(LayoutInflater.from(getContext()).inflate(R.layout.contact_added_dialog_view, null))
                .setTitle(String.format(getContext().getString(R.string.contact_added_title), contactName))
                .setBody(getContext().getString(R.string.contact_added_msg))
                .setPrimaryButton(getContext().getString(R.string.add_another))
                .setSecondaryButton(getContext().getString(R.string.done_for_now))
                .setClickable(false)
                .setCancelable(true)
                .setOnPrimaryClick(primaryClick)
                .setOnSecondaryClick(secondaryClick)
                .build(getViewContext())
                .showDialog();
    }

    public void showAddCircleMemberDialog(Consumer<KokoDialog> primaryClick) {
        // Single-button dialog; only the primary callback is attached.
        new KokoDialog.Builder()
                .setTitle(getContext().getString(R.string.add_circle_member_title))
                .setBody(getContext().getString(R.string.add_circle_member_msg))
                .setPrimaryButton(getContext().getString(R.string.select_a_contact))
                .setClickable(true)
                .setCancelable(true)
                .setOnPrimaryClick(primaryClick)
                .build(getViewContext())
                .showDialog();
    }

    public void onScrollStateChanged(int messageResId) {
        // The AlertDialog is built on the Activity resolved from this view's Context.
        Activity activity = ViewUtils.getActivity(getContext());
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        // The dialog cannot be cancelled, so the user must press OK. Its listener is empty,
        // leaving only the AlertDialog's default dismiss on click.
        builder.setMessage(messageResId).setCancelable(false).setPositiveButton(R.string.ok_caps, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int i) {
            }
        });
        builder.create().show();
    }

    public void showContact(ViewState screen) {
        // Replaces this view's content with the given screen.
        ConductorUtils.replaceScreenInView(screen, this);
    }


}
