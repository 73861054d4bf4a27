/*
 * Shows list items in a RecyclerView backed by a FlexibleAdapter, with an optional empty-state
 * layout and toolbar, and applies the presenter's insert, remove and replace calls to the adapter.
 * setAdapter must run before the streams are read, because it calls initialize, which builds the
 * shared item-click and item-count streams from adapter listeners. On attach the views are bound,
 * the adapter is placed on the RecyclerView and the view attaches itself to the presenter. On
 * detach it detaches from the presenter and drops pending updates. EmptyStateObserver watches the
 * adapter and switches between the list and an empty-state layout inflated from a ViewStub.
 */
package com.miritec.koko.base_list;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bluelinelabs.conductor.Router;
import com.miritec.koko.R;
import com.miritec.koko.base_list.model.ListItem;
import com.miritec.koko.base_list.model.ViewHolderModel;
import com.miritec.koko.base_ui.ViewUtils;
import com.miritec.koko.base_ui.dialogs.KokoDialog;
import com.miritec.kokocore.base_ui.CustomNestedScrollView;
import com.miritec.kokocore.conductor.ConductorUtils;
import com.miritec.kokocore.conductor.ControllerScreen;
import com.miritec.kokocore.mvp.MvpView;
import com.miritec.kokocore.mvp.ViewState;
import com.miritec.utils360.error_handling.Preconditions;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.ISectionable;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;

import java.util.Collections;
import java.util.List;

public class BaseListView extends FrameLayout implements BaseListView2 {

    @BindView(R.id.recycler_view)
    protected RecyclerView recyclerView;
    @BindView(android.R.id.empty)
    protected ViewStub emptyView;
    @BindView(R.id.custom_nested_scroll_view)
    protected CustomNestedScrollView customNestedScrollView;

    protected BaseListPresenter2 presenter;
    protected FlexibleAdapter<ListItem> adapter;
    private Observable<ListItem.ItemKey> itemSelectedObservable;
    private Observable<Integer> updateObservable;
    /**
     * The empty-state observer is kept so that setAdapter can move it to a new adapter and
     * showEmptyState can replace it.
     */
    private RecyclerView.AdapterDataObserver adapterDataObserver;
    /**
     * A title resource that is applied again on each attach; 0 means none, either because no
     * resource was set or because a string title replaced it.
     */
    private int toolbarTitleResId;
    /**
     * Tracks updateItems work that is still waiting for the main thread; it is cleared on detach.
     */
    protected final CompositeDisposable disposables = new CompositeDisposable();

    public BaseListView(Context context) {
        this(context, null, 0);
    }

    public BaseListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BaseListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Needs a non-null adapter, so it is reached through setAdapter. Because of share, one adapter
     * listener serves all subscribers of each stream, and that listener is only added in create
     * when the first subscriber arrives. An empty-state observer made for an earlier adapter is
     * registered again on the new one.
     */
    public void initialize() {
        adapter.setAnimationOnForwardScrolling(true);
        adapter.setAnimationOnReverseScrolling(true);

        itemSelectedObservable = Observable.create(this::subscribeItemClicks)
                .share();
        if (adapterDataObserver != null) {
            adapter.registerAdapterDataObserver(adapterDataObserver);
        }
        updateObservable = Observable.create(this::subscribeEmptyViewUpdates)
                .share();
    }

    private void subscribeItemClicks(ObservableEmitter<ListItem.ItemKey> emitter) throws Exception {
        FlexibleAdapter.OnItemClickListener onClickListener = (view, position) -> emitItemSelection(emitter, position);
        adapter.addListener(onClickListener);
    }

    /**
     * A click on a position that has no item fails an assertion instead of emitting a key. The
     * method always returns false to the adapter.
     */
    private boolean emitItemSelection(ObservableEmitter<ListItem.ItemKey> emitter, int position) {
        ListItem selectedItem = adapter.getItem(position);
        if (selectedItem != null) {
            emitter.onNext(selectedItem.getKey());
        } else {
            Preconditions.failAssertion("Selected item was null!");
        }
        return false;
    }

    private void subscribeEmptyViewUpdates(ObservableEmitter<Integer> emitter) throws Exception {
        // The cast tells the lambda which adapter listener interface to implement, so every update
        // reported by the adapter emits the current item count.
        adapter.addListener((FlexibleAdapter.OnUpdateListener) itemCount -> emitter.onNext(itemCount));
    }

    public void setPresenter(BaseListPresenter2 presenter) {
        this.presenter = presenter;
    }

