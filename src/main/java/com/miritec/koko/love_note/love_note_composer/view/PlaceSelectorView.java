/*
 * Full-screen list for picking a place: a toolbar with a back arrow above a list, with a header
 * showing the circle name and rows showing places. Attaching to a window attaches the view to
 * ComposerPresenter, which starts the interactor, and builds the child views. Detaching resets the
 * status bar colour and detaches from the presenter. Tapping a row goes back one screen and
 * reports the row's index to the presenter.
 */
package com.miritec.koko.love_note.love_note_composer.view;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.miritec.koko.R2;
import com.miritec.koko.base_ui.ViewUtils;
import com.miritec.koko.love_note.ui.LoveNoteAdapter;
import com.miritec.koko.love_note.ui.PlaceCellUiModel;
import com.miritec.koko.love_note.ui.PlaceSelectorHeaderAdapter;
import com.miritec.kokocore.base_ui.LoadingContent;
import com.miritec.kokocore.conductor.ConductorUtils;
import com.miritec.kokocore.mvp.MvpView;
import com.miritec.kokocore.mvp.ViewState;
import com.miritec.kokocore.utils.adapter.CompositeAdapter;

import java.util.List;

public class PlaceSelectorView extends ConstraintLayout implements PlaceSelectorMvpView, LoveNoteAdapter.PlaceClickListener {
    /**
     * Set through setPresenter before the view is attached; onAttachedToWindow and
     * onDetachedFromWindow both use it.
     */
    private ComposerPresenter<PlaceSelectorMvpView> presenter;
    private Toolbar toolbar;
    private RecyclerView recyclerView;
    private LoadingContent loadingContent;
    private LoveNoteAdapter placesAdapter;
    private PlaceSelectorHeaderAdapter headerAdapter;

    public void setPresenter(ComposerPresenter<PlaceSelectorMvpView> presenter) {
        this.presenter = presenter;
    }

    public PlaceSelectorView(Context context) {
        this(context, null);
    }

    public PlaceSelectorView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PlaceSelectorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // inflate adds the layout's views into this view, so setupViews can find the toolbar, list
        // and loader by id.
        inflate(context, R2.layout.place_selector_view, this);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        presenter.attachView(this);
        // Runs on every attach, so each reattach rebuilds both adapters and the composite adapter
        // from scratch.
        setupViews();
    }

    private void setupViews() {
        ViewUtils.addStatusBarMargin(this);
        // setStatusBarColor exists only from API 21, hence the version check; older devices keep
        // their own status bar colour.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            ViewUtils.getActivity(getContext()).getWindow().setStatusBarColor(getContext().getResources().getColor(R2.color.white));

        toolbar = findViewById(R2.id.toolbar);
        recyclerView = findViewById(R2.id.places_list);
        loadingContent = findViewById(R2.id.places_list_loader);

        toolbar.setNavigationIcon(R2.drawable.abc_ic_ab_back_material);
        toolbar.setNavigationOnClickListener(this::onBackClicked);
        toolbar.setVisibility(VISIBLE);
        toolbar.setTitle(R2.string.place_list_title);

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        placesAdapter = new LoveNoteAdapter(this);
        headerAdapter = new PlaceSelectorHeaderAdapter();
        // The header adapter is added first, so the circle-name header sits above the place rows.
        recyclerView.setAdapter(new CompositeAdapter.Builder()
                .addAdapter(headerAdapter)
                .addAdapter(placesAdapter)
                .build());
    }

    private void onBackClicked(View view) {
        ViewUtils.getActivity(getContext()).onBackPressed();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        resetStatusBar();
        // The status bar is reset before detaching from the presenter, which stops the
        // interactor's subscriptions.
        presenter.detachView(this);
    }

    private void resetStatusBar() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            ViewUtils.getActivity(getContext()).getWindow().setStatusBarColor(getContext().getResources().getColor(R2.color.transparent));

    }

    @Override
    public void addChild(MvpView view) {
        addView(view.getView());
    }

    @Override
    public void removeChild(MvpView view) {
        removeView(view.getView());
    }

    @Override
    public void refresh() {
        // Removes every child, including the inflated toolbar and list.
        removeAllViews();
    }

    @Override
    public Context getViewContext() {
        // Returns the activity found from this view's context, not the context itself.
        return ViewUtils.getActivity(getContext());
    }

    @Override
    public void renderOverlay(ViewState viewState) {
        ConductorUtils.popScreenFromView(viewState, this);
    }

    @Override
    public void render(ViewState viewState) {
        // Left Blank
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void setPlacesUIData(List<PlaceCellUiModel> placesUiData) {
        // Replaces the list rows and swaps the loader for the list; the loader stays until the
        // first list arrives.
        placesAdapter.setItems(placesUiData);
        loadingContent.showContent();
    }

    @Override
    public void onPlaceSelected(int index) {
        // Goes back first, then reports the index. selectPlace reads the interactor's stored
        // entity list, which onStop's dispose leaves untouched, so the lookup still works even if
        // going back has already detached this view.
        ViewUtils.getActivity(getContext()).onBackPressed();
        presenter.selectPlace(index);
    }

    @Override
    public void setCircleName(String circleName) {
        // getString puts the circle name into the header text as its format argument.
        headerAdapter.setHeaderText(getContext().getString(R2.string.x_places_title, circleName));
    }
}
