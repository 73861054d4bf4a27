/*
 * The email entry screen view. It inflates its layout into itself, binds the email field and the
 * switch link, and toggles the keyboard shortly after. Attaching to a window connects the
 * presenter and wires the listeners; detaching disconnects it, resets the soft input mode and
 * disposes the subscriptions. Typing enables the next action only while the presenter judges the
 * text a valid email. A next click submits the email, and tapping the link asks to switch to phone
 * sign-in; both hide the keyboard 200 ms later.
 */
package com.miritec.koko.logged_out.sign_in.email;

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

import com.miritec.koko.R;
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

public class SignInEmailView extends BaseFueView implements SignInEmailContract {

    /**
     * Set by the controller through setPresenter; it must be set before the view attaches, because
     * onAttachedToWindow uses it.
     */
    SignInEmailPresenter presenter;
    @BindView(R2.id.custom_edit_text) TextFieldFormView email;
    @BindView(R2.id.sign_in_text) TextView signInText;

    Observable<Object> emailObservable;
    /**
     * Recreated on each attach and disposed on detach, so one attachment's subscriptions do not
     * outlive it.
     */
    CompositeDisposable disposables;

    public void setPresenter(SignInEmailPresenter presenter) {
        this.presenter = presenter;
    }

    public SignInEmailView(Context context) {
        super(context);
        inflateLayout(R.layout.logged_out_text_view);
    }

    public SignInEmailView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflateLayout(R.layout.logged_out_text_view);
    }

    public SignInEmailView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflateLayout(R.layout.logged_out_text_view);
    }

    private void inflateLayout(int layoutId) {
        // The window resizes for the soft keyboard while this view exists; detach sets the mode
        // back to unspecified.
        ViewUtils.getActivity(getContext()).getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // Inflated without attaching to this view; setView receives it instead.
        View view = LayoutInflater.from(getContext()).inflate(layoutId,this, false);
        setView(view);
        // Binds the annotated fields against the inflated child, where the email field and the
        // sign-in link live.
        ButterKnife.bind(this, view);
        // The keyboard is toggled 300 ms later rather than at once.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                showKeyboard();
            }
        }, 300);
    }

    private void showKeyboard() {
        ViewUtils.toggleKeyboard(getView());
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Attaching the presenter starts the interactor through onViewAttached.
        presenter.attachView(this);
        ViewUtils.showKeyboard(this);
        // Runs on every attach, so reattaching builds a new subscription set and new listeners.
        setupViews();
    }


    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Detaching stops the interactor, which disposes its subscriptions.
        presenter.detachView(this);
        ViewUtils.getActivity(getContext()).getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNSPECIFIED);
        if(disposables != null){
            disposables.dispose();
        }
    }

    private void setupViews() {
        email.setEditTextHint(R.string.email_hint);
        setTitle(R.string.sign_in_email_view_title);
        signInText.setVisibility(VISIBLE);
        email.disableSuggestions();
        signInText.setText(R.string.sign_in_with_phone_number);
        // The keyboard is hidden 200 ms after the tap, while the presenter is told at once.
        final OnClickListener clickListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        hideKeyboard();
                    }
                }, 200);
                presenter.onSwitchToPhone();
            }

            private void hideKeyboard() {
                ViewUtils.hideKeyboard(getContext(),getWindowToken());
            }
        };
        signInText.setOnClickListener(clickListener);
        emailObservable = nextClicks();
        disposables = new CompositeDisposable();
        // Each next click hides the keyboard after 200 ms and submits the current text of the
        // email field.
        disposables.add(emailObservable.subscribe(new Consumer<Object>() {
            @Override
            public void accept(Object o) throws Exception {
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        hideKeyboard();

                    }
                }, 200);
                presenter.submitEmail(getEmail());
            }

            private void hideKeyboard() {
                ViewUtils.hideKeyboard(getContext(),getWindowToken());
            }
        }));

        email.setExternalTextWatcher(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                setNextEnabled(presenter.isValidEmail(email.getText()));
            }
        });
    }

    @Override
    public Context getViewContext() {
        // Returns the activity behind the view's context rather than the context itself.
        return ViewUtils.getActivity(getContext());
    }

    @Override
    public void render(ViewState viewState) {
        ConductorUtils.pushScreenToView(viewState, this);
    }

    public String getEmail() {
        return email.getText();
    }

    @Override
    public void removeChild(ViewState viewState) {
        ConductorUtils.replaceScreenInView(viewState,this);
    }

    @Override
    public void addChild(MvpView childView) {
    }

    @Override
    public void renderOverlay(ViewState viewState) {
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
}
