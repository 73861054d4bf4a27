/*
 * Custom layout for the change-password screen, implementing ChangePasswordView2 for its
 * presenter. On attach it binds the three password fields, attaches itself to the presenter, sets
 * up the toolbar once and masks the fields; on detach it detaches from the presenter again. The
 * save menu item pushes into the presenter's menu-item subject, which the interactor listens to.
 * The back arrow either asks whether to discard entered text or leaves the screen. The presenter
 * reads input and shows errors only through the field getters and setters.
 */
package com.miritec.koko.settings.change_password;

import com.miritec.koko.R;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.miritec.android.shared.utils.AndroidUtils;
import com.miritec.koko.R2;
import com.miritec.koko.base_ui.TextFieldFormView;
import com.miritec.koko.base_ui.ViewUtils;
import com.miritec.koko.base_ui.dialogs.KokoDialog;
import com.miritec.kokocore.conductor.ConductorUtils;
import com.miritec.kokocore.mvp.MvpView;
import com.miritec.kokocore.mvp.ViewState;

import io.reactivex.functions.Consumer;

public class ChangePasswordView extends ConstraintLayout implements ChangePasswordView2 {
    @BindView(R.id.password_current_edit_text)
    TextFieldFormView passwordCurrentEditText;
    @BindView(R.id.password_new_edit_text)
    TextFieldFormView passwordNewEditText;
    @BindView(R.id.password_new_retype_edit_text)
    TextFieldFormView passwordNewRetypeEditText;

    /**
     * Must be set through setPresenter before the view is attached, because onAttachedToWindow
     * calls it straight away.
     */
    private ChangePasswordPresenter2 presenter;
    /**
     * Stops setupToolbar from inflating the save menu and adding its listeners again when the view
     * is re-attached.
     */
    private boolean toolbarInitialized = false;

    public ChangePasswordView(Context context) {
        super(context);
    }

    public ChangePasswordView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ChangePasswordView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setPresenter(ChangePasswordPresenter2 presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Binding comes first, so the field references are filled before the presenter or setHints
        // use them.
        ButterKnife.bind(this);
        presenter.attachView(this);
        setupToolbar();
        setHints();
    }

    /**
     * Runs on every attach and sets each hint; hidePassword masks each field's entry.
     */
    private void setHints() {
        passwordCurrentEditText.setEditTextHint(R.string.current_password);
        passwordCurrentEditText.hidePassword();
        passwordNewEditText.setEditTextHint(R.string.new_password);
        passwordNewEditText.hidePassword();
        passwordNewRetypeEditText.setEditTextHint(R.string.retype_password_hint);
        passwordNewRetypeEditText.hidePassword();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        presenter.detachView(this);
    }

    @Override
    public Context getViewContext() {
        // Resolves the hosting activity from the view's context; the cancel dialog is built with
        // it.
        return ViewUtils.getActivity(getContext());
    }

    @Override
    public void render(ViewState viewState) {
        // Passes the view state to ConductorUtils, which pushes its screen from this view.
        ConductorUtils.pushScreenToView(viewState, this);
    }

    @Override
    public void addChild(MvpView childView) {

    }

    @Override
    public void removeChild(MvpView childView) {

    }

