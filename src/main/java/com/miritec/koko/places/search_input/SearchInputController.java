/*
 * Sits between the view and the interactor. LifecyclePresenter callbacks are forwarded to the
 * interactor, and the interactor calls back into the view accessors below, each of which reads
 * whatever view is currently attached. The interactor must be supplied through setInteractor
 * before any lifecycle callback; SearchInputRouter's constructor does this.
 */
package com.miritec.koko.places.search_input;

import io.reactivex.Observable;

import com.miritec.koko.presenter.LifecyclePresenter;
import com.miritec.kokocore.mvp.MvpView;

public class SearchInputController<T extends SearchInputMvpView> extends LifecyclePresenter {
    private SearchInputInteractor<SearchInputRouter> interactor;

    /**
     * Attaching a view leads to the interactor's onStart, which subscribes to this view's text and
     * editor-action streams.
     */
    @Override
    protected void onViewAttached(MvpView view) {
        SearchInputMvpView searchInputMvpView = (SearchInputMvpView) view;
        bindInteractor(searchInputMvpView);
    }

    /**
     * Detaching leads to the interactor's onStop, which disposes its subscriptions.
     */
    @Override
    protected void onViewDetached(MvpView view) {
        SearchInputMvpView searchInputMvpView = (SearchInputMvpView) view;
        unbindInteractor(searchInputMvpView);
    }

    /**
     * Destroy is mapped to the interactor's onPause.
     */
    @Override
    protected void onDestroy(MvpView view) {
        SearchInputMvpView searchInputMvpView = (SearchInputMvpView) view;
        stopInteractor(searchInputMvpView);
    }

    @Override
    protected void onCreate(MvpView view) {
        SearchInputMvpView searchInputMvpView = (SearchInputMvpView) view;
        startInteractor(searchInputMvpView);
    }

    public void setInteractor(SearchInputInteractor<SearchInputRouter> interactor) {
        this.interactor = interactor;
    }

    /**
     * If setInteractor was never called, this throws NullPointerException, and so do the three
     * methods below.
     */
    protected void startInteractor(SearchInputMvpView view) {
        interactor.onCreate();
    }

    protected void stopInteractor(SearchInputMvpView view) {
        interactor.onPause();
    }

    protected void bindInteractor(SearchInputMvpView view) {
        interactor.onStart();
    }

    protected void unbindInteractor(SearchInputMvpView view) {
        interactor.onStop();
    }

    /**
     * With no attached view the call is dropped, and nothing retries it later.
     */
    public void showHint(int iconId, int hintId) {
        SearchInputMvpView view = (SearchInputMvpView) getView();
        if (null != view) view.showHint(iconId, hintId);
    }

    public void showFormattedHint(int iconId, int hintId, String data) {
        SearchInputMvpView view = (SearchInputMvpView) getView();
        if (null != view) view.showFormattedHint(iconId, hintId, data);
    }

    /**
     * Returns null when no view is attached. The interactor's onStart calls map on the result, so
     * it depends on a view being present at that moment.
     */
    public Observable<CharSequence> observeTextChanges() {
        SearchInputMvpView view = (SearchInputMvpView) getView();
        if (null != view) return view.getTextChangeObservable();
        else return null;
    }

    public Observable<Integer> observeEditorActions() {
        SearchInputMvpView view = (SearchInputMvpView) getView();
        if (null != view) return view.getEditorActionsObservable();
        else return null;
    }

    public void setPreFilledText(String text) {
        SearchInputMvpView view = (SearchInputMvpView) getView();
        if (null != view) view.setPreFilledText(text);
    }
}
