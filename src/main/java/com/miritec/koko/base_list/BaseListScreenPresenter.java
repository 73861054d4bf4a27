/*
 * Ties a list screen's interactor to the BaseListPresenter2 that drives its view, and passes
 * dialog and selection commands straight through to that presenter. The constructor that takes an
 * interactor registers it as the presenter's listener, so lifecycle events reach it; the
 * presenter-only constructor does not, and the listener must then be set elsewhere. Subclasses
 * provide the queues of item presenters and item interactors that make up the list.
 */
package com.miritec.koko.base_list;

import com.miritec.koko.base_list.model.BaseListInteractor;
import com.miritec.koko.base_list.model.ListItemPresenter;
import com.miritec.koko.base_list.model.ListItemWrapper;
import com.miritec.koko.base_list.model.ViewHolderModel;
import com.miritec.koko.base_ui.dialogs.KokoDialog;
import com.miritec.kokocore.mvp.BaseRouter;

import io.reactivex.functions.Consumer;

import java.util.Queue;

public abstract class BaseListScreenPresenter<I extends BaseListPresenter> extends BaseRouter<I> {

    public BaseListPresenter2 getListPresenter() {
        return presenter;
    }

    private final BaseListPresenter2 presenter;

    protected abstract Queue<? extends ListItemPresenter> createItemQueue();


    /**
     * The interactor type is bounded by BaseListPresenter so it can serve directly as the
     * presenter's listener.
     */
    public BaseListScreenPresenter(I interactor, BaseListPresenter2 presenter) {
        super(interactor);
        this.presenter = presenter;
        presenter.setListener(interactor);
    }

    public BaseListScreenPresenter(BaseListPresenter2 presenter) {
        this.presenter = presenter;
    }


    public abstract Queue<BaseListInteractor<ViewHolderModel, ListItemWrapper>> createInteractorQueue();

    /**
     * The null check covers a null presenter passed to a constructor; the presenter then does its
     * own check for an attached view.
     */
    public void showDialog(int title, int desc, int okTextId, int cancelTextId, Consumer<KokoDialog> okListener, Consumer<KokoDialog> cancelListener) {
        if (presenter != null) {
            presenter.showDialog(title, desc, okTextId, cancelTextId, okListener, cancelListener);
        }
    }

    public void showTextDialog(String title, String desc, String okText, String cancelText, Consumer<KokoDialog> okListener, Consumer<KokoDialog> cancelListener) {
        if (presenter != null) {
            presenter.showTextDialog(title, desc, okText, cancelText, okListener, cancelListener);
        }
    }

    public void clearSelection() {
        if (presenter != null) {
            presenter.clearSelection();
        }
    }
}