    /**
     * The empty-state observer is unregistered from the old adapter before the swap, so it stops
     * reacting to that adapter; initialize then registers it on the new one.
     */
    public void setAdapter(FlexibleAdapter<ListItem> adapter) {
        if (this.adapter != null && adapterDataObserver != null) {
            this.adapter.unregisterAdapterDataObserver(adapterDataObserver);
        }
        this.adapter = adapter;
        initialize();
    }

    public void clearAdapter() {
        // Only removes the adapter from the RecyclerView; the adapter field and its listeners
        // remain.
        recyclerView.setAdapter(null);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The views are bound on every attach. recyclerView is a required binding and is non-null
        // below, while emptyView and customNestedScrollView may be null.
        ButterKnife.bind(this);

        // The adapter and a new LinearLayoutManager are set only when the RecyclerView does not
        // already hold this adapter, so reattaching with the same adapter keeps its layout
        // manager.
        if (recyclerView.getAdapter() == null || recyclerView.getAdapter() != adapter) {
            recyclerView.setAdapter(adapter);
            recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
            recyclerView.setNestedScrollingEnabled(false);
        }

        if (customNestedScrollView != null) {
            customNestedScrollView.setOnTouchEventActionListener(this::onScrollStateChanged);
        }

        // Each attach returns the list to its first position.
        recyclerView.scrollToPosition(0);
        // setPresenter must have run before attach, because presenter is dereferenced here, on
        // detach and in destroy.
        presenter.attachView(this);
        // A title resource stored by setupToolbar(int) is applied again on each attach; 0 skips
        // this step.
        if (toolbarTitleResId != 0) {
            setupToolbar(toolbarTitleResId);
        }
    }

    /**
     * Only a state value of 2 hides the keyboard and moves focus to the list; other values are
     * ignored.
     */
    private void onScrollStateChanged(int scrollState) {
        if (scrollState == 2) {
            ViewUtils.hideKeyboard(getViewContext(), getWindowToken());
            recyclerView.setFocusable(true);
            recyclerView.requestFocus();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        if (customNestedScrollView != null) {
            // The touch listener is removed so that the scroll view no longer calls into this
            // detached view.
            customNestedScrollView.setOnTouchEventActionListener(null);
        }

        presenter.detachView(this);
        // clear disposes pending item updates but leaves the container usable, so updates made
        // after a later reattach can still be tracked.
        disposables.clear();
    }

    /**
     * This view does not support addChild, removeChild or refresh; each one fails an assertion
     * when called.
     */
    @Override
    public void addChild(MvpView child) {
        Preconditions.failAssertion("This function is not intended to be used or should be implemented");
    }

    @Override
    public void removeChild(MvpView child) {
        Preconditions.failAssertion("This function is not intended to be used or should be implemented");
    }

    @Override
    public void refresh() {
        Preconditions.failAssertion("This function is not intended to be used or should be implemented");
    }

    @Override
    public Context getViewContext() {
        return getContext();
    }

    @Override
    public void render(ViewState viewState) {
        ConductorUtils.pushScreenToView(viewState, this);
    }

    /**
     * Pops an overlay from the nearest Conductor router. A null state pops the current controller;
     * any other state must be a ControllerScreen, or the cast fails, and its controller is popped.
     * If no router is found, nothing happens.
     */
    @Override
    public void renderOverlay(ViewState viewState) {
        Router findRouter = ConductorUtils.findRouter(this);
        if (findRouter != null) {
            if (viewState == null) {
                findRouter.popCurrentController();
            } else {
                findRouter.popController(((ControllerScreen) viewState).getController());
            }
        }
    }

    /**
     * Inserts the item into the section named by its own header. The model's item must implement
     * ISectionable, or the cast throws.
     */
    @Override
    public void addItem(int position, ViewHolderModel item) {
        Preconditions.checkNotNull(adapter);
        insertItem(position, (ISectionable) item.getItem());
    }

    @Override
    public void addItems(int position, List<? extends ViewHolderModel> items) {
        Preconditions.checkNotNull(adapter);
        // Reverses the caller's list in place, then inserts each item at the same position, so
        // each insert pushes the previous ones down. For example, [A, B, C] at position 2 is
        // inserted as C, then B, then A, each at 2, which leaves A, B, C in order starting at 2.
        Collections.reverse(items);
        for (ViewHolderModel item : items) {
            insertItem(position, (ISectionable) item.getItem());
        }
    }

    @Override
    public void removeItem(int position) {
        Preconditions.checkNotNull(adapter);
        adapter.removeItem(position);
    }

    @Override
    public void removeItems(List<Integer> positions) {
        Preconditions.checkNotNull(adapter);
        adapter.removeItems(positions);
    }

    /**
     * Converts each model to its ListItem, where an item that is not a ListItem fails the cast and
     * ends the stream with an error. It then replaces the adapter's whole data set on the main
     * thread with animation enabled. The subscription is tracked so that detaching cancels work
     * still pending.
     */
    @Override
    public void updateItems(List<? extends ViewHolderModel> items) {
        Preconditions.checkNotNull(adapter);
        disposables.add(Observable.fromIterable(items)
                .map(ViewHolderModel::getItem)
                .cast(ListItem.class)
                .toList()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::updateItems2));
    }
    
