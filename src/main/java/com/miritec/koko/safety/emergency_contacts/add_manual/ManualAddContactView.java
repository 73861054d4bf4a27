/*
 * Shows a form with first name, last name and a phone entry with a country flag. On attaching to
 * the window it binds its child views, attaches itself to the presenter, and sets up the fields,
 * the toolbar and the status-bar margin. Tapping the toolbar's next item pushes the MenuItem into
 * the presenter's subject, which the interactor listens to. The view reads the form into an
 * EmergencyContactInfo on request and shows errors as alert dialogs. It dismisses by hiding the
 * keyboard and popping the current controller. Detaching from the window detaches it from the
 * presenter.
 */
package com.miritec.koko.safety.emergency_contacts.add_manual;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.miritec.koko.R;
import com.miritec.koko.base_ui.TextFieldFormView;
import com.miritec.koko.base_ui.ViewUtils;
import com.miritec.koko.base_ui.dialogs.KokoDialog;
import com.miritec.koko.utilities.country_picker.PhoneEntryFlagView;
import com.miritec.kokocore.conductor.ConductorUtils;
import com.miritec.kokocore.mvp.MvpView;
import com.miritec.kokocore.mvp.ViewState;

import io.reactivex.functions.Consumer;

public class ManualAddContactView extends FrameLayout implements ManualAddContactMvpView {
    @BindView(R.id.edit_first_name)
    TextFieldFormView firstName;
    @BindView(R.id.edit_last_name)
    TextFieldFormView lastName;
    @BindView(R.id.edit_phone_number)
    PhoneEntryFlagView phoneNumber;
    /**
     * Must be set before the view reaches the window, because onAttachedToWindow calls attachView
     * on it without a null check.
     */
    private ManualAddContactViewPresenter presenter;

    public void setPresenter(ManualAddContactViewPresenter presenter) {
        this.presenter = presenter;
    }

    public ManualAddContactView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Binding must come before setupViews and setupToolbar, since both use the bound fields,
        // which are null until now.
        ButterKnife.bind(this);
        this.presenter.attachView(this);
        setupViews();
        setupToolbar();
        ViewUtils.addStatusBarMargin(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Detaching lets the presenter stop its work for this view; a reattach calls attachView
        // again.
        this.presenter.detachView(this);
    }

    @Override
    public Context getViewContext() {
        // Returns the activity found from this view's context; the circle-member dialog is built
        // with it.
        return ViewUtils.getActivity(getContext());
    }

    @Override
    public ManualAddContactPresenter.EmergencyContactInfo getEmergencyContactInfo() {
        // The national number, country code and validity all come from the phone entry view. The
        // country code is kept separate from the national number and is joined to it later by the
        // interactor.
        return new ManualAddContactPresenter.EmergencyContactInfo(this.firstName.getText().toString(), this.lastName.getText().toString(), this.phoneNumber.getNationalNumber(), this.phoneNumber.getCountryCode(), this.phoneNumber.isValid());
    }

    @Override
    public void showError(int resourceId) {
        // Not cancelable, so back or an outside touch does not close it. The empty OK handler
        // relies on the dialog's default dismissal when a button is pressed.
        Activity activity = ViewUtils.getActivity(getContext());
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(resourceId).setCancelable(false).setPositiveButton(R.string.ok_caps, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
            }
        });
        builder.create().show();
    }

    /**
     * These MvpView callbacks are empty here; the screen changes only through the presenter's
     * calls.
     */
    @Override
    public void render(ViewState state) {
    }

    @Override
    public void renderOverlay(ViewState state) {
    }

    @Override
    public void refresh() {
    }

    private void setupViews() {
        AppCompatActivity activity = (AppCompatActivity) ViewUtils.getActivity(getContext());
        this.firstName.setEditTextInputType(8192);
        this.firstName.setEditTextHint(R.string.first_name_hint);
        // Focuses the first-name field and toggles the keyboard so typing can start at once.
        this.firstName.requestFocus();
        ViewUtils.toggleKeyboard(this.firstName);
        this.lastName.setEditTextInputType(8192);
        this.lastName.setEditTextHint(R.string.last_name);
        // The hosting activity is cast to AppCompatActivity, so a plain Activity host throws
        // ClassCastException.
        this.phoneNumber.setActivity(activity);
    }

    private void setupToolbar() {
        Toolbar toolbar = ViewUtils.setupToolbar(this, true);
        toolbar.setTitle(R.string.emergency_contact_add);
        toolbar.inflateMenu(R.menu.next_menu);
        toolbar.setVisibility(View.VISIBLE);
        // Returning false leaves the click unconsumed, so the toolbar's normal menu handling still
        // runs after the item is emitted.
        toolbar.getMenu().findItem(R.id.action_next).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                // The emitted item reaches the interactor's onStart subscription, which submits
                // when the id is action_next.
                ManualAddContactView.this.presenter.getMenuItemObservable().onNext(menuItem);
                return false;
            }
        });
    }

    @Override
    public void dismiss() {
        // The keyboard is hidden before the pop, while this view still has a valid window token.
        ViewUtils.hideKeyboard(getContext(), getWindowToken());
        ConductorUtils.findRouter(this).popCurrentController();
    }

    @Override
    public void showContactDialog(Consumer<KokoDialog> clickListener) {
        KokoDialog.Builder builder = new KokoDialog.Builder();
        Context context = getContext();
        // The dialog is cancelable. Its primary button runs the given listener, which in this
        // screen only closes the dialog.
        builder.setTitle(context.getString(R.string.add_circle_member_title)).setBody(context.getString(R.string.add_circle_member_msg)).setPrimaryButton(context.getString(R.string.select_a_contact)).setClickable(true).setCancelable(true).setOnPrimaryClick(clickListener).build(getViewContext()).showDialog();
    }

    /**
     * Child views are not tracked; addChild and removeChild do nothing.
     */
    @Override
    public void addChild(MvpView child) {
    }

    @Override
    public void removeChild(MvpView child) {
    }

    @Override
    public View getView() {
        return this;
    }
}
