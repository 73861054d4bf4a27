/*
 * Android view for the intro step of circles onboarding. The constructor inflates a layout into
 * the base view and binds the image and text fields. Each time the view is attached to a window,
 * it attaches itself to the presenter, asks ViewUtils to show the keyboard and fills in the intro
 * title, message and picture. Detaching detaches it from the presenter, and a continue click goes
 * to the presenter. The child-management and overlay hooks are left empty.
 */
package com.miritec.koko.logged_in.onboarding.circles.intro;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.miritec.koko.R;
import com.miritec.koko.base_ui.ViewUtils;
import com.miritec.kokocore.base_ui.BaseFueView;
import com.miritec.kokocore.conductor.ConductorUtils;
import com.miritec.kokocore.mvp.MvpView;
import com.miritec.kokocore.mvp.ViewState;

public class IntroView extends BaseFueView implements IntroScreen
{

    /**
     * Set by IntroFragment through setPresenter right after inflation and before attach.
     * onAttachedToWindow, onDetachedFromWindow and onClick all dereference it.
     */
    private IntroPresenter presenter;

    @BindView(R.id.image)
    ImageView imageView;

    @BindView(R.id.text)
    TextView textView;

    private void inflateLayout(int layoutId)
    {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // Inflates with attach set to false and hands the tree to setView, so the base class
        // decides where it is placed. Binding then fills imageView and textView from that inflated
        // tree rather than from this.
        View v = inflater.inflate(layoutId, this, false);
        setView(v);
        ButterKnife.bind(this, v);
    }
    public void setPresenter(IntroPresenter presenter)
    {
        this.presenter = presenter;
    }

    public IntroView(Context context)
    {
        this(context, null);
    }

    public IntroView(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public IntroView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        inflateLayout(R.layout.onboard_circle_intro_view);
    }

    @Override
    public void onAttachedToWindow()
    {
        super.onAttachedToWindow();
        presenter.attachView(this);
        ViewUtils.showKeyboard(this);
        // Content is written again on every attach, so any text changed while the view was
        // detached is overwritten with the intro resources.
        populateContent();
    }

    @Override
    public void onDetachedFromWindow()
    {
        super.onDetachedFromWindow();
        presenter.detachView(this);
    }

    @Override
    public View getView()
    {
        return this;
    }

    @Override
    public Context getViewContext()
    {
        return ViewUtils.getActivity(getContext());
    }

    @Override
    public void refresh()
    {

    }

    @Override
    public void render(ViewState viewState)
    {
        ConductorUtils.pushScreenToView(viewState, this);
    }

    @Override
    public void addChild(MvpView child)
    {

    }

    @Override
    public void renderOverlay(ViewState overlayState)
    {

    }

    @Override
    public void removeChild(MvpView child)
    {

    }

    private void populateContent()
    {
        setTitle(R.string.circle_intro_title);
        textView.setText(R.string.circle_intro_msg);
        imageView.setImageResource(R.drawable.circle_intro);

    }

    @OnClick(R.id.btn_continue)
    public void onClick(View view)
    {
        presenter.onContinueClick();
    }
}
