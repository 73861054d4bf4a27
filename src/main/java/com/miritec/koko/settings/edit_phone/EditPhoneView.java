/*
 * Shows the phone entry field with a toolbar holding back navigation and a save item, and passes
 * user actions to the presenter. Attaching to a window binds the field, attaches this view to the
 * presenter, which starts the interactor's member lookup, and sets up the toolbar; detaching
 * detaches it again. setPresenter must be called before attachment, since onAttachedToWindow uses
 * the presenter at once.
 */
package com.miritec.koko.settings.edit_phone;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.miritec.android.shared.utils.AndroidUtils;
import com.miritec.koko.R;
import com.miritec.koko.R2;
import com.miritec.koko.base_ui.ViewUtils;
import com.miritec.koko.base_ui.dialogs.KokoDialog;
import com.miritec.koko.utilities.country_picker.PhoneEntryFlagView;
import com.miritec.kokocore.conductor.ConductorUtils;
import com.miritec.kokocore.mvp.ViewState;
import com.miritec.kokocore.mvp.MvpView;

import io.reactivex.functions.Consumer;

public class EditPhoneView extends ConstraintLayout implements EditPhoneMvpView {

    public EditPhoneView(Context context) {
        super(context);
    }

    public EditPhoneView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EditPhoneView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Set by the screen before attachment; every listener here reads it without a null check.
     */
    private EditPhonePresenter presenter;

    @BindView(R2.id.edit_phone_number)
    PhoneEntryFlagView phoneNumber;

    /**
     * Unchanged input closes at once; changed input asks first, so edits are not dropped without
     * confirmation.
     */
    private View.OnClickListener navigationClickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            if (presenter.isPhoneNumberChanged()) {
                showDiscardChangesDialog();
            } else {
                closeScreen();
            }
        }
    };

    public void setPresenter(EditPhonePresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Binds phoneNumber before attachView so presenter callbacks that write to the field find
        // it set.
        ButterKnife.bind(this);
        presenter.attachView(this);
        AppCompatActivity appCompatActivity = (AppCompatActivity) ViewUtils.getActivity(getContext());

        // The field receives the hosting activity; the cast fails if the view sits in an activity
        // that is not an AppCompatActivity.
        phoneNumber.setActivity(appCompatActivity);

        setupToolbar();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Detaching triggers the interactor's onStop, which disposes pending loads and saves so
        // their results are not delivered to this view.
        presenter.detachView(this);
    }

    @Override
    public Context getViewContext() {
        // Returns the activity behind the view's context rather than the context itself; the
        // discard dialog is built with it.
        return ViewUtils.getActivity(getContext());
    }

    private void setupToolbar() {
        Toolbar toolbar = ViewUtils.setupToolbar(this, true);
        toolbar.setTitle(R.string.account_edit_phone_number);
        toolbar.inflateMenu(R.menu.save_menu);
        toolbar.setVisibility(View.VISIBLE);
        toolbar.setNavigationOnClickListener(navigationClickListener);
        EditPhoneView view = EditPhoneView.this;
        toolbar.getMenu().findItem(R.id.action_save)
                .setOnMenuItemClickListener(view::onSaveClicked);
    }

    /**
     * Returns false, so the menu click is reported as not consumed; the save outcome arrives later
     * through closeScreen, showToast or setErrorIconPhoneMessageVisibility.
     */
    private boolean onSaveClicked(MenuItem item) {
        presenter.onSaveClicked();
        return false;
    }

    @Override
    public void setPhoneNumber(int countryCode, String nationalNumber) {
        phoneNumber.setCountryCode(countryCode);
        phoneNumber.setNationalNumber(nationalNumber);
    }

    @Override
    public void setErrorIconPhoneMessageVisibility(int visibility) {
        //If the user has entered an invalid phone number an error icon will be displayed.
        phoneNumber.setErrorState(visibility);
    }

    @Override
    public void closeScreen() {
        // Pops the controller first and then hides the soft keyboard the screen opened on
        // creation.
        ConductorUtils.findRouter(this).popCurrentController();
        AndroidUtils.hideSoftInput(getContext(), getWindowToken());
    }

    @Override
    public void showToast(int messageId) {
        // messageId must be a string resource; it is resolved here before the short toast is
        // built.
        AndroidUtils.makeCustomToast(getContext(), getContext().getString(messageId), Toast.LENGTH_SHORT).show();
    }

    @Override
    public int getCountryCode() {
        return phoneNumber.getCountryCode();
    }

    @Override
    public String getNationalNumber() {
        return phoneNumber.getNationalNumber();
    }

    public void showDiscardChangesDialog() {

        ViewUtils.hideKeyboard(getContext(), getWindowToken());

        // Yes dismisses the dialog and closes the screen without saving; No only dismisses it,
        // leaving the edits in place.
        KokoDialog kokoDialog = new KokoDialog.Builder()
                .setTitle(getContext().getString(R.string.cancel_changes_title))
                .setBody(getContext().getString(R.string.cancel_changes_msg))
                .setPrimaryButton(getContext().getString(R.string.yes))
                .setSecondaryButton(getContext().getString(R.string.no))
                .setClickable(false)
                .setCancelable(false)
                .setOnPrimaryClick(new Consumer<KokoDialog>() {
                    @Override
                    public void accept(KokoDialog kokoDialog) throws Exception {
                        handlePrimaryClick(kokoDialog);
                    }

                    public void handlePrimaryClick(KokoDialog kokoDialog) throws Exception {
                        kokoDialog.dismissDialog();
                        closeScreen();
                    }
                })
                .setOnSecondaryClick(new Consumer<KokoDialog>() {
                    @Override
                    public void accept(KokoDialog kokoDialog) throws Exception {
                        handleSecondaryClick(kokoDialog);
                    }

                    public void handleSecondaryClick(KokoDialog kokoDialog) throws Exception {
                        kokoDialog.dismissDialog();
                    }
                })
                .build(getViewContext());

        kokoDialog.showDialog();
    }

    /**
     * The ViewState and child-view hooks of MvpView are left empty; this screen updates through
     * the EditPhoneMvpView methods instead.
     */
    @Override
    public void render(ViewState screen) {}

    @Override
    public void addChild(MvpView childView) {}

    @Override
    public void renderOverlay(ViewState screen) {}

    @Override
    public void removeChild(MvpView childView) {}

    @Override
    public void refresh() {}

    @Override
    public View getView() {
        return this;
    }
}
