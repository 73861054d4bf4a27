/*
 * Android view for the first-use emergency-contacts screen and the EmergencyContactsFueView2 that
 * Presenter2 attaches to. On attach it binds the add button, creates its click stream, sets up the
 * toolbar, shows the keyboard and attaches to the presenter; on detach it detaches again. The
 * dialog methods build KokoDialogs whose button actions come from the caller, so the flow itself
 * is decided elsewhere. render and showContact push or replace child screens through
 * ConductorUtils.
 */
package com.miritec.koko.safety.emergency_contacts.emergency_contacts_fue;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.jakewharton.rxbinding2.view.RxView;
import com.miritec.koko.R;
import com.miritec.koko.R2;
import com.miritec.koko.base_ui.ViewUtils;
import com.miritec.koko.base_ui.dialogs.KokoDialog;
import com.miritec.kokocore.conductor.ConductorUtils;
import com.miritec.kokocore.mvp.MvpView;
import com.miritec.kokocore.mvp.ViewState;

import io.reactivex.Observable;

public class EmergencyContactsFueView extends FrameLayout implements EmergencyContactsFueView2 {
    /**
     * Must be set with setPresenter before the view is attached, since onAttachedToWindow calls
     * attachView on it.
     */
    EmergencyContactsFuePresenter2 presenter;
    /**
     * Null until initAddButton runs on attach, so getAddButtonObservable returns null before that
     * point.
     */
    Observable<Object> addButtonObservable;
    @BindView(R2.id.btn_add)
    Button addButton;

    /**
     * The two-argument constructor is the one layout inflation uses.
     */
    public EmergencyContactsFueView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPresenter(EmergencyContactsFuePresenter2 interactor) {
        this.presenter = interactor;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Binding must come before initAddButton, which reads addButton.
        ButterKnife.bind(this);
        initAddButton();
        setupToolbar();
        ViewUtils.showKeyboard(this);
        // Attaching is the last step, once addButton and addButtonObservable already exist.
        presenter.attachView(this);
    }

    @Override
    public Context getViewContext() {
        // Resolves the Activity behind the view's context; the KokoDialogs below are built with
        // it.
        return ViewUtils.getActivity(getContext());
    }

    @Override
    public void render(ViewState vs) {
        ConductorUtils.pushScreenToView(vs, this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        presenter.detachView(this);
    }

    public void initAddButton() {
        // A new click stream is created on each attach. RxView.clicks sets the button's click
        // listener only while the stream is subscribed.
        addButtonObservable = RxView.clicks(addButton);
    }

    @Override
    public Observable<Object> getAddButtonObservable() {
        return addButtonObservable;
    }

    @Override
    public void showContact(ViewState contact) {
        ConductorUtils.replaceScreenInView(contact, this);
    }

    /**
     * No child views are tracked by this view, so addChild, removeChild, renderOverlay and refresh
     * do nothing.
     */
    @Override
    public void addChild(MvpView childView) {

    }

    @Override
    public void removeChild(MvpView childView) {

    }

    @Override
    public void renderOverlay(ViewState overlay) {

    }

    private void setupToolbar() {
        Toolbar toolbar = ViewUtils.setupToolbar(this, true);
        toolbar.setTitle(R.string.emergency_contacts_title);
        toolbar.setVisibility(View.VISIBLE);
    }

    @Override
    public void refresh() {

    }

    @Override
    public void showErrorDialog(int messageRes) {
        Activity activity = ViewUtils.getActivity(getContext());
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(messageRes)
                .setCancelable(false)
                .setPositiveButton(R.string.ok_caps, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
        builder.create().show();
    }

    @Override
    public void showContactAddedDialog(io.reactivex.functions.Consumer<KokoDialog> onSendAnother,
                                       io.reactivex.functions.Consumer<KokoDialog> onDone,
                                       io.reactivex.functions.Consumer<KokoDialog> onDismiss,
                                       String name) {
        KokoDialog.Builder builder = new KokoDialog.Builder();
        // Inflated with a null parent, so the layout parameters of the XML root are not applied.
        View contentView = LayoutInflater.from(getContext()).inflate(R.layout.contact_added_dialog_view, null);
        builder.setContentView(contentView)
                .setTitle(String.format(getContext().getString(R.string.contact_added_title), name))
                .setBody(getContext().getString(R.string.contact_added_msg))
                .setPrimaryButton(getContext().getString(R.string.add_another))
                .setSecondaryButton(getContext().getString(R.string.done_for_now))
                .setClickable(false)
                .setCancelable(true)
                .setOnPrimaryClick(onSendAnother)
                .setOnSecondaryClick(onDone)
                .setOnCancelClick(onDismiss)
                .build(getViewContext())
                .showDialog();
    }

    @Override
    public void showAddContactOptions(io.reactivex.functions.Consumer<KokoDialog> onUseContactList,
                                      io.reactivex.functions.Consumer<KokoDialog> onAddManually) {
        KokoDialog.Builder builder = new KokoDialog.Builder();
        Context context = getContext();
        builder.setTitle(context.getString(R.string.how_do_you_want_to_add))
                .setPrimaryButton(context.getString(R.string.use_my_contact_list))
                .setSecondaryButton(context.getString(R.string.ill_add_manually))
                .setClickable(true)
                .setCancelable(true)
                .setOnPrimaryClick(onUseContactList)
                .setOnSecondaryClick(onAddManually)
                .build(getViewContext())
                .showDialog();
    }

    @Override
    public void showAddCircleMemberDialog(io.reactivex.functions.Consumer<KokoDialog> onSelectContact) {
        KokoDialog.Builder builder = new KokoDialog.Builder();
        Context context = getContext();
        builder.setTitle(context.getString(R.string.add_circle_member_title))
                .setBody(context.getString(R.string.add_circle_member_msg))
                .setPrimaryButton(context.getString(R.string.select_a_contact))
                .setClickable(true)
                .setCancelable(true)
                .setOnPrimaryClick(onSelectContact)
                .build(getViewContext())
                .showDialog();
    }

    @Override
    public View getView() {
        return this;
    }
}
