/*
 * Renders the edit-email screen and forwards user actions. On window attach it binds the text
 * field, registers itself with the presenter and builds a toolbar with a save item and back
 * navigation. Save clicks are published into the presenter's menu-item subject for the interactor
 * to handle. Back navigation asks the presenter whether the text differs, then either asks to
 * confirm discarding or closes. Closing pops the current controller and hides the soft keyboard.
 */
package com.miritec.koko.settings.edit_email;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.miritec.android.shared.utils.AndroidUtils;
import com.miritec.koko.R;
import com.miritec.koko.base_ui.TextFieldFormView;
import com.miritec.koko.base_ui.ViewUtils;
import com.miritec.koko.base_ui.dialogs.KokoDialog;
import com.miritec.kokocore.conductor.ConductorUtils;
import com.miritec.kokocore.mvp.ViewState;
import com.miritec.kokocore.mvp.MvpView;

import io.reactivex.functions.Consumer;

public class EditEmailView extends ConstraintLayout implements EditEmailMvpView {

    /**
     * Bound by ButterKnife in onAttachedToWindow and null before then, so setEmail and
     * getEditEmailText must not run earlier.
     */
    @BindView(R.id.email_edit_text)
    TextFieldFormView emailEditText;

    /**
     * Set by EditEmailController before the view reaches a window; onAttachedToWindow and the
     * toolbar handlers dereference it.
     */
    private EditEmailPresenter presenter;

    public EditEmailView(Context context) {
        super(context);
    }

    public EditEmailView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EditEmailView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setPresenter(EditEmailPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Binding must precede attachView, because attaching starts the interactor, whose member
        // callback calls setEmail on emailEditText.
        ButterKnife.bind(this);
        presenter.attachView(this);
        setupToolbar();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Detaching stops the interactor, which disposes its load, click and save subscriptions.
        presenter.detachView(this);
    }

    @Override
    public Context getViewContext() {
        // Resolves the hosting activity from the context; showDiscardDialog builds its dialog with
        // it.
        return ViewUtils.getActivity(getContext());
    }

    /**
     * Left empty; this screen updates through the direct setter methods rather than view states.
     */
    @Override
    public void render(ViewState state) {

    }

    @Override
    public void renderOverlay(ViewState state) {

    }

    @Override
    public void addChild(MvpView child) {

    }

    @Override
    public void removeChild(MvpView child) {

    }

    @Override
    public void refresh() {

    }

    @Override
    public View getView() {
        return this;
    }

    private void setupToolbar() {
        Toolbar toolbar = ViewUtils.setupToolbar(this, true);
        toolbar.setTitle(R.string.account_edit_email);
        toolbar.inflateMenu(R.menu.save_menu);
        toolbar.setVisibility(View.VISIBLE);
        toolbar.setNavigationOnClickListener(navigationClickListener);
        // Only the save item gets a listener; its clicks go through onSaveMenuItemClicked.
        toolbar.getMenu()
                .findItem(R.id.action_save)
                .setOnMenuItemClickListener(this::onSaveMenuItemClicked);
    }

    /**
     * Returns false so the click is not marked as consumed. The actual handling happens later, in
     * the interactor's subscription on the observe scheduler.
     */
    private boolean onSaveMenuItemClicked(MenuItem item) {
        presenter.getMenuItemSubject().onNext(item);
        return false;
    }

    /**
     * Back navigation compares the current text with the loaded email, which requires the member
     * to have loaded.
     */
    private View.OnClickListener navigationClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if(presenter.isEmailChanged()){
                showDiscardDialog();
            } else {
                closeScreen();
            }
        }
    };

    @Override
    public void setEmail(String email){
        emailEditText.setText(email);
        // Puts the cursor at the end of the new text.
        emailEditText.setEditTextSelection(emailEditText.getEditTextLength());
        emailEditText.setEditTextHint(R.string.email_hint);
    }
    @Override
    public void setErrorIconEmailMessageVisibility(int errorIcon){
        emailEditText.setErrorState(errorIcon);
    }
    public int getEditEmailTextLength(){
        return emailEditText.getEditTextLength();
    }
    @Override
    public String getEditEmailText(){
        return emailEditText.getText();
    }

    @Override
    public void closeScreen(){
        // Pops the controller first, then hides the soft keyboard using this view's window token.
        ConductorUtils.findRouter(this).popCurrentController();
        AndroidUtils.hideSoftInput(getContext(),getWindowToken());
    }

    @Override
    public void showToast(int resId){
        // Resolves the string resource and shows it as a short custom toast.
        AndroidUtils.makeCustomToast(getContext(),getContext().getString(resId),Toast.LENGTH_SHORT).show();
    }

    public void showDiscardDialog(){
        // Hides the keyboard so it does not cover the confirmation dialog.
        ViewUtils.hideKeyboard(getContext(), getWindowToken());
        new KokoDialog.Builder()
                .setTitle(getContext().getString(R.string.cancel_changes_title))
                .setBody(getContext().getString(R.string.cancel_changes_msg))
                .setPrimaryButton(getContext().getString(R.string.yes))
                .setSecondaryButton(getContext().getString(R.string.no))
                .setClickable(false)
                .setCancelable(false)
                .setOnPrimaryClick(new Consumer<KokoDialog>() {
                    @Override
                    public void accept(KokoDialog kokoDialog) throws Exception {
                        // "Yes" discards the edit: it dismisses the dialog, then closes the screen
                        // without saving.
                        kokoDialog.dismissDialog();
                        closeScreen();
                    }
                })
                .setOnSecondaryClick(new Consumer<KokoDialog>() {
                    @Override
                    public void accept(KokoDialog kokoDialog) throws Exception {
                        // "No" only dismisses the dialog, so the typed text stays in place.
                        kokoDialog.dismissDialog();
                    }
                })
                .build(getViewContext())
                .showDialog();
    }
}
