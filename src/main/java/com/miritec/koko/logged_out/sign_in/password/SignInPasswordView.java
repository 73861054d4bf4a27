/*
 * Draws the password step and turns user input into presenter calls. Construction inflates the
 * inner layout, binds the password field, the not-you link and the forgot-password text, focuses
 * the field and sets the window to resize for the keyboard. Each attach registers the view with
 * the presenter, shows the keyboard and subscribes the listeners. Each detach unregisters the
 * view, resets the soft-input mode and disposes the subscriptions. setPresenter must be called
 * before attaching.
 */
package com.miritec.koko.logged_out.sign_in.password;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.miritec.koko.R2;
import com.miritec.koko.base_ui.TextFieldFormView;
import com.miritec.koko.base_ui.ViewUtils;
import com.miritec.kokocore.base_ui.BaseFueView;
import com.miritec.kokocore.conductor.ConductorUtils;
import com.miritec.kokocore.mvp.MvpView;
import com.miritec.kokocore.mvp.ViewState;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;
import io.reactivex.Observable;

public class SignInPasswordView extends BaseFueView implements SignInPasswordContract {

    /**
     * Set by the controller right after inflation; onAttachedToWindow dereferences it.
     */
    SignInPasswordPresenter presenter;

    @BindView(R2.id.custom_edit_text) TextFieldFormView password;
    @BindView(R2.id.not_you_text) TextView notYouLink;
    @BindView(R2.id.sign_in_text) TextView forgotPassword;

    Observable<Object> submitClicks;
    /**
     * Recreated on every attach in setupListeners and disposed on detach, so click subscriptions
     * live only while the view is attached.
     */
    CompositeDisposable disposables;

    public void setPresenter(SignInPasswordPresenter presenter) {
        this.presenter = presenter;
    }

    public SignInPasswordView(Context context) {
        super(context);
        inflateLayout(R2.layout.logged_out_text_view);
    }

    public SignInPasswordView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflateLayout(R2.layout.logged_out_text_view);
    }

    public SignInPasswordView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflateLayout(R2.layout.logged_out_text_view);
    }

    private void inflateLayout(int layoutId) {
        // Resize mode keeps the layout above the soft keyboard, and onDetachedFromWindow resets it
        // to unspecified.
        ViewUtils.getActivity(getContext()).getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        View view = LayoutInflater.from(getContext()).inflate(layoutId, this, false);
        setView(view);
        // Binding must happen before the password field is used below, and the lookups search the
        // inflated child view.
        ButterKnife.bind(this, view);

        // password field
        password.requestFocus();
        // The keyboard toggle runs 300 ms later on the UI thread, after focus has been requested.
        postDelayed(this::hideKeyboard, 300);
    }

    private void hideKeyboard() {
        ViewUtils.toggleKeyboard(getView());
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Attaching makes the presenter start the interactor, which calls back into updateTitle.
        presenter.attachView(SignInPasswordView.this);

        // show the keyboard
        ViewUtils.showKeyboard(this);

        setupListeners();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        presenter.detachView(SignInPasswordView.this);

        ViewUtils.getActivity(getContext()).getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNSPECIFIED);

        // The null check covers a detach before setupListeners has ever run.
        if (disposables != null) {
            disposables.dispose();
        }
    }

    private void setupListeners() {
        password.setEditTextHint(R2.string.password);
        password.enablePasswordToggle();

        // submit button listener
        submitClicks = nextClicks();
        disposables = new CompositeDisposable();
        disposables.add(submitClicks.subscribe(new Consumer<Object>() {
            @Override
            public void accept(Object o) throws Exception {
                // The keyboard is hidden 200 ms later, after the submit has already been
                // forwarded.
                postDelayed(() -> ViewUtils.hideKeyboard(getContext(), getWindowToken()), 200);
                presenter.submitPassword();
            }
        }));

        // password text change listener
        password.setExternalTextWatcher(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable editable) {
                // Enables next only for passwords the interactor accepts: typing the sixth
                // character turns it on, and deleting back to five turns it off.
                setNextEnabled(presenter.isPasswordValid(getPasswordText().length()));
            }
        });

        // forgot password button listener
        forgotPassword.setText(R2.string.account_forgot_password);
        // The shared sign_in_text view is reused as the forgot-password link and made visible
        // here.
        forgotPassword.setVisibility(View.VISIBLE);

        disposables.add(getForgotPasswordClick().subscribe(new Consumer<Object>() {
            @Override
            public void accept(Object o) throws Exception {
                presenter.openForgotPassword();
            }
        }));

    }

    @Override
    public Context getViewContext() {
        return ViewUtils.getActivity(getContext());
    }

    @Override
    public void render(ViewState viewState) {
        // Pushes the given screen state onto this view through ConductorUtils.
        ConductorUtils.pushScreenToView(viewState, this);
    }

    @Override
    public void renderOverlay(ViewState viewState) {
        // do nothing
    }

    @Override
    public void addChild(MvpView view) {
        // do nothing
    }

    @Override
    public void removeChild(MvpView view) {
        // do nothing
    }

    @Override
    public void refresh() {
        // do nothing
    }

    @Override
    public String getPasswordText() {
        // The text watcher calls this to get the length it validates.
        return password.getText();
    }

    @Override
    public void updateTitle() {

        // A user signing in by phone (no email) gets a greeting by first name and a "not you" link
        // that goes back. Anyone else gets the generic prompt.
        if (presenter.getUserData().getEmail() == null) {
            setTitle(getContext().getString(R2.string.welcome_back_user, presenter.getUserData().getFirstName()));
            notYouLink.setVisibility(View.VISIBLE);
            // setOnClickListener replaces any earlier listener, so repeated updateTitle calls
            // leave exactly one.
            notYouLink.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // goBack returns to phone verification at once, while the keyboard is hidden
                    // 200 ms later.
                    postDelayed(() -> ViewUtils.hideKeyboard(getContext(), getWindowToken()), 200);
                    presenter.goBack();
                }
            });

        }
        else {
            setTitle(getContext().getString(R2.string.please_enter_your_password));
        }
    }

    /**
     * Observable to detect if the forgot password button has been pressed. Used to open up forgot password link
     */
    public Observable<Object> getForgotPasswordClick() {
        // Each call makes a new click stream, and setupListeners subscribes to one per attach.
        return com.jakewharton.rxbinding2.view.RxView.clicks(forgotPassword);
    }

  @Override
  public View getView() {
    // Returns this view itself, which hideKeyboard passes to the keyboard toggle.
    return this;
  }
}
