/*
 * Custom view for the creator-relation screen. It inflates its own content in the constructor,
 * binds three child views with ButterKnife, and on attachment registers with the presenter, shows
 * the keyboard and fills in the title, the label and a grid of six relation buttons. Detaching
 * unregisters it from the presenter. The presenter must be set with setPresenter before the view
 * is attached, because attach uses it without checking.
 */
package com.miritec.koko.logged_in.onboarding.circles.join.creator_relation;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.miritec.koko.R;
import com.miritec.koko.base_ui.ViewUtils;
import com.miritec.kokocore.base_ui.BaseFueView;
import com.miritec.kokocore.base_ui.ButtonGridSelectorView;
import com.miritec.kokocore.conductor.ConductorUtils;
import com.miritec.kokocore.mvp.MvpView;
import com.miritec.kokocore.mvp.ViewState;

public class CreatorRelationView extends BaseFueView
        implements CreatorRelationMvpView {

    /**
     * The controller calls this right after inflation, before the view is attached to a window.
     */
    public void setPresenter(CreatorRelationPresenter presenter) {
        this.presenter = presenter;
    }

    private CreatorRelationPresenter presenter;
    /**
     * These three fields are filled by CreatorRelationView_ViewBinding when ButterKnife.bind runs
     * in inflateLayout.
     */
    @BindView(R.id.selector)
    ButtonGridSelectorView buttonGridSelectorView;

    @BindView(R.id.creator_is_my)
    TextView creatorText;

    @BindView(R.id.btn_save)
    Button saveButton;

    /**
     * The one- and two-argument constructors both chain to the three-argument one with a null
     * AttributeSet and a zero defStyle, so every path inflates the layout.
     */
    public CreatorRelationView(Context context) {
        this(context, null);
    }

    public CreatorRelationView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }


    public CreatorRelationView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // Inflation happens in the constructor, so the bound fields already exist when
        // onAttachedToWindow runs populateViews.
        inflateLayout(R.layout.onboard_creator_relation_view);
    }

    private void inflateLayout(int layoutId) {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // attachToRoot is false, so the inflater returns the inflated layout root rather than this
        // view. That root is what gets passed to setView and bound.
        View v = inflater.inflate(layoutId, this, false);
        setView(v);
        // Binding against v, the inflated child, is what the binding class uses as its lookup
        // source.
        ButterKnife.bind(this, v);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The presenter is attached before populateViews, so the presenter's onViewAttached, and
        // with it interactor.onStart, runs first.
        presenter.attachView(this);
        // The keyboard is requested each time the view is attached to a window.
        ViewUtils.showKeyboard(this);
        populateViews();
    }


    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        presenter.detachView(this);
    }

    private void populateViews() {
        // Populate views with strings
        setTitle(getContext().getString(R.string.creator_relation_title, "Test"));
        creatorText.setText(getContext().getString(R.string.relation_is_my, "Test"));

        // Setup button grid view
        int[] strings = {R.string.creator_relation_parent, R.string.creator_relation_partner,
                R.string.creator_relation_child, R.string.creator_relation_sibling,
                R.string.creator_relation_friend, R.string.creator_relation_other};

        buttonGridSelectorView.setGridDirection(ButtonGridSelectorView.DirectionType.ROW);
        buttonGridSelectorView.setGridJustifyContent(ButtonGridSelectorView.JustifyContentType.CENTER);
        // Six string resource ids are passed in order: parent, partner, child, sibling, friend,
        // other. The direction and justification are set on the grid before the list.
        buttonGridSelectorView.setList(strings);
    }

    @Override
    public Context getViewContext() {
        // Resolves the activity from the view's context through ViewUtils, not the raw context.
        return ViewUtils.getActivity(getContext());
    }

    @Override
    public void renderOverlay(ViewState viewState) {

    }

    @Override
    public void render(ViewState viewState) {
        // Screen changes are pushed into this view through ConductorUtils; renderOverlay does
        // nothing.
        ConductorUtils.pushScreenToView(viewState, this);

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

    /**
     * The view is its own MvpView view.
     */
    @Override
    public View getView() {
        return this;
    }

}
