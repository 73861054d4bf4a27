/*
 * Forwards a list view's lifecycle events to a listener and relays list, dialog, toolbar and
 * empty-state commands to whichever BaseListView2 is currently attached. Each lifecycle callback
 * from the base class goes through a protected dispatch method, so a subclass can override that
 * step, and each dispatch method calls one method on listener. The listener must be set through
 * setListener before any lifecycle callback arrives, because the dispatch methods call it without
 * a null check. Every view command first fetches the view and does nothing when none is attached.
 */
package com.miritec.koko.base_list;

import com.miritec.koko.R;
import com.miritec.koko.base_list.model.ListItem;
import com.miritec.koko.base_list.model.ViewHolderModel;
import com.miritec.koko.base_ui.dialogs.KokoDialog;
import com.miritec.koko.presenter.LifecyclePresenter;
import com.miritec.kokocore.mvp.MvpView;
import com.miritec.kokocore.mvp.ViewState;

import io.reactivex.Observable;
import io.reactivex.functions.Consumer;

import java.util.List;

public class BaseListPresenter2 extends LifecyclePresenter {

    /**
     * Receives every lifecycle and empty-state event; package-private, and also reachable through
     * getListener.
     */
    BaseListPresenter listener;

    @Override
    protected void onViewAttached(MvpView view) {
        dispatchPause((BaseListView2) view);
    }


    @Override
    protected void onViewDetached(MvpView view) {
        dispatchResume((BaseListView2) view);
    }


    @Override
    protected void onCreate(MvpView view) {
        dispatchStart((BaseListView2) view);
    }

    @Override
    protected void onDestroy(MvpView view) {
        dispatchStop((BaseListView2) view);
    }

    public void setListener(BaseListPresenter listener) {
        this.listener = listener;
    }

    public BaseListPresenter getListener() {
        return listener;
    }

    protected void dispatchStart(BaseListView2 view) {
        listener.onCreate();
    }

    protected void dispatchStop(BaseListView2 view) {
        listener.onPause();
    }

    protected void dispatchPause(BaseListView2 view) {
        listener.onStart();
    }

    protected void dispatchResume(BaseListView2 view) {
        listener.onStop();
    }


    /**
     * Returns null rather than an empty stream when no view is attached, so callers must check
     * before subscribing.
     */
    Observable<ListItem.ItemKey> observeItemSelected() {
        BaseListView2 view = (BaseListView2) getView();
        return view != null ? view.getItemSelectedObservable() : null;
    }

    Observable<Integer> observeUpdates() {
        BaseListView2 view = (BaseListView2) getView();
        return view != null ? view.getUpdateObservable() : null;
    }

    /**
     * Index and item are passed through unchecked; the range rules are those of the view
     * implementation.
     */
    void addItem(int index, ViewHolderModel item) {
        BaseListView2 view = (BaseListView2) getView();
        if (view != null) {
            view.addItem(index, item);
        }
    }


    void addItems(int index, List<? extends ViewHolderModel> items) {
        BaseListView2 view = (BaseListView2) getView();
        if (view != null) {
            view.addItems(index, items);
        }
    }


    void removeItem(int index) {
        BaseListView2 view = (BaseListView2) getView();
        if (view != null) {
            view.removeItem(index);
        }
    }

    void removeItems(List<Integer> indexes) {
        BaseListView2 view = (BaseListView2) getView();
        if (view != null) {
            view.removeItems(indexes);
        }
    }

    void updateItems(List<? extends ViewHolderModel> items) {
        BaseListView2 view = (BaseListView2) getView();
        if (view != null) {
            view.updateItems(items);
        }
    }

    public void showDialog(int title, int desc, int okTextId, int cancelTextId, Consumer<KokoDialog> okListener, Consumer<KokoDialog> cancelListener) {
        BaseListView2 view = (BaseListView2) getView();
        if (view != null) {
            view.showDialog(title, desc, okTextId, cancelTextId, okListener, cancelListener);
        }
    }

    public void showTextDialog(String title, String desc, String okText, String cancelText, Consumer<KokoDialog> okListener, Consumer<KokoDialog> cancelListener) {
        BaseListView2 view = (BaseListView2) getView();
        if (view != null) {
            view.showTextDialog(title, desc, okText, cancelText, okListener, cancelListener);
        }
    }

    /**
     * Hands the view's renderOverlay a null value; the cast gives that null the ViewState type.
     */
    public void clearSelection() {
        BaseListView2 view = (BaseListView2) getView();
        if (view != null) {
            view.renderOverlay((ViewState) null);
        }
    }

    public void setupToolbar2(String title) {
        BaseListView2 view = (BaseListView2) getView();
        if (view != null) {
            view.setupToolbar(title);
        }
    }

    /**
     * Always uses the empty_state_list layout, so callers supply only the resource ids and color
     * shown inside it.
     */
    protected void showEmptyState(int illustration, int title, int description,
                                  int a11yDescription, int actionText,
                                  int backgroundColor) {
        BaseListView2 view = (BaseListView2) getView();
        if (view != null) {
            view.showEmptyState(R.layout.empty_state_list, illustration, title, description, a11yDescription, actionText, backgroundColor);
        }
    }

    /**
     * Public so the destroy event can be fired directly as well as through onViewDestroyed.
     */
    public void dispatchDestroy() {
        listener.onDestroy();
    }

    /**
     * The destroyed view is ignored; only the listener hears of the event.
     */
    void onViewDestroyed(BaseListView2 view) {
        dispatchDestroy();
    }

    /**
     * Relays a tap on the empty state's action to the listener, which must already be set.
     */
    protected void onEmptyStateResolutionClicked() {
        listener.onEmptyStateButtonClicked();
    }
}
