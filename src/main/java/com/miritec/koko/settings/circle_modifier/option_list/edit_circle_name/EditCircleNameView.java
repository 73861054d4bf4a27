/*
 * Screen view for editing a circle name: it shows the loaded name in a text field, reports the
 * text to the presenter, and closes itself. Toolbar save taps are not handled here but pushed into
 * the presenter's menu-item subject for the interactor. Back navigation compares the field with
 * the name last shown by setEditCircleNameText and asks for confirmation before discarding an
 * edit. Binding and presenter attachment happen when the view enters the window, and detachment
 * happens when it leaves.
 */
package com.miritec.koko.settings.circle_modifier.option_list.edit_circle_name;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.miritec.android.shared.utils.AndroidUtils;
import com.miritec.koko.R;
import com.miritec.koko.base_ui.TextFieldFormView;
import com.miritec.koko.base_ui.ViewUtils;
import com.miritec.koko.base_ui.dialogs.KokoDialog;
import com.miritec.kokocore.conductor.ConductorUtils;
import com.miritec.kokocore.mvp.MvpView;
import com.miritec.kokocore.mvp.ViewState;

import io.reactivex.functions.Consumer;

public class EditCircleNameView extends FrameLayout implements EditCircleNameViewContract {

    private EditCircleNamePresenter presenter;
    /**
     * Set only by setEditCircleNameText and null until the circle has loaded; before then no
     * non-null text equals it, so a back tap opens the discard dialog.
     */
    private String originalName;
    @BindView(R.id.edit_circle_name) TextFieldFormView editCircleName;

    public EditCircleNameView(Context context) {
        super(context);
    }

    public EditCircleNameView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPresenter(EditCircleNamePresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Fields are bound before the presenter gets the view, since later presenter calls such as
        // showCircleName write to editCircleName.
        ButterKnife.bind(this);
        presenter.attachView(this);
        setupToolbar();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        presenter.detachView(this);
    }

    @Override
    public Context getViewContext() {
        // Resolves the hosting activity from the context; showDiscardDialog builds its dialog with
        // it.
        return ViewUtils.getActivity(getContext());
    }

    private void setupToolbar() {
        Toolbar toolbar = ViewUtils.setupToolbar(this, true);
        toolbar.setTitle(R.string.edit_circle_name);
        toolbar.inflateMenu(R.menu.save_menu);
        toolbar.setVisibility(VISIBLE);
        toolbar.setNavigationOnClickListener(clickListener);
        toolbar.getMenu().findItem(R.id.action_save).
                setOnMenuItemClickListener(item -> onMenuItemClicked(item));
    }

    private boolean onMenuItemClicked(MenuItem item) {
        // Returning false leaves the click unconsumed, so other menu handlers may still receive
        // it; the save decision itself is made by the interactor.
        presenter.getMenuItemSubject().onNext(item);
        return false;
    }

    @Override
    public void setEditCircleNameText(String text) {
        originalName = text;
        editCircleName.setText(text);
        // Moves the cursor to the end of the loaded name, for example after Home to position 4.
        editCircleName.setEditTextSelection(editCircleName.getEditTextLength());
        editCircleName.setEditTextHint(R.string.circle_name_setting);
    }

    @Override
    public void render(ViewState vs) {

    }

    @Override
    public void addChild(MvpView childView) {
    }

    @Override
    public void renderOverlay(ViewState overlayViewState) {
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

    // Navigating back asks for confirmation only when the name was edited
    private OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // Example: with Home loaded, unchanged text closes at once, while text Homes opens the
            // discard dialog.
            if (!editCircleName.getText().equals(originalName)) {
                showDiscardDialog();
            } else {
                dismiss();
            }
        }
    };

    private void showDiscardDialog() {
        // The keyboard is hidden first so it does not sit over the dialog.
        ViewUtils.hideKeyboard(getContext(), getWindowToken());
        // Yes closes the dialog and then the screen; No only closes the dialog and keeps the edit.
        new KokoDialog.Builder()
                .setTitle(getContext().getString(R.string.cancel_changes_title))
                .setBody(getContext().getString(R.string.cancel_changes_msg))
                .setPrimaryButton(getContext().getString(R.string.yes))
                .setSecondaryButton(getContext().getString(R.string.no))
                .setClickable(false)
                .setCancelable(false)
                .setOnPrimaryClick(new Consumer<KokoDialog>() {
                    @Override
                    public void accept(KokoDialog dialog) throws Exception {
                        dialog.dismissDialog();
                        dismiss();
                    }
                }).setOnSecondaryClick(new Consumer<KokoDialog>() {
                    @Override
                    public void accept(KokoDialog dialog) throws Exception {
                        dialog.dismissDialog();
                    }
                })
                .build(getViewContext())
                .showDialog();
    }

    @Override
    public void dismiss() {
        ConductorUtils.findRouter(this).popCurrentController();
        AndroidUtils.hideSoftInput(getContext(), getWindowToken());
    }

    @Override
    public void showErrorToast(int errorStringResId) {
        AndroidUtils.makeCustomToast(getContext(),
                getContext().getString(errorStringResId), Toast.LENGTH_SHORT).show();
    }

    @Override
    public int getEditCircleTextLength() {
        return editCircleName.getEditTextLength();
    }

    @Override
    public void setErrorIconMessageVisibility(int errorStringResId) {
        // Shows the field's error state with the given message resource; the interactor uses it
        // for the empty-name case.
        editCircleName.setErrorState(errorStringResId);
    }

    @Override
    public String getEditCircleText() {
        return editCircleName.getText();
    }
}