    @Override
    public void refresh() {

    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void renderOverlay(ViewState viewState) {

    }

    /**
     * ChangePasswordView_ViewBinding binds this to the forgot-password view; it forwards to the
     * presenter's onSubmitClicked.
     */
    @OnClick
    void onForgotPasswordClick() {
        presenter.onSubmitClicked();
    }

    private void setupToolbar() {
        if (!toolbarInitialized) {
            // Sets up the toolbar with its navigation arrow, then adds the title and the save
            // menu.
            Toolbar toolbar = ViewUtils.setupToolbar(this, true);
            toolbar.setTitle(R.string.change_password);
            toolbar.inflateMenu(R.menu.save_menu);

            toolbar.setVisibility(View.VISIBLE);
            toolbar.setNavigationOnClickListener(backClickListener);

            MenuItem saveMenuItem = toolbar.getMenu().
                    findItem(R.id.action_save);
            saveMenuItem.setOnMenuItemClickListener(this::onSaveMenuItemClicked);

            toolbarInitialized = true;
        }
    }

    /**
     * Returning false leaves the click unconsumed, so Android's normal menu handling still runs
     * after the item has been pushed to the subject.
     */
    private boolean onSaveMenuItemClicked(MenuItem menuItem) {
        presenter.getMenuItemSubject().onNext(menuItem);
        return false;
    }

    /**
     * Hides the keyboard and then shows a yes/no dialog. Yes dismisses the dialog and leaves the
     * screen through showLoading; no only dismisses it.
     */
    public void showCancelChangesDialog() {
        ViewUtils.hideKeyboard(getContext(), getWindowToken());
        KokoDialog dialog = new KokoDialog.Builder()
                .setTitle(getContext().getString(R.string.cancel_changes_title))
                .setBody(getContext().getString(R.string.cancel_changes_msg))
                .setPrimaryButton(getContext().getString(R.string.yes))
                .setSecondaryButton(getContext().getString(R.string.no))
                .setClickable(false)
                .setCancelable(false)
                .setOnPrimaryClick(new Consumer() {
                    @Override
                    public void accept(Object o) throws Exception {
                        onCancelConfirmed((KokoDialog) o);
                    }

                    private void onCancelConfirmed(KokoDialog dialog) throws Exception {
                        dialog.dismissDialog();
                        showLoading();
                    }

                })
                .setOnSecondaryClick(new Consumer() {
                    @Override
                    public void accept(Object o) throws Exception {
                        onCancelDismissed((KokoDialog) o);
                    }

                    private void onCancelDismissed(KokoDialog dialog) throws Exception {
                        dialog.dismissDialog();
                    }

                })
                .build(getViewContext());

        dialog.showDialog();

    }

    @Override
    public void setErrorIconCurrentPasswordMessageVisibility(int visibility) {
        passwordCurrentEditText.setErrorState(visibility);
    }

    @Override
    public int getCurrentPasswordTextLength() {
        return passwordCurrentEditText.getEditTextLength();
    }

    @Override
    public String getCurrentPasswordText() {
        return passwordCurrentEditText.getText();
    }

    @Override
    public void setErrorIconNewPasswordMessageVisibility(int visibility) {
        passwordNewEditText.setErrorState(visibility);
    }

    @Override
    public int getNewPasswordTextLength() {
        return passwordNewEditText.getEditTextLength();
    }

    @Override
    public String getNewPasswordText() {
        return passwordNewEditText.getText();
    }

    @Override
    public void setErrorIconNewPasswordRetypeMessageVisibility(int visibility) {
        passwordNewRetypeEditText.setErrorState(visibility);
    }

    @Override
    public int getNewPasswordRetypeTextLength() {
        return passwordNewRetypeEditText.getEditTextLength();
    }

    @Override
    public String getNewPasswordRetypeText() {
        return passwordNewRetypeEditText.getText();
    }


    /**
     * Pops the current controller off the Conductor router and hides the soft keyboard; this is
     * how the screen is left, both from the back arrow and from the dialog.
     */
    @Override
    public void showLoading() {
        ConductorUtils.findRouter(this).popCurrentController();
        AndroidUtils.hideSoftInput(getContext(), getWindowToken());
    }

    @Override
    public void setLoadingVisibility(int messageResId) {
        // Shows the given string resource as a short toast.
        Toast.makeText(getContext(), messageResId, Toast.LENGTH_SHORT).show();
    }

    /**
     * Back-arrow handler. When the presenter reports canSubmit, the user must first confirm
     * discarding the entries; otherwise the screen is left at once.
     */
    private OnClickListener backClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (presenter.canSubmit()) {
                showCancelChangesDialog();
            } else {
                showLoading();
            }
        }
    };
}
