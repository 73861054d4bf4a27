/*
 * Shows the first and last name fields, an add-photo control and the avatar, and forwards user
 * actions to the presenter. On window attach it attaches to the presenter and sets up listeners.
 * On detach it detaches, resets the soft input mode and disposes its subscriptions. setPresenter
 * must run before the view is attached, because onAttachedToWindow uses the presenter immediately.
 * Each edit of either name re-checks both lengths to decide whether next is enabled.
 */
package com.miritec.koko.logged_out.sign_up.name;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.miritec.koko.R;
import com.miritec.koko.base_ui.TextFieldFormView;
import com.miritec.koko.base_ui.ViewUtils;
import com.miritec.koko.base_ui.dialogs.KokoDialog;
import com.miritec.kokocore.base_ui.BaseFueView;
import com.miritec.kokocore.conductor.ConductorUtils;
import com.miritec.kokocore.mvp.MvpView;
import com.miritec.kokocore.mvp.ViewState;

import io.reactivex.Observable;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;

public class SignUpNameView extends BaseFueView implements SignUpNameMvpView {
    @BindView(R.id.first_name_edit_text)
    TextFieldFormView firstName;

    @BindView(R.id.last_name_edit_text)
    TextFieldFormView lastName;

    @BindView(R.id.add_photo)
    TextView addPhoto;

    /**
     * The stream of next-button clicks, replaced each time setupViews runs.
     */
    Observable<Object> eventStream;

    /**
     * Created in setupViews and disposed on detach. It stays null until the first attach, hence
     * the null check there.
     */
    CompositeDisposable subscriptions;

    SignUpNamePresenter presenter;

    public void setPresenter(SignUpNamePresenter presenter) {
        this.presenter = presenter;
    }

    public SignUpNameView(Context context) {
        super(context);
        inflateLayout(R.layout.sign_up_name_view);
    }

