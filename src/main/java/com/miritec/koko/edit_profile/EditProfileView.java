/*
 * Edit-profile layout that forwards user actions to its presenter and exposes the setters and
 * getters the presenter drives. On attach it binds child views with ButterKnife, registers with
 * the presenter and builds the toolbar; on detach it unregisters and disposes any pending avatar
 * load. Save taps go into the presenter's menu-item subject, back navigation asks the presenter
 * whether there are changes, and photo taps go to onPhotoClick. Avatar bitmaps are rendered on an
 * io thread and posted back to the image view on the main thread.
 */
package com.miritec.koko.edit_profile;

import com.miritec.koko.R;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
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
import com.miritec.kokocore.utils.AvatarBitmapBuilder;
import com.miritec.kokocore.utils.AvatarColors;
import com.miritec.kokocore.utils.BitmapRenderer;

public class EditProfileView extends ConstraintLayout implements com.miritec.koko.edit_profile.EditProfileView2 {
    private static final String TAG = EditProfileView.class.getSimpleName();

    @BindView(R.id.first_name_edit_text)
    protected TextFieldFormView firstNameEditText;
    @BindView(R.id.last_name_edit_text)
    protected TextFieldFormView lastNameEditText;
    @BindView(R.id.profile_image_view)
    protected ImageView profileImageView;

    /**
     * Must be set through setPresenter before the view is attached, since the attach and detach
     * callbacks call it unguarded.
     */
    private EditProfilePresenter presenter;
    /**
     * Holds the most recent avatar load so it can be cancelled on detach.
     */
    private io.reactivex.disposables.Disposable avatarDisposable;

    public void setPresenter(EditProfilePresenter presenter) {
        this.presenter = presenter;
    }

    public EditProfileView(Context context) {
        super(context);
    }

