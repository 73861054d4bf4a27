/*
 * Custom view for the love-note composer. The constructor inflates the given layout, binds the
 * outer view, the notes area and the place cell, and wires listeners: tapping the place cell asks
 * the presenter to refresh, typing toggles the preview button, and preview clicks are exposed as
 * an observable. The view attaches itself to its ComposerScreenPresenter when added to a window
 * and detaches when removed, while the presenter pushes places, users and the user listener back
 * through the ComposerView setters.
 */
package com.miritec.koko.love_note.love_note_composer;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.miritec.koko.R;
import com.miritec.koko.base_ui.ViewUtils;
import com.miritec.koko.love_note.ui.PlaceCellUiModel;
import com.miritec.koko.love_note.ui.user_selector.LoveNoteUser;
import com.miritec.koko.love_note.ui.user_selector.LoveNoteUserAdapter;
import com.miritec.koko.love_note.ui.user_selector.LoveNoteUserSelector;
import com.miritec.kokocore.conductor.ConductorUtils;
import com.miritec.kokocore.mvp.MvpView;
import com.miritec.kokocore.mvp.ViewState;

import io.reactivex.Observable;

import java.util.List;

public class LoveNoteComposerView extends CoordinatorLayout implements ComposerView {

    /**
     * Holder for the place-cell views, bound inside notesLayout's placesCell view.
     */
    PlacesCell placesCell;
    LoveNotesLayout notesLayout;
    @BindView(R.id.love_notes_layout)
    View layoutLoveNotes;
    /**
     * The same selector instance as notesLayout.userSelector, kept for the setters.
     */
    LoveNoteUserSelector userSelector;
    private ComposerScreenPresenter presenter;
    /**
     * Created once from preview button clicks, so every getPreviewObservable call returns the same
     * stream.
     */
    Observable<Object> previewObservable;
    /**
     * Id of the place shown; the preview stays disabled while it is null or empty.
     */
    private String placeId = null;

    @OnClick(R.id.close_btn)
    void onClose() {
        close();
    }

    public LoveNoteComposerView(Context context, ComposerScreenPresenter presenter, int layoutUid) {
        super(context);
        this.presenter = presenter;
        inflateLayout(layoutUid);
    }

    /**
     * Binding order matters: the outer bind sets layoutLoveNotes, which the notes-area bind uses
     * as its root, and notesLayout.placesCell has to be bound before the place cell can bind
     * inside it.
     */
    private void inflateLayout(int layoutUid) {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(layoutUid, this);
        ButterKnife.bind(this);
        this.setOnClickListener(null);
        notesLayout = new LoveNotesLayout();
        ButterKnife.bind(notesLayout, layoutLoveNotes);
        // The preview starts disabled; only the text watcher below enables it.
        notesLayout.previewButton.setEnabled(false);
        notesLayout.previewButton.setBackgroundResource(R.drawable.rounded_btn_disabled);

        placesCell = new PlacesCell();
        ButterKnife.bind(placesCell, notesLayout.placesCell);
        placesCell.showDownArrow();
        userSelector = notesLayout.userSelector;
        previewObservable = com.jakewharton.rxbinding2.view.RxView.clicks(notesLayout.previewButton);
        notesLayout.placesCell.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                presenter.refresh2();
            }
        });
        notesLayout.messageEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                // Both a non-empty message and a non-empty place id are needed: for example, text
                // "hi" with placeId still null keeps the preview disabled.
                if (editable.length() > 0 && !TextUtils.isEmpty(placeId)) {
                    notesLayout.previewButton.setEnabled(true);
                    notesLayout.previewButton.setBackgroundResource(R.drawable.rounded_btn_primary);
                } else {
                    notesLayout.previewButton.setEnabled(false);
                    notesLayout.previewButton.setBackgroundResource(R.drawable.rounded_btn_disabled);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });
    }

    @Override
    public Context getViewContext() {
        return ViewUtils.getActivity(getContext());
    }

    @Override
    public void refresh() {

    }

    @Override
    public void render(ViewState uiModel) {
        // Both render methods hand the state to ConductorUtils with this view as the host.
        ConductorUtils.pushScreenToView(uiModel, this);
    }

    @Override
    public void renderOverlay(ViewState state) {
        ConductorUtils.popScreenFromView(state, this);
    }

    @Override
    public void addChild(MvpView childView) {

    }

    @Override
    public void removeChild(MvpView childView) {

    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The presenter is tied to this view only while it is in a window; onDetachedFromWindow
        // undoes this.
        presenter.attachView(this);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        presenter.detachView(this);
    }

    @Override
    public Observable<Object> getPreviewObservable() {
        return previewObservable;
    }

    @Override
    public String getMessage() {
        // Returns the current text, which may be empty.
        return notesLayout.messageEditText.getText().toString();
    }

    @Override
    public void close() {
        // Hides the keyboard before popping the current controller of the router that holds this
        // view.
        ViewUtils.hideKeyboard(getContext(), getWindowToken());
        ConductorUtils.findRouter(this).popCurrentController();
    }

    @Override
    public void setPlaceCellUi(PlaceCellUiModel placeItem) {
        placesCell.bindPlace(placeItem);
        // Stores the place id so the text watcher can gate the preview button.
        placeId = placeItem.getPlaceId();
    }

    @Override
    public void setUsers(List<LoveNoteUser> members) {
        userSelector.setUserList(members);
    }

    @Override
    public void setUserSelectedListener(LoveNoteUserAdapter.OnUserSelectedListener listener) {
        userSelector.setUserSelectedListener(listener);
    }

    /**
     * Filled by ButterKnife from the notes-area view.
     */
    static class LoveNotesLayout {
        @BindView(R.id.avatars)
        LoveNoteUserSelector userSelector;
        @BindView(R.id.message)
        EditText messageEditText;
        @BindView(R.id.btn_preview)
        Button previewButton;
        @BindView(R.id.places_cell)
        View placesCell;
    }

    static class PlacesCell {
        @BindView(R.id.alert_icon)
        ImageView imageView;
        @BindView(R.id.place_name)
        TextView placeName;

        /**
         * Replaces the icon with a down arrow; called once while inflating.
         */
        void showDownArrow() {
            imageView.setImageDrawable(ContextCompat.getDrawable(imageView.getContext(),
                    R.drawable.ic_down_arrow));
        }

        void bindPlace(PlaceCellUiModel placeItem) {
            // A null or empty place id shows the love_note_add_a_place string instead of a place
            // name.
            if (!TextUtils.isEmpty(placeItem.getPlaceId())) {
                placeName.setText(placeItem.getPlaceName());
            } else {
                placeName.setText(R.string.love_note_add_a_place);
            }
        }
    }
}