    private void updateItems2(List items) throws Exception {
        adapter.updateDataSet(items, true);
    }

    /**
     * Both stream getters fail the check if they are called before setAdapter has run initialize.
     */
    @Override
    public Observable<ListItem.ItemKey> getItemSelectedObservable() {
        Preconditions.checkNotNull(itemSelectedObservable);
        return itemSelectedObservable;
    }

    @Override
    public Observable<Integer> getUpdateObservable() {
        Preconditions.checkNotNull(updateObservable);
        return updateObservable;
    }

    private void insertItem(int position, ISectionable i) {
        // The position is the index inside the header's section, as addItemToSection expects, not
        // an index in the whole list.
        adapter.addItemToSection(i, i.getHeader(), position);
    }

    /**
     * Stores the resource id so that onAttachedToWindow can apply it again, then shows the toolbar
     * with that title.
     */
    public void setupToolbar(int titleResId) {
        toolbarTitleResId = titleResId;
        Toolbar toolbar = ViewUtils.setupToolbar(this, true);
        toolbar.setTitle(titleResId);
        toolbar.setVisibility(VISIBLE);
    }

    @Override
    public View getView() {
        return this;
    }

    /**
     * Clears the stored resource id so that a later reattach does not overwrite this string title.
     */
    @Override
    public void setupToolbar(String title) {
        toolbarTitleResId = 0;
        Toolbar toolbar = ViewUtils.setupToolbar(this, true);
        toolbar.setTitle(title);
        toolbar.setVisibility(VISIBLE);
    }

    /**
     * Resolves the four string resources from the view's context, then builds and shows a dialog
     * that cannot be cancelled; the two consumers handle the button clicks.
     */
    @Override
    public void showDialog(int title, int body, int primaryButton, int secondaryButton,
                           Consumer<KokoDialog> onPrimaryClick,
                           Consumer<KokoDialog> onSecondaryClick) {
        final KokoDialog.Builder builder = new KokoDialog.Builder();
        final Context context = getContext();

        builder.setTitle(context.getString(title))
                .setBody(context.getString(body))
                .setPrimaryButton(context.getString(primaryButton))
                .setSecondaryButton(context.getString(secondaryButton))
                .setClickable(false)
                .setCancelable(false)
                .setOnPrimaryClick(onPrimaryClick)
                .setOnSecondaryClick(onSecondaryClick)
                .build(getViewContext()).showDialog();
    }

    /**
     * Shows the same kind of dialog as showDialog, but takes ready-made strings instead of
     * resource ids.
     */
    @Override
    public void showTextDialog(String title, String body, String primaryButton,
                               String secondaryButton, Consumer<KokoDialog> onPrimaryClick,
                               Consumer<KokoDialog> onSecondaryClick) {
        new KokoDialog.Builder()
                .setTitle(title)
                .setBody(body)
                .setPrimaryButton(primaryButton)
                .setSecondaryButton(secondaryButton)
                .setClickable(false)
                .setCancelable(false)
                .setOnPrimaryClick(onPrimaryClick)
                .setOnSecondaryClick(onSecondaryClick)
                .build(getViewContext()).showDialog();
    }

    /**
     * Does nothing if the layout has no empty stub. The layout resource only takes effect if it is
     * set before the stub inflates. Any previous observer is unregistered before the new one is
     * registered, so only the latest resource ids are used. If no adapter is set yet, only the
     * layout is stored. The new observer requires the RecyclerView to already hold an adapter.
     */
    @Override
    public void showEmptyState(int layoutResId, int icon0ResId, int icon1ResId, int icon2ResId,
                               int titleResId, int messageResId, int resolutionButtonResId) {
        if (emptyView == null) {
            return;
        }
        emptyView.setLayoutResource(layoutResId);
        if (adapter != null) {
            if (adapterDataObserver != null) {
                adapter.unregisterAdapterDataObserver(adapterDataObserver);
            }
            adapterDataObserver = new EmptyStateObserver(recyclerView, emptyView, presenter,
                    icon0ResId, icon1ResId, icon2ResId, titleResId, messageResId,
                    resolutionButtonResId);
            adapter.registerAdapterDataObserver(adapterDataObserver);
        }
    }

