/*
 * Custom view for the password step. Construction sets the window to resize with the keyboard,
 * inflates the content, binds the password field and schedules a focus request. On attach it
 * registers with the presenter and wires continue clicks and a text watcher. On detach it
 * unregisters, resets the soft-input mode and disposes the subscriptions. Typing enables continue
 * only when the presenter reports a valid length. Each continue click submits through the
 * presenter and hides the keyboard shortly after.
 */
package com.miritec.koko.logged_out.sign_up.password;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.miritec.koko.R;
import com.miritec.koko.base_ui.TextFieldFormView;
import com.miritec.koko.base_ui.ViewUtils;
import com.miritec.kokocore.base_ui.BaseFueView;
import com.miritec.kokocore.conductor.ConductorUtils;
import com.miritec.kokocore.mvp.MvpView;
import com.miritec.kokocore.mvp.ViewState;

import io.reactivex.functions.Consumer;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.Observable;

public class SignUpPasswordView extends BaseFueView implements SignUpPasswordContract {

    /**
     * Filled by ButterKnife.bind in inflateLayout, so it is null until that call.
     */
    @BindView(R.id.custom_edit_text) TextFieldFormView password;

    /**
     * Set by the controller through setPresenter before the view is attached to the window;
     * onAttachedToWindow dereferences it.
     */
    SignUpPasswordPresenter presenter;

    Observable<Object> continueObservable;
    CompositeDisposable disposables;

    public void setPresenter(SignUpPasswordPresenter presenter) {
        this.presenter = presenter;
    }

    public SignUpPasswordView(Context context) {
        super(context);
        // The controller's layout creates this view, and each constructor fills it from this inner
        // layout.
        inflateLayout(R.layout.logged_out_text_view);
    }

    public SignUpPasswordView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflateLayout(R.layout.logged_out_text_view);
    }

    public SignUpPasswordView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflateLayout(R.layout.logged_out_text_view);
    }

    private void inflateLayout(int layout) {
        // Resize the window when the soft keyboard opens
        ViewUtils.getActivity(getContext()).getWindow()
                .setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        // Inflated with attachToRoot false and passed to setView, which decides where it is
        // attached.
        View view = LayoutInflater.from(getContext()).inflate(layout, this, false);
        setView(view);

        // Binds against the inflated child, since the password field lives there.
        ButterKnife.bind(this,view);

        // The focus request runs 300 ms after inflation, not during construction.
        postDelayed(() -> requestFocusOnView(),300);
    }

    private void requestFocusOnView() {
        View view = getView();
        password.requestFocus();
        // The keyboard is asked for on the focused field, which the input method serves.
        View focused = view.findFocus();
        ViewUtils.showKeyboard(focused != null ? focused : view);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // presenter must already be set, or this throws a NullPointerException.
        presenter.attachView(this);
        ViewUtils.showKeyboard(this);
        // setUp runs on every attach, so a re-attached view gets a new CompositeDisposable and
        // watcher; the previous ones were disposed on detach.
        setUp();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        presenter.detachView(this);
        // Resets the soft-input mode so the resize mode set in inflateLayout does not carry over
        // to the next screen.
        ViewUtils.getActivity(getContext())
                .getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNSPECIFIED);
        // Guards the case where setUp never ran and no disposables exist.
        if (disposables != null) {
            disposables.dispose();
        }
    }

    private void setUp() {
        password.setEditTextHint(R.string.password);
        password.enablePasswordToggle();

        continueObservable = nextClicks();
        disposables = new CompositeDisposable();
        disposables.add(continueObservable.subscribe(new Consumer<Object>() {
            @Override
            public void accept(Object o) throws Exception {
                // The keyboard is hidden 200 ms later, while submitPassword runs right away on the
                // same click.
                postDelayed(()->hideKeyboard(),200);
                presenter.submitPassword();
            }

            private void hideKeyboard() {
                ViewUtils.hideKeyboard(getContext(), getWindowToken());
            }
        }));

        password.setExternalTextWatcher(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) { }
            @Override
            public void afterTextChanged(Editable s) {
                // Runs after every edit. For example, typing a sixth character gives length 6,
                // isPasswordValid returns true and continue is enabled; deleting back to 5
                // disables it.
                setNextEnabled(presenter.isPasswordValid(getPasswordText().length()));
            }
        });
    }

    @Override
    public void addChild(MvpView mvpView) {}

    @Override
    public void renderOverlay(ViewState viewState) {}

    @Override
    public void removeChild(MvpView mvpView) {}

    @Override
    public Context getViewContext() {
        // Returns the activity found from the context, not the context itself.
        return ViewUtils.getActivity(getContext());
    }

    @Override
    public View getView() {
        // Returns itself, so presenter.getActivity resolves the activity from this view's context.
        return this;
    }

    @Override
    public void render(ViewState viewState) {
        ConductorUtils.pushScreenToView(viewState, this);
    }

    @Override
    public void refresh() {}

    @Override
    public void setProfileImage(androidx.core.graphics.drawable.RoundedBitmapDrawable drawable) {
        setAvatar(drawable);
    }

    @Override
    public String getPasswordText() {
        return password.getText();
    }

    @Override
    public void setTitleName(String name) {
        // Fills the title string resource with the name, which the interactor takes from the
        // user's first name.
        setTitle(getContext().getString(R.string.sign_up_password_view_title, name));
    }
}
