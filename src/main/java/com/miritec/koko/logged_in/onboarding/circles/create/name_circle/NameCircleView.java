/*
 * Android view for the naming screen: a text field, a save button and a grid of suggested names.
 * Attaching to the window shows the keyboard, registers the view with the presenter and sets up
 * its listeners. Every text change re-checks the length with the presenter to enable save, and
 * choosing a suggestion fills the field. The presenter drives the view through
 * setFamilyNameSelection, getCircleNameText and getSaveClick.
 */
package com.miritec.koko.logged_in.onboarding.circles.create.name_circle;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.miritec.koko.R;
import com.miritec.koko.base_ui.TextFieldFormView;
import com.miritec.koko.base_ui.ViewUtils;
import com.miritec.kokocore.base_ui.BaseFueView;
import com.miritec.kokocore.base_ui.ButtonGridSelectorView;
import com.miritec.kokocore.conductor.ConductorUtils;
import com.miritec.kokocore.mvp.MvpView;
import com.miritec.kokocore.mvp.ViewState;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.List;

public class NameCircleView extends BaseFueView implements NameCircleView2 {
    private static final String TAG = "NameCircleView";

    /**
     * Must be set through setPresenter before the view is attached, because attach, detach and
     * every text change call it.
     */
    private NameCirclePresenter presenter;

    @BindView(R.id.circle_name_edit_text)
    TextFieldFormView circleName;

    @BindView(R.id.btn_save)
    Button saveButton;

    @BindView(R.id.suggestions_grid)
    ButtonGridSelectorView suggestionsGrid;

    private TextWatcher textWatcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Save is enabled only for a length above zero; for example, clearing the field to 0
            // characters disables it.
            setSavebuttonEnabled(presenter.isNameLengthValid(circleName.getEditTextLength()));
            // Any edit, whether typed or set from a suggestion, clears a grid selection that
            // exists at that moment.
            if (suggestionsGrid.hasSelection()) {
                suggestionsGrid.clearSelection();
            }
        }
    };

    public void setPresenter(NameCirclePresenter presenter) {
        this.presenter = presenter;
    }

    public NameCircleView(Context context) {
        super(context);
        // Each constructor inflates the same layout, so the bound fields exist whichever
        // constructor the inflater uses.
        inflateLayout(R.layout.onboard_name_circle_view);
    }

    public NameCircleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflateLayout(R.layout.onboard_name_circle_view);
    }

    public NameCircleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflateLayout(R.layout.onboard_name_circle_view);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        ViewUtils.showKeyboard(this);
        // Attaching the presenter starts the interactor, which subscribes to save clicks and
        // requests suggestions; setupViews runs after that.
        presenter.attachView(this);
        setupViews();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        presenter.detachView(this);
        // Resets the window's soft input mode on leaving, since the keyboard was shown in
        // onAttachedToWindow.
        ViewUtils.getActivity(getContext()).getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNSPECIFIED);
    }

    @Override
    public View getView() {
        return this;
    }

    private void inflateLayout(int layoutId) {
        // Inflated without being attached to this view, then passed to setView and bound, so that
        // the annotated fields refer to views inside it.
        View view = LayoutInflater.from(getContext()).inflate(layoutId, this, false);
        setView(view);
        ButterKnife.bind(this, view);
        circleName.requestFocus();
    }

    private void setupViews() {
        setTitle(R.string.give_circle_name);
        circleName.setEditTextHint(R.string.circle_name_hint);
        circleName.setExternalTextWatcher(textWatcher);
        suggestionsGrid.setListener(new ButtonGridSelectorView.SelectionListener() {
            @Override
            public void onSelected(String text) {
                // Setting the text fires the watcher, so save is re-checked for the chosen
                // suggestion.
                circleName.setText(text);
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

    public void setSavebuttonEnabled(boolean enabled) {
        saveButton.setEnabled(enabled);
    }

    /**
     * This view takes no child views, so the child, refresh and overlay methods below do nothing.
     */
    @Override
    public void addChild(MvpView child) {

    }

    @Override
    public void removeChild(MvpView child) {

    }

    @Override
    public void refresh() {

    }

    @Override
    public void renderOverlay(ViewState viewState) {

    }

    @Override
    public String getCircleNameText() {
        return circleName.getText();
    }

    @Override
    public Observable<Object> getSaveClick() {
        // Each call returns a new click stream for the save button, which the presenter's
        // saveClicks follows.
        return com.jakewharton.rxbinding2.view.RxView.clicks(saveButton);
    }

    @Override
    public void setFamilyNameSelection(String name) {
        Context context = getContext();

        List<String> list = new ArrayList<>();
        // A null name skips the family entry. For example, with name B the list starts with the
        // family suggestion formatted with B, followed by the three fixed entries, four in all;
        // without a name there are three.
        if (name != null) {
            list.add(String.format(context.getString(R.string.circle_name_suggestion_name_family), name));
        }
        list.add(context.getString(R.string.circle_name_suggestion_friends));
        list.add(context.getString(R.string.circle_name_suggestion_field_trip));
        list.add(context.getString(R.string.circle_name_suggestion_camping_group));

        // Replaces the grid's contents on each call and lays them out centered in rows.
        suggestionsGrid.setList(list);
        suggestionsGrid.setGridDirection(ButtonGridSelectorView.DirectionType.ROW);
        suggestionsGrid.setGridJustifyContent(ButtonGridSelectorView.JustifyContentType.CENTER);
    }
}
