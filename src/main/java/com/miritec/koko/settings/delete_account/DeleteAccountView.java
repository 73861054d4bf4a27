/*
 * Delete-account screen layout. On attachment it binds its child views, attaches itself to the
 * presenter and sets up a toolbar whose back arrow pops the current controller. A tap on the
 * delete button goes to the presenter. The presenter calls back into showToast on error, or into
 * setAdditionalInfo when a premium circle exists. Detachment detaches the view from the presenter,
 * which stops the interactor.
 */
package com.miritec.koko.settings.delete_account;

import android.content.Context;
import android.os.Build;
import android.text.Html;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.miritec.android.shared.utils.AndroidUtils;
import com.miritec.koko.R;
import com.miritec.koko.R2;
import com.miritec.koko.base_ui.ViewUtils;
import com.miritec.kokocore.mvp.MvpView;
import com.miritec.kokocore.mvp.ViewState;
import com.miritec.kokocore.conductor.ConductorUtils;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

public class DeleteAccountView extends ConstraintLayout implements DeleteAccountMvpView {

    private static final String TAG = "DeleteAccountView";

    @BindView(R2.id.additional_info_head)
    TextView additionalInfoHeadText;
    @BindView(R2.id.additional_info)
    TextView additionalInfoText;
    private DeleteAccountPresenter presenter;

    public void setPresenter(DeleteAccountPresenter presenter) {
        this.presenter = presenter;
    }

    public DeleteAccountView(Context context) {
        super(context);
    }

    public DeleteAccountView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DeleteAccountView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Fields are bound before attachView, because attaching starts the interactor, whose
        // premium callback writes into these text views.
        ButterKnife.bind(this);
        // setPresenter must already have been called; the view factory does this right after
        // inflating.
        presenter.attachView(this);
        setupToolbar();
    }


    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        presenter.detachView(this);
    }

    @Override
    public Context getViewContext() {
        return ViewUtils.getActivity(getContext());
    }

    @Override
    public View getView() {
        return this;
    }

    /**
     * These MvpView callbacks do nothing here; the screen changes only through direct presenter
     * calls.
     */
    @Override
    public void render(ViewState viewState) {

    }

    @Override
    public void renderOverlay(ViewState viewState) {

    }

    @Override
    public void addChild(MvpView view) {

    }

    @Override
    public void removeChild(MvpView view) {

    }

    @Override
    public void refresh() {

    }

    private void setupToolbar() {
        final Toolbar toolbar = ViewUtils.setupToolbar(this, true);
        toolbar.setTitle(R.string.delete_account);
        toolbar.setVisibility(VISIBLE);
        toolbar.setNavigationOnClickListener(this::onNavigationClick);
    }

    private void onNavigationClick(View view) {
        goBack();
    }

    public void goBack() {
        // Pops the controller from the router found for this view, then hides the soft keyboard
        // for this window.
        ConductorUtils.findRouter(this).popCurrentController();
        AndroidUtils.hideSoftInput(getContext(), getWindowToken());
    }

    public void showToast(int text) {
        AndroidUtils.makeCustomToast(getContext(), getContext().getString(text), Toast.LENGTH_SHORT).show();
    }

    /**
     * ButterKnife wires this through a debouncing click listener, so rapid repeat taps are
     * filtered before they reach the presenter.
     */
    @OnClick(R2.id.delete_account_button)
    void onDeleteAccountClick() {
        presenter.deleteAccount();
    }

    public void setAdditionalInfo() {
        // The two-argument Html.fromHtml exists only from API level N; older devices use the
        // single-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            additionalInfoHeadText.setText(Html.fromHtml(getViewContext().getString(R.string.deleting_your_account_will_not_cancel), Html.FROM_HTML_MODE_LEGACY));
            additionalInfoText.setText(Html.fromHtml(getViewContext().getString(R.string.to_cancel_your_subscription), Html.FROM_HTML_MODE_LEGACY));
        } else {
            additionalInfoHeadText.setText(Html.fromHtml(getViewContext().getString(R.string.deleting_your_account_will_not_cancel)));
            additionalInfoText.setText(Html.fromHtml(getViewContext().getString(R.string.to_cancel_your_subscription)));
        }
        // The texts are made visible only here, so they appear only after a premium circle has
        // been found.
        additionalInfoHeadText.setVisibility(VISIBLE);
        additionalInfoText.setVisibility(VISIBLE);
    }
}
