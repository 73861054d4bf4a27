/*
 * Shows the invite code, its remaining days and a send button, and forwards user actions to the
 * presenter. Inflation uses the attribute constructor, so the presenter and the Done flag must be
 * set before the view is attached. Attaching binds the child views, registers with the presenter
 * and builds the toolbar; detaching unregisters. The send button is dimmed and unclickable
 * whenever there is no code or a share is in progress.
 */
package com.miritec.koko.circlecode.circlecodeinvite;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.miritec.android.shared.utils.AndroidUtils;
import com.miritec.koko.R;
import com.miritec.koko.R2;
import com.miritec.koko.base_ui.ViewUtils;
import com.miritec.kokocore.conductor.BaseActivity;
import com.miritec.kokocore.mvp.MvpView;
import com.miritec.kokocore.mvp.ViewState;

public class CircleCodeInviteView extends FrameLayout implements InviteView {
    private Context context;
    private InvitePresenter presenter;
    @BindView(R2.id.detail_text) TextView detailText;
    @BindView(R2.id.expiration_text) TextView expirationText;
    @BindView(R2.id.circle_code_text) TextView circleCode;
    @BindView(R2.id.btn_send) Button sendButton;
    /**
     * Read only when the toolbar is built, so later changes have no effect until the view is
     * attached again.
     */
    boolean needDoneMenu;

    public void setNeedDoneMenu(boolean needDoneMenu) {
        this.needDoneMenu = needDoneMenu;
    }

    public void setPresenter(InvitePresenter presenter) {
        this.presenter=presenter;
    }

    public CircleCodeInviteView(Context context, InvitePresenter presenter) {
        super(context);
        this.presenter=presenter;
        this.context = context;
    }

    /**
     * Used by layout inflation; it leaves presenter null, so setPresenter must be called before
     * the view is attached.
     */
    public CircleCodeInviteView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }


    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Binding comes first because detailText, set two lines down, is one of the bound fields.
        ButterKnife.bind(this);
        presenter.attachView(this);
        detailText.setText(R.string.share_your_code_out_loud_or);
        setupToolbar();
        ViewUtils.showKeyboard(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        presenter.detachView(this);
    }

    private void setupToolbar() {
        Toolbar toolbar = ViewUtils.setupToolbar(this, true);
        toolbar.setTitle(R.string.invite_code);
        toolbar.setVisibility(VISIBLE);
        // With the flag on, the Done menu replaces back navigation, and both the navigation icon
        // and its click listener are cleared.
        if(needDoneMenu) {
            toolbar.inflateMenu(R.menu.done_menu);
            toolbar.setNavigationIcon(null);
            toolbar.setNavigationOnClickListener(null);
            toolbar.getMenu().findItem(R.id.action_done).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    // Done taps are pushed into the presenter's click stream; returning false
                    // leaves the event unconsumed.
                    presenter.getMenuClicks().onNext(item);
                    return false;
                }
            });
        }
    }

    @Override
    public Context getViewContext() {
        // Resolves the hosting activity from the view's context rather than returning that context
        // directly.
        return ViewUtils.getActivity(getContext());
    }

    @Override
    public void setInviteCodeText(String inviteCode) {
        circleCode.setVisibility(VISIBLE);
        circleCode.setText(inviteCode);
    }

    @Override
    public void setExpirationDetailText(long expirationDays) {
        // Any count of 1 or below, including 0, uses the one-day text; only counts above 1 are
        // formatted into the plural string.
        if (expirationDays > 1) {
            expirationText.setText(context.getString(R.string.this_code_will_be_active_for, expirationDays));
        } else {
            expirationText.setText(context.getString(R.string.this_code_will_be_active_for_one_day));
        }
    }

    /**
     * Pops this screen from the activity's router; the context must be a BaseActivity or the cast
     * throws.
     */
    @Override
    public void finishFlow() {
        ((BaseActivity)getContext()).getRouter().popCurrentController();
    }

    @Override
    public void showToast(String msg) {
        AndroidUtils.makeCustomToast(context, msg, Toast.LENGTH_SHORT).show();
    }

    @OnClick(R2.id.btn_send)
    public void btnSendCodeClicked() {
        // The button is disabled before sharing so repeated taps cannot start a second share; it
        // is enabled again only through updateSendButton or hideLoading.
        disableSendButton();
        presenter.share();
    }

    @Override
    public void updateSendButton(String message) {
        // Null or empty counts as no code, leaving the button disabled.
        if(!TextUtils.isEmpty(message)) {
            enableSendButton();
        } else {
            disableSendButton();
        }
    }

    @Override
    public void enableSendButton() {
        sendButton.setClickable(true);
        sendButton.setAlpha(1);
    }

    @Override
    public void showLoading() {
        disableSendButton();
    }

    @Override
    public void hideLoading() {
        enableSendButton();
    }

    @Override
    public void showMessage(String message) {
        showToast(message);
    }

    @Override
    public void showError(String message) {
        showToast(message);
    }

    private void disableSendButton() {
        sendButton.setClickable(false);
        // Half alpha is only the visual cue; turning off clickability is what actually blocks
        // taps.
        sendButton.setAlpha(0.5f);
    }

    @Override
    public void render(ViewState viewState) {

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
