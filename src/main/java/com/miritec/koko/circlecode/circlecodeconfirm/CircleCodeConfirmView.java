/*
 * Shows the join-circle confirmation screen: up to three member avatars, a join button and a
 * decline link. On attach it binds views, registers with the presenter, sets the toolbar title and
 * opens the keyboard. On detach it unregisters, so setPresenter must be called before the view is
 * attached. Join asks the presenter to join and swaps the button for a spinner behind a circular
 * reveal, and hideLoading restores the button. Decline records the choice and pops the router to
 * its root. The MVP container methods are left empty.
 */
package com.miritec.koko.circlecode.circlecodeconfirm;

import android.animation.Animator;
import android.content.Context;
import android.graphics.PorterDuff;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.miritec.android.shared.utils.AndroidUtils;
import com.miritec.koko.R;
import com.miritec.koko.base_ui.ViewUtils;
import com.miritec.kokocore.conductor.BaseActivity;
import com.miritec.kokocore.mvp.MvpView;
import com.miritec.kokocore.mvp.ViewState;

public class CircleCodeConfirmView extends FrameLayout implements CircleCodeConfirmView2 {

    @BindView(R.id.member_avatar_1)
    RoundLabeledAvatarView memberAvatar1;

    @BindView(R.id.member_avatar_2)
    RoundLabeledAvatarView memberAvatar2;

    @BindView(R.id.member_avatar_3)
    RoundLabeledAvatarView memberAvatar3;

    @BindView(R.id.progress_bar)
    ProgressBar progressBar;

    @BindView(R.id.btn_join)
    Button btnJoin;

    @BindView(R.id.btn_join_bg)
    Button btnJoinBg;

    @BindView(R.id.btn_decline_invitation)
    TextView btnDeclineInvitation;

    /**
     * Must be set before attach, because onAttachedToWindow calls it without a null check.
     */
    private CircleCodeConfirmPresenter presenter;
    /**
     * The constructor's context, used for toasts and the join call. getViewContext resolves the
     * hosting activity instead.
     */
    private Context context;

    public void setPresenter(CircleCodeConfirmPresenter presenter) {
        this.presenter = presenter;
    }

    public CircleCodeConfirmView(Context context) {
        super(context);
        this.context = context;
    }

    public CircleCodeConfirmView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    private void setupToolbar() {
        androidx.appcompat.widget.Toolbar toolbar = ViewUtils.setupToolbar(this, true);
        toolbar.setTitle(R.string.circles_join_a_circle);
        toolbar.setVisibility(View.VISIBLE);
    }


    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Binding happens here rather than in the constructors, so bound fields stay null until
        // the view is first attached. Presenter calls that touch them must come after this.
        ButterKnife.bind(this);

        presenter.attachView(this);
        setupToolbar();
        ViewUtils.showKeyboard(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        presenter.detachView(this);
    }

    @Override
    public Context getViewContext() {
        // Unwraps the view's context to its activity rather than returning the stored context
        // field.
        return ViewUtils.getActivity(getContext());
    }

    //////////////////////////////delegate methods/////////////////////////////////////

    @Override
    public void render(ViewState viewState) {

    }

    @Override
    public void addChild(MvpView view) {

    }

    @Override
    public void renderOverlay(ViewState viewState) {

    }

    @Override
    public void removeChild(MvpView view) {

    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void refresh() {

    }

    /**
     * Positions 1 to 3 map to the three avatar slots, and any other value is ignored. Each slot
     * gets its position minus one as the color index: position 2 shows avatar 2 with color index
     * 1.
     */
    @Override
    public void showMemberAvatar(String firstName, String avatarUrl, int memberPosition) {
        switch (memberPosition) {
            case 1:
                memberAvatar1.setVisibility(VISIBLE);
                memberAvatar1.bind(firstName, avatarUrl, memberPosition - 1);
                break;
            case 2:
                memberAvatar2.setVisibility(VISIBLE);
                memberAvatar2.bind(firstName, avatarUrl, memberPosition - 1);
                break;
            case 3:
                memberAvatar3.setVisibility(VISIBLE);
                memberAvatar3.bind(firstName, avatarUrl, memberPosition - 1);
                break;
            default:
                break;
        }
    }

    /**
     * Leaves this screen by popping the activity's router to its root. getContext must be a
     * BaseActivity, or the cast fails.
     */
    @Override
    public void showLoading() {
        ((BaseActivity)getContext()).getRouter().popToRoot();
    }

    @Override
    public void showError(String message) {
        AndroidUtils.makeCustomToast(context, message,  Toast.LENGTH_SHORT).show();
    }

    /**
     * The annotation carries no ids. The _ViewBinding class attaches joinClicked to btn_join.
     */
    @OnClick
    public void joinClicked() {
        // The presenter gets the constructor context. Progress is shown right after the request,
        // without waiting for a result.
        presenter.joinCircle(context);
        showJoiningProgress();
    }

    @OnClick
    public void declineClicked() {
        // The decline is tracked first, and then showLoading leaves the screen.
        presenter.trackDecline();
        showLoading();
    }

    /**
     * Disables both actions so that neither a second join nor a decline can start while joining.
     * hideLoading reverses each change made here.
     */
    private void showJoiningProgress() {
        // Tints the spinner white so that it shows on the revealed background.
        progressBar.getIndeterminateDrawable().setColorFilter(
                getResources().getColor(R.color.white), PorterDuff.Mode.SRC_IN);
        btnJoin.setEnabled(false);
        btnDeclineInvitation.setEnabled(false);
        btnJoinBg.setVisibility(VISIBLE);
        progressBar.setVisibility(VISIBLE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Example: x 40 relative to the background and width 200 give cx = 40 + 200 / 2 = 140. cy
            // uses the same formula with y and height, and the radius grows from 0 to the button height.
            int cx = (int) (btnJoin.getX() - btnJoinBg.getX()) + btnJoin.getWidth() / 2;
            int cy = (int) (btnJoin.getY() - btnJoinBg.getY()) + btnJoin.getHeight() / 2;
            // On this path btnJoin stays visible beneath the reveal, while the older-version
            // branch below hides it instead.
            Animator reveal =  ViewAnimationUtils.createCircularReveal(btnJoinBg, cx, cy, 0, btnJoin.getHeight
                    ());
            reveal.start();
        }
        else {
            // Without the reveal API, hiding the join button exposes the background and spinner at
            // once.
            btnJoin.setVisibility(INVISIBLE);
        }
    }

    /**
     * Restores the state from before showJoiningProgress. That includes making btnJoin visible
     * again for the path that hid it.
     */
    @Override
    public void hideLoading() {
        progressBar.setVisibility(INVISIBLE);
        btnJoinBg.setVisibility(INVISIBLE);
        btnJoin.setVisibility(VISIBLE);
        btnJoin.setEnabled(true);
        btnDeclineInvitation.setEnabled(true);
    }
}
