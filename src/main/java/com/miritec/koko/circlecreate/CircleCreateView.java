/*
 * Search-bar list view for naming a new circle. On attach it sets up the toolbar search field,
 * blocks symbol and surrogate characters, sends every text change into the presenter's query
 * subject, and shows the keyboard. The back button pops to the router root at once when the field
 * is empty; otherwise it first asks for confirmation through a presenter dialog. setPresenter must
 * run before attach, because the watcher writes to the subject that setPresenter fetches.
 */
package com.miritec.koko.circlecreate;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.miritec.android.shared.utils.AndroidUtils;
import com.miritec.koko.R;
import com.miritec.koko.base_list.BaseListView;
import com.miritec.koko.base_ui.ViewUtils;
import com.miritec.koko.base_ui.dialogs.KokoDialog;
import com.miritec.kokocore.base_ui.BaseDialogView;
import com.miritec.kokocore.conductor.BaseActivity;

import io.reactivex.subjects.PublishSubject;

public class CircleCreateView extends BaseListView implements CircleCreateListView {

    CircleCreatePresenter presenter2;

    private PublishSubject<String> searchSubject;

    private TextWatcher searchWatcher;

    public CircleCreateView(Context context) {
        super(context);
    }

    public CircleCreateView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CircleCreateView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setPresenter(CircleCreatePresenter presenter) {
        super.setPresenter(presenter);

        // The presenter is kept under its concrete type for the dialog call and the query subject.
        presenter2 = presenter;
        searchSubject = presenter2.getQueryPublisher();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        setupSearchBar();
        ViewUtils.showKeyboard(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    private  void setupSearchBar() {
        Toolbar toolbar = ViewUtils.setupToolbar(this, false);
        toolbar.setVisibility(VISIBLE);
        // The search layout is inflated into the toolbar only once, so a reattach reuses the
        // existing field.
        if (toolbar.findViewById(R.id.base_search_text) == null) {
            LayoutInflater.from(getContext()).inflate(R.layout.base_search_bar_view, toolbar);
        }
        EditText searchEditText = toolbar.findViewById(R.id.base_search_text);
        if (searchEditText != null) {
            // The old watcher is removed before a new one is added, so a reattach does not leave
            // two watchers on the field.
            if (searchWatcher != null) {
                searchEditText.removeTextChangedListener(searchWatcher);
            }
            // The field is cleared while no watcher is attached, so this reset does not emit an
            // empty query.
            searchEditText.setText("");
            searchEditText.setHint(R.string.circles_name_title);
            // setFilters replaces any filters already on the field with this single one.
            searchEditText.setFilters(new InputFilter[] { new CharacterFilter() });
            searchWatcher = new TextWatcher() {

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Emits the whole current text on every edit, including an empty string once
                    // the field is cleared.
                    searchSubject.onNext(s.toString());
                }
            };
            searchEditText.addTextChangedListener(searchWatcher);
            searchEditText.requestFocus();
            AndroidUtils.placeCursorAtEnd(searchEditText);
        }
        toolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_material);
        toolbar.setNavigationOnClickListener(v -> CircleCreateView.this.onNavigationClick(searchEditText, v));
    }

    private void onNavigationClick(EditText searchEditText, View v) {
        if (TextUtils.isEmpty(searchEditText.getText().toString())) {
            navigateBack();
        } else {
            ViewUtils.hideKeyboard(getContext(), getWindowToken());
            // Yes dismisses the dialog and then navigates back; No only dismisses it.
            presenter2.showDialog(R.string.cancel_changes_title,
                    R.string.cancel_changes_msg,
                    R.string.yes,
                    R.string.no,
                    dialog -> onDiscardConfirmed(dialog),
                    BaseDialogView::dismissDialog);
        }
    }

    private void onDiscardConfirmed(KokoDialog kokoDialog) throws Exception {
        kokoDialog.dismissDialog();
        navigateBack();
    }

    /**
     * popToRoot removes every controller above the root, not just this screen.
     */
    public void navigateBack() {
        ((BaseActivity) getContext()).getRouter().popToRoot();
    }

    /**
     * Shows a short custom toast with the text of the given string resource.
     */
    public void onScrollStateChanged(int resId) {
        Toast toast = AndroidUtils.makeCustomToast(getContext(), getContext().getString(resId), Toast.LENGTH_SHORT);
        toast.show();
    }

    private class CharacterFilter implements InputFilter {

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            // One blocked character rejects the whole inserted span: returning "" drops it, and
            // returning null keeps the input unchanged. For example, pasting "ab" followed by a
            // character stored as a surrogate pair returns "", so none of it is inserted.
            for (int i = start; i < end; i++) {
                int type = Character.getType(source.charAt(i));
                if (type == Character.OTHER_SYMBOL || type == Character.SURROGATE) {
                    return "";
                }
            }
            return null;
        }
    }
}