    public SignUpNameView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflateLayout(R.layout.sign_up_name_view);
    }

    public SignUpNameView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflateLayout(R.layout.sign_up_name_view);
    }

    /**
     * Runs from every constructor, so the bound fields exist before the view is attached. The
     * resize mode keeps the window resizing around the keyboard. The keyboard is shown 300 ms
     * after focus moves to the first name.
     */
    private void inflateLayout(int layoutId) {
        ViewUtils.getActivity(getContext()).getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        View view = LayoutInflater.from(getContext()).inflate(layoutId, this, false);
        setView(view);

        ButterKnife.bind(this, view);

        firstName.requestFocus();
        postDelayed(() -> showKeyboard(), 300);
    }

    private void showKeyboard() {
        ViewUtils.toggleKeyboard(getView());
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Attaching starts the interactor, which then begins receiving activity and permission
        // results.
        presenter.attachView(this);
        ViewUtils.showKeyboard(this);

        // setupViews runs on every attach, so the listeners and the click subscription are rebuilt
        // after a detach and re-attach. The old subscription was already disposed on detach.
        setupViews();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        presenter.detachView(this);

        // Undoes the resize mode set during inflation.
        ViewUtils.getActivity(getContext()).getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNSPECIFIED);
        if (subscriptions != null) {
            subscriptions.dispose();
        }
    }

    private void setupViews() {
        firstName.setEditTextHint(R.string.first_name_hint);
        lastName.setEditTextHint(R.string.last_name);
        firstName.disableSuggestions();
        lastName.disableSuggestions();
        setTitle(R.string.sign_up_name_view_title);

        // Each next click hides the keyboard after 200 ms and asks the presenter to finish the
        // step.
        eventStream = nextClicks();

        subscriptions = new CompositeDisposable();
        subscriptions.add(eventStream.subscribe(new Consumer<Object>() {
            @Override
            public void accept(Object o) throws Exception {
                postDelayed(() -> hideKeyboard(), 200);
                presenter.finishWithResult();
            }

            private void hideKeyboard() {
                ViewUtils.hideKeyboard(getContext(), getWindowToken());
            }
        }));

        // Both fields share this watcher, so editing either one re-evaluates both lengths.
        firstName.setExternalTextWatcher(textWatcher);
        lastName.setExternalTextWatcher(textWatcher);

        // The tap goes through the presenter's retry path to openImageChooser, which checks the
        // camera permission before showing the chooser.
        addPhoto.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                postDelayed(() -> hideKeyboard(), 200);
                presenter.onRetryImagePicker();
            }

            private void hideKeyboard() {
                ViewUtils.hideKeyboard(getContext(), getWindowToken());
            }
        });
    }

    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // For example, "Ann" and an empty last name give lengths 3 and 0, so next stays
            // disabled.
            setNextEnabled(presenter.validateNameLengths(firstName.getEditTextLength(), lastName.getEditTextLength()));
        }
    };

    /**
     * Returns the activity. Both permission dialogs are built with this context.
     */
    @Override
    public Context getViewContext() {
        return ViewUtils.getActivity(getContext());
    }

    @Override
    public String getEditFirstNameText() {
        return firstName.getText();
    }

    @Override
    public String getEditLastNameText() {
        return lastName.getText();
    }

    @Override
    public void addChild(MvpView mvpView) {

    }

    @Override
    public void removeChild(MvpView mvpView) {

    }

    @Override
    public void refresh() {

    }

    @Override
    public void render(ViewState viewState) {
        ConductorUtils.pushScreenToView(viewState, this);
    }

    @Override
    public void renderOverlay(ViewState viewState) {

    }

    /**
     * The presenter's getActivity resolves the activity from this view's own context.
     */
    @Override
    public View getView() {
        return this;
    }

    @Override
    public void setProfileImage(RoundedBitmapDrawable avatar) {
        setAvatar(avatar);
    }

    /**
     * The primary button opens the app's settings page through the presenter and then dismisses.
     * The secondary button only dismisses.
     */
    @Override
    public void showPermissionDeniedDialog() {
        ViewUtils.hideKeyboard(getContext(), getWindowToken());

        KokoDialog.Builder builder = new KokoDialog.Builder();
        final Context context = getContext();
        builder.setTitle(context.getString(R.string.permission_denied_title))
                .setBody(context.getString(R.string.permission_denied_message))
                .setPrimaryButton(context.getString(R.string.open_settings))
                .setSecondaryButton(context.getString(R.string.btn_cancel))
                .setClickable(false)
                .setCancelable(false)
                .setOnPrimaryClick(new Consumer<KokoDialog>() {
                    @Override
                    public void accept(KokoDialog kokoDialog) throws Exception {
                        presenter.openAppSettings();
                        kokoDialog.dismissDialog();
                    }
                })
                .setOnSecondaryClick(new Consumer<KokoDialog>() {
                    @Override
                    public void accept(KokoDialog kokoDialog) throws Exception {
                        kokoDialog.dismissDialog();
                    }
                }).build(getViewContext()).showDialog();
    }

    /**
     * The primary button reopens the chooser through the presenter, which requests the camera
     * permission again first. The secondary button only dismisses.
     */
    @Override
    public void showPermissionDeniedLastChanceDialog() {
        ViewUtils.hideKeyboard(getContext(), getWindowToken());

        KokoDialog.Builder builder = new KokoDialog.Builder();
        final Context context = getContext();
        builder.setTitle(context.getString(R.string.permission_denied_title))
                .setBody(context.getString(R.string.permission_denied_message_last_chance))
                .setPrimaryButton(context.getString(R.string.re_try))
                .setSecondaryButton(context.getString(R.string.btn_cancel))
                .setClickable(false)
                .setCancelable(false)
                .setOnPrimaryClick(new Consumer<KokoDialog>() {
                    @Override
                    public void accept(KokoDialog kokoDialog) throws Exception {
                        presenter.openImageChooser();
                        kokoDialog.dismissDialog();
                    }
                })
                .setOnSecondaryClick(new Consumer<KokoDialog>() {
                    @Override
                    public void accept(KokoDialog kokoDialog) throws Exception {
                        kokoDialog.dismissDialog();
                    }
                }).build(getViewContext()).showDialog();
    }
}