    public EditProfileView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EditProfileView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Binding must come before attachView, because the presenter may call setters such as
        // setFirstName that use the bound fields.
        ButterKnife.bind(this);
        presenter.attachView(this);
        setupToolbar();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        presenter.detachView(this);
        // Cancels an avatar render that is still running, so its callback cannot set a bitmap on a
        // detached view.
        if (avatarDisposable!= null && !avatarDisposable.isDisposed()) {
            avatarDisposable.dispose();
        }
    }

    @Override
    public Context getViewContext() {
        return ViewUtils.getActivity(getContext());
    }

    private void setupToolbar() {
        Toolbar toolbar = ViewUtils.setupToolbar(this, true);
        toolbar.setTitle(R.string.edit_profile);
        toolbar.inflateMenu(R.menu.save_menu);
        toolbar.setVisibility(VISIBLE);
        toolbar.setNavigationOnClickListener(navigationClickListener);
        // Only the save item gets a listener; any other item in save_menu gets none.
        toolbar.getMenu().findItem(R.id.action_save).setOnMenuItemClickListener(this::onSaveMenuItemClicked);
    }

    /**
     * Returning false leaves the click unconsumed, so the menu continues its normal dispatch after
     * the subject has been notified.
     */
    private boolean onSaveMenuItemClicked(MenuItem menuItem) {
        presenter.getMenuItemSubject().onNext(menuItem);
        return false;
    }

    @OnClick
    @SuppressWarnings({"unused", "WeakerAccess"})
    protected void onEditProfileImageClick() {
        presenter.onPhotoClick();
    }

    /**
     * Takes an already rounded drawable and shows it as is, replacing any bitmap set by the avatar
     * load.
     */
    public void setProfileImage(androidx.core.graphics.drawable.RoundedBitmapDrawable roundProfileDrawable) {
        profileImageView.setImageDrawable(roundProfileDrawable);
    }

    @Override
    public void showMemberDetails(String firstName, String lastName, int colorRes) {
        AvatarBitmapBuilder builder = new AvatarBitmapBuilder(new BitmapRenderer());
        // A null last name becomes "" while the first name is passed as given. Rendering runs on
        // the io scheduler and the result arrives on the main thread, which setImageBitmap needs;
        // on error the message is only logged and the image stays unchanged.
        avatarDisposable = builder.loadAvatar(getContext(),
                new AvatarBitmapBuilder.AvatarBitmapInfo(firstName, lastName == null ? "" : lastName,
                        AvatarColors.getColor(colorRes), AvatarBitmapBuilder.AvatarBitmapInfo.AvatarStatus.ACTIVE))
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(this::setProfileBitmap, EditProfileView::logError);
    }

    private void setProfileBitmap(Bitmap bitmap) throws Exception {
        profileImageView.setImageBitmap(bitmap);
    }

    private static void logError(Throwable e) throws Exception {
        // String.valueOf turns a null message into the text "null", so Log.e always receives a
        // non-null string.
        Log.e(TAG, String.valueOf(e.getMessage()));
    }
     @Override
    public void setFirstName(String firstName) {
        firstNameEditText.setText(firstName);
        // Moves the cursor to the end of the new text so typing appends to it.
        firstNameEditText.setEditTextSelection(firstNameEditText.getEditTextLength());
        firstNameEditText.setEditTextHint(R.string.first_name_hint);
    }

    @Override
    public void setLastName(String lastName) {
        lastNameEditText.setText(lastName);
        lastNameEditText.setEditTextSelection(lastNameEditText.getEditTextLength());
        lastNameEditText.setEditTextHint(R.string.last_name);
    }

    public void showDiscardChangesDialog() {
        // The keyboard is hidden first so it does not cover the dialog; the dialog cannot be
        // cancelled, so only Yes or No closes it.
        ViewUtils.hideKeyboard(getContext(), getWindowToken());
        KokoDialog.Builder builder = new KokoDialog.Builder();
        Context context = getContext();

        builder.setTitle(context.getString(R.string.cancel_changes_title))
                .setBody(context.getString(R.string.cancel_changes_msg))
                .setPrimaryButton(context.getString(R.string.yes))
                .setSecondaryButton(context.getString(R.string.no))
                .setCancelable(false)
                .setClickable(false)
                .setOnPrimaryClick(dialog -> {
                    // Dismisses before popping the controller that owns this view.
                    dialog.dismissDialog();
                    finishProfileEdit();
                })
                .setOnSecondaryClick(KokoDialog::dismissDialog)
                .build(getViewContext())
                .showDialog();
    }


    @SuppressLint("CheckResult")
    @Override
    public void showSettingsPrompt() {
        // Primary button asks the presenter to open app settings, then dismisses; Cancel only
        // dismisses.
        ViewUtils.hideKeyboard(getContext(), getWindowToken());
        KokoDialog.Builder builder = new KokoDialog.Builder();
        Context context = getContext();
        builder.setTitle(context.getString(R.string.permission_denied_title))
                .setBody(context.getString(R.string.permission_denied_message))
                .setPrimaryButton(context.getString(R.string.open_settings))
                .setSecondaryButton(context.getString(R.string.btn_cancel))
                .setCancelable(false)
                .setClickable(false)
                .setOnPrimaryClick(dialog -> {
                    presenter.openAppSettings();
                    dialog.dismissDialog();
                }).setOnSecondaryClick(KokoDialog::dismissDialog)
                .build(getViewContext())
                .showDialog();
    }


    @SuppressLint("CheckResult")
    @Override
    public void showCameraRationale() {
        // Retry runs the same onPhotoClick path that a tap on the photo runs.
        ViewUtils.hideKeyboard(getContext(), getWindowToken());
        KokoDialog.Builder builder = new KokoDialog.Builder();
        Context context = getContext();
        builder.setTitle(context.getString(R.string.permission_denied_title))
                .setBody(context.getString(R.string.permission_denied_message_last_chance))
                .setPrimaryButton(context.getString(R.string.re_try))
                .setSecondaryButton(context.getString(R.string.btn_cancel))
                .setCancelable(false)
                .setClickable(false)
                .setOnPrimaryClick(dialog -> {
                    presenter.onPhotoClick();
                    dialog.dismissDialog();
                })
                .setOnSecondaryClick(KokoDialog::dismissDialog)
                .build(getViewContext())
                .showDialog();
    }

    @Override
    public void finishProfileEdit() {
        // Pops the current controller from the router found for this view, then hides the soft
        // keyboard using this view's window token.
        ConductorUtils.findRouter(this).popCurrentController();
        AndroidUtils.hideSoftInput(getContext(), getWindowToken());
    }

    @Override
    public void showErrorMessage(int message) {
        // message is a string resource id that is resolved here before the toast is built.
        Toast toast = AndroidUtils.makeCustomToast(getContext(), getContext().getString(message),
                Toast.LENGTH_SHORT);
        toast.show();
    }

    @Override
    public void setErrorIconFirstNameMessageVisibility(int visibility) {
        // The visibility value is passed straight through to the field's error state.
        firstNameEditText.setErrorState(visibility);
    }

    @Override
    public void setErrorIconLastNameMessageVisibility(int visibility) {
        lastNameEditText.setErrorState(visibility);
    }

    @Override
    public int getEditFirstNameTextLength() {
        return firstNameEditText.getEditTextLength();
    }

    @Override
    public String getEditFirstNameText() {
        return firstNameEditText.getText();
    }

    @Override
    public int getEditLastNameTextLength() {
        return lastNameEditText.getEditTextLength();
    }

    @Override
    public String getEditLastNameText() {
        return lastNameEditText.getText();
    }

    /**
     * Back and up navigation: with unsaved changes the user must confirm discarding them;
     * otherwise the screen closes at once. As a field initializer it exists before setupToolbar
     * registers it.
     */
    private OnClickListener navigationClickListener = new OnClickListener(){

        @Override
        public void onClick(View v) {
            if (presenter.hasChanges()) {
                showDiscardChangesDialog();
            } else {
                finishProfileEdit();
            }
        }
    };

    /**
     * The child, render and refresh hooks are empty; this view holds no child views and gets its
     * state only through the setters above.
     */
    @Override
    public void addChild(MvpView mvpView) {

    }

    @Override
    public void removeChild(MvpView mvpView) {

    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void render(ViewState viewState) {

    }

    @Override
    public void renderOverlay(ViewState viewState) {

    }

    @Override
    public void refresh() {

    }
}
