/*
 * Android view for the search field. It inflates the given layout, binds the text field, and
 * reports window attach and detach to the controller. Text changes and editor actions are exposed
 * as Rx observables created on demand; hints and pre-filled text are written straight to the
 * field.
 */
package com.miritec.koko.places.search_input;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.FrameLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.miritec.koko.R2;
import com.miritec.koko.base_ui.TextFieldFormViewWithCancel;
import com.miritec.koko.base_ui.ViewUtils;
import com.miritec.kokocore.mvp.MvpView;
import com.miritec.kokocore.mvp.ViewState;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import java.util.Objects;

public class SearchInputView extends FrameLayout implements SearchInputMvpView {

    @BindView(R2.id.input_suggestion_edit_text)
    TextFieldFormViewWithCancel inputSuggestionEditText;

    private SearchInputController<SearchInputMvpView> presenter;

    public SearchInputView(Context context, SearchInputController<SearchInputMvpView> viewHolder, int layoutId) {
        super(context);
        presenter = viewHolder;
        // requireNonNull makes a missing inflater service fail here rather than at inflate.
        LayoutInflater inflater = (LayoutInflater) Objects.requireNonNull(getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE));
        // Inflating with this view as parent adds the layout's root as a child. ButterKnife.bind
        // must follow, since the text field exists only after inflation.
        inflater.inflate(layoutId, this);
        ButterKnife.bind(this);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Pairs with detachView below: every time the view enters a window, the same view is
        // handed to the controller again.
        presenter.attachView(this);
        inputSuggestionEditText.focusWithKeyboard();
    }


    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        presenter.detachView(this);
    }

    @Override
    public void addChild(MvpView child) {
        addView(child.getView());
    }

    @Override
    public void removeChild(MvpView child) {
        removeView(child.getView());
    }

    @Override
    public void render(ViewState viewState) {
        // do nothing
    }

    @Override
    public void refresh() {
        removeAllViews();
    }

    @Override
    public void renderOverlay(ViewState viewState) {
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public Context getViewContext() {
        return ViewUtils.getActivity(this.getContext());
    }

    @Override
    public void showHint(int iconId, int hintId) {
        inputSuggestionEditText.setCompoundDrawables(iconId, 0, 0, 0);
        inputSuggestionEditText.setEditTextHint(hintId);
    }

    @Override
    public void showFormattedHint(int iconId, int hintId, String data) {
        inputSuggestionEditText.setCompoundDrawables(iconId, 0, 0, 0);
        // getString formats the resource with data as its argument. For example, a hint resource
        // "Search in %s" with data "Paris" shows "Search in Paris".
        inputSuggestionEditText.setEditTextHint(getContext().getString(hintId, data));
    }

    /**
     * Runs once for each subscription to getTextChangeObservable. The watcher emits the whole
     * current text on every onTextChanged, and the stream never completes.
     */
    private void emitTextChanges(final ObservableEmitter<CharSequence> e) throws Exception {
        inputSuggestionEditText.setExternalTextWatcher(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                e.onNext(s);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /***
     * Converts a EditText view to Rx Observable of text changes.
     *
     * @return - Observable
     */
    @Override
    public Observable<CharSequence> getTextChangeObservable() {
        // Nothing is registered until subscription, and each subscriber installs its own watcher
        // through setExternalTextWatcher.
        return Observable.create((ObservableOnSubscribe<CharSequence>) this::emitTextChanges);
    }

    private static boolean isImeDone(Integer actionId) throws Exception {
        // actionId is unboxed for the comparison, so a null value would throw
        // NullPointerException.
        return actionId == EditorInfo.IME_ACTION_DONE;
    }

    @Override
    public Observable<Integer> getEditorActionsObservable() {
        // The predicate passed to editorActions holds only for the Done action.
        return inputSuggestionEditText.editorActions(actionId -> isImeDone(actionId));
    }

    @Override
    public void setPreFilledText(String preFilledText) {
        // Null or empty text is ignored, so setPreFilledText("") leaves the current contents in
        // place rather than clearing them.
        if (!TextUtils.isEmpty(preFilledText)) inputSuggestionEditText.setText(preFilledText);
    }
}
