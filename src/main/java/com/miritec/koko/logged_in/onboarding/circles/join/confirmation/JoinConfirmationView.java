/*
 * Custom view for the join confirmation. The constructor inflates the inner layout and binds the
 * cancel and join widgets. Attaching to a window attaches the presenter, shows the keyboard and
 * wires the two buttons to the presenter's confirm and decline, while detaching detaches the
 * presenter. Rendering a state pushes its screen into this view, and the child and overlay methods
 * do nothing. setPresenter must be called before the view is attached, or onAttachedToWindow fails
 * on a null presenter.
 */
package com.miritec.koko.logged_in.onboarding.circles.join.confirmation;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.miritec.koko.R;
import com.miritec.koko.R2;
import com.miritec.koko.base_ui.ViewUtils;
import com.miritec.kokocore.base_ui.BaseFueView;
import com.miritec.kokocore.conductor.ConductorUtils;
import com.miritec.kokocore.mvp.MvpView;
import com.miritec.kokocore.mvp.ViewState;

public class JoinConfirmationView extends BaseFueView implements JoinConfirmationMvpView {

    private JoinConfirmationPresenter presenter;

    @BindView(R2.id.btn_cancel) TextView cancel;
    @BindView(R2.id.btn_join) Button join;

    public void setPresenter(JoinConfirmationPresenter presenter) {
        this.presenter = presenter;
    }

    public JoinConfirmationView(Context context) {
        // Both shorter constructors chain down to the three-argument one, so inflation runs on
        // every construction path.
        this(context, null);
    }

    public JoinConfirmationView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public JoinConfirmationView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflateLayout(R.layout.onboard_join_confirm_view);
    }

    private void inflateLayout(int layout) {
        View view = LayoutInflater.from(getContext())
                .inflate(layout, this, false);
        setView(view);
        ButterKnife.bind(this, view);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Listeners are set on every attach, so each new attach replaces the previous click
        // handlers.
        presenter.attachView(this);
        ViewUtils.showKeyboard(this);

        setUpViews();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        presenter.detachView(this);
    }

    private void setUpViews() {
        setTitle(R.string.join_circle_title);

        // Join maps to confirm, which leads to the creator-relation screen; cancel maps to
        // decline, which changes nothing on screen.
        join.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.onConfirm();
            }
        });
        cancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.onDecline();
            }
        });
    }

    @Override
    public Context getViewContext() {
        return ViewUtils.getActivity(getContext());
    }

    @Override
    public void render(ViewState viewState) {
        ConductorUtils.pushScreenToView(viewState, this);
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
        // The view serves as its own MvpView root.
        return this;
    }
}
