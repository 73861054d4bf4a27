/*
 * Custom view for the invite-code step: it shows the code, its lifetime and a send button, and
 * turns taps into presenter calls. Attaching to a window registers it with the presenter and
 * subscribes to an extra click stream. Detaching unregisters it and disposes that subscription.
 * The presenter must be set before the view is attached.
 */
package com.miritec.koko.logged_in.onboarding.circles.create.share_code;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.miritec.android.shared.utils.AndroidUtils;
import com.miritec.koko.R;
import com.miritec.koko.base_ui.ViewUtils;
import com.miritec.kokocore.base_ui.BaseFueView;
import com.miritec.kokocore.conductor.ConductorUtils;
import com.miritec.kokocore.mvp.MvpView;
import com.miritec.kokocore.mvp.ViewState;

import io.reactivex.Observable;
import io.reactivex.disposables.CompositeDisposable;

public class ShareCodeView extends BaseFueView implements ShareCodeMvpView {

    private final static String TAG = ShareCodeView.class.getSimpleName();

    private ShareCodePresenter presenter;
    /**
     * Recreated on every attach and disposed on detach, so attaching again does not stack old
     * subscriptions.
     */
    CompositeDisposable subscriptions;
    Observable<Object> clickStream;

    @BindView(R.id.code)
    TextView code;

    @BindView(R.id.code_msg)
    TextView codeMessage;

    @BindView(R.id.btn_send)
    Button sendButton;

    @BindView(R.id.already_have_code)
    TextView alreadyHaveCode;

    public void setPresenter(ShareCodePresenter presenter) {
        this.presenter = presenter;
    }

    public ShareCodeView(Context context) {
        super(context);
        // All three constructors inflate the same inner layout, so every creation path binds the
        // same fields.
        inflateLayout(R.layout.onboard_share_code_view);
    }

    public ShareCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflateLayout(R.layout.onboard_share_code_view);
    }

    public ShareCodeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflateLayout(R.layout.onboard_share_code_view);
    }

    private void inflateLayout(int layoutId) {
        // The inner root is inflated without attaching it to this view and passed to setView.
        // ButterKnife then binds fields and click handlers from that root.
        View rootView = LayoutInflater.from(getContext()).inflate(layoutId, this, false);
        setView(rootView);
        ButterKnife.bind(this, rootView);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Requires setPresenter to have run; ShareCodeScreen sets it before returning the view.
        presenter.attachView(this);
        ViewUtils.showKeyboard(this);
        subscribeToClicks();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        presenter.detachView(this);
        // Null if the view is detached without ever having been attached.
        if (subscriptions != null) {
            subscriptions.dispose();
        }
    }

    private void subscribeToClicks() {
        setTitle(R.string.share_this_invite_code_with);
        subscriptions = new CompositeDisposable();
        // Each item from this stream counts as finishing the share step, the same as tapping
        // already_have_code.
        clickStream = skipClicks();
        subscriptions.add(
                clickStream.subscribe(o -> onDoneSharingEvent(o))
        );
    }

    private void onDoneSharingEvent(Object o) throws Exception {
        presenter.onDoneSharing();
    }

    @OnClick(R.id.already_have_code)
    public void onDoneSharingClicked() {
        presenter.onDoneSharing();
    }

    @OnClick(R.id.btn_send)
    public void onSendClicked() {
        // The button is disabled before sharing and re-enabled only when the interactor sees the
        // share result come back.
        disableSendButton();
        presenter.sendShareCode();
    }

    @Override
    public Context getViewContext() {
        return ViewUtils.getActivity(getContext());
    }

    @Override
    public void addChild(MvpView child) {
        // no-op
    }

    @Override
    public void removeChild(MvpView child) {
        // no-op
    }

    @Override
    public void refresh() {
        // no-op
    }

    @Override
    public View getView() {
        // The view is its own MvpView root, which the presenter uses to find the hosting activity.
        return this;
    }

    @Override
    public void render(ViewState viewState) {
        ConductorUtils.pushScreenToView(viewState, this);
    }

    @Override
    public void renderOverlay(ViewState viewState) {
        // no-op
    }

    @Override
    public void showMessage(String message) {
        AndroidUtils.makeCustomToast(getContext(), message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void setCodeText(String codeText) {
        code.setText(codeText);
    }

    @Override
    public void setExpirationDetailText(long days) {
        // Values above one use the counting text, for example 3 days. A value of 1, and also 0 or
        // a negative value, falls back to the one-day text.
        if (days > 1) {
            codeMessage.setText(getContext().getString(R.string.this_code_will_be_active_for, days));
        } else {
            codeMessage.setText(getContext().getString(R.string.this_code_will_be_active_for_one_day));
        }
    }

    public void setProfileImage(androidx.core.graphics.drawable.RoundedBitmapDrawable drawable) {
        setAvatar(drawable);
    }

    @Override
    public void updateSendButton(String code) {
        // A null or empty code disables sending, so the button stays off until a code has loaded.
        if (!TextUtils.isEmpty(code)) {
            enableSendButton();
        } else {
            disableSendButton();
        }
    }

    @Override
    public void enableSendButton() {
        sendButton.setClickable(true);
        // Full and half opacity mark the enabled and disabled states alongside clickability.
        sendButton.setAlpha(1.0f);
    }

    private void disableSendButton() {
        sendButton.setClickable(false);
        sendButton.setAlpha(0.5f);
    }
}