    /**
     * Tells the presenter that this view is being destroyed.
     */
    public void destroy() {
        presenter.onViewDestroyed(this);
    }

    /**
     * Shows the empty-state layout in place of the list whenever the adapter has no items,
     * inflating it from the stub the first time and binding its optional views to the given
     * resources. The item count is checked again after full changes, inserts and removals.
     */
    static class EmptyStateObserver extends RecyclerView.AdapterDataObserver {

        private final BaseListPresenter2 presenter;
        private final RecyclerView recyclerView;
        private final ViewStub emptyViewStub;
        /**
         * Set once the stub has inflated; a non-null value means bindEmptyState has already run.
         */
        private View emptyStateView;

        @BindView(R.id.empty_state_icon0)
        ImageView icon0;
        private final int icon0ResId;

        @BindView(R.id.empty_state_icon1)
        ImageView icon1;
        private final int icon1ResId;

        @BindView(R.id.empty_state_icon2)
        ImageView icon2;
        private final int icon2ResId;

        @BindView(R.id.empty_state_title)
        TextView title;
        private final int titleResId;

        @BindView(R.id.empty_state_message)
        TextView message;
        private final int messageResId;

        @BindView(R.id.empty_state_resolution_button)
        Button resolutionButton;
        private final int resolutionButtonResId;

        /**
         * Requires the RecyclerView to already hold an adapter, which updateVisibility reads. The
         * visibility is applied right away, so the current item count is reflected without waiting
         * for a change.
         */
        private EmptyStateObserver(RecyclerView recyclerView, ViewStub emptyViewStub,
                                   BaseListPresenter2 presenter, int icon0ResId, int icon1ResId,
                                   int icon2ResId, int title, int message,
                                   int resolutionButton) {
            this.presenter = presenter;
            Preconditions.checkNotNull(recyclerView.getAdapter());
            this.recyclerView = recyclerView;
            this.emptyViewStub = emptyViewStub;

            this.icon0ResId = icon0ResId;
            this.icon1ResId = icon1ResId;
            this.icon2ResId = icon2ResId;
            this.titleResId = title;
            this.messageResId = message;
            this.resolutionButtonResId = resolutionButton;

            updateVisibility();
        }

        @Override
        public void onChanged() {
            updateVisibility();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            updateVisibility();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            updateVisibility();
        }

        /**
         * The first time the count is 0 while the stub still has a parent, the stub is inflated
         * and bound. Inflating removes the stub from its parent, so this branch runs only once.
         * After that, setting the stub's visibility passes through to the inflated view. The list
         * itself is hidden exactly when the adapter is empty.
         */
        private void updateVisibility() {
            final boolean emptyStateVisible = recyclerView.getAdapter().getItemCount() == 0;
            if (emptyStateVisible && emptyStateView == null && emptyViewStub.getParent() != null) {
                emptyStateView = emptyViewStub.inflate();
                bindEmptyState(emptyStateView);
            } else {
                emptyViewStub.setVisibility(emptyStateVisible ? View.VISIBLE : View.GONE);
            }
            recyclerView.setVisibility(emptyStateVisible ? View.GONE : View.VISIBLE);
        }

        /**
         * Views missing from the layout stay null, and a resource id of 0 keeps the layout's own
         * value. The button always gets the click listener, but it is only made visible when a
         * text resource is given.
         */
        private void bindEmptyState(View view) {
            ButterKnife.bind(this, view);
            if (icon0 != null && icon0ResId != 0) {
                icon0.setImageResource(icon0ResId);
            }
            if (icon1 != null && icon1ResId != 0) {
                icon1.setImageResource(icon1ResId);
            }
            if (icon2 != null && icon2ResId != 0) {
                icon2.setImageResource(icon2ResId);
            }
            if (title != null && titleResId != 0) {
                title.setText(titleResId);
            }
            if (message != null && messageResId != 0) {
                message.setText(messageResId);
            }
            if (resolutionButton != null) {
                resolutionButton.setOnClickListener(this::onResolutionClick);
                if (resolutionButtonResId != 0) {
                    resolutionButton.setText(resolutionButtonResId);
                    resolutionButton.setVisibility(View.VISIBLE);
                }
            }
        }

        /**
         * Passes the click to the presenter that was given at construction.
         */
        private void onResolutionClick(View view) {
            presenter.onEmptyStateResolutionClicked();
        }
    }

}
