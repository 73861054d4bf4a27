/*
 * Drives the search field. onCreate chooses the hint, onStart republishes the attached view's text
 * and editor-action streams through long-lived observables, and onStop disposes its subscriptions.
 * Subscribers to getTextObservable and getActionObservable keep receiving events across view
 * reattachment, because each onStart swaps in the new view's streams.
 */
package com.miritec.koko.places.search_input;

import android.text.TextUtils;

import com.miritec.kokocore.mvp.BaseInteractor;

import io.reactivex.Observable;
import io.reactivex.Scheduler;

public class SearchInputInteractor<T extends SearchInputRouter> extends BaseInteractor<T> {
    private final SearchInputController<SearchInputMvpView> viewHolder;
    /**
     * BehaviorSubject keeps the latest inner stream, so a subscriber that arrives after onStart
     * still gets the current view's events.
     */
    private final io.reactivex.subjects.Subject<Observable<String>> textSubject;
    private final io.reactivex.subjects.Subject<Observable<Integer>> actionSubject;
    private final Observable<String> textObservable;
    private final Observable<Integer> actionObservable;
    private final int iconResId;
    private final int hintResId;
    private final String hintText;
    private String text;
    private Observable<Object> updates;

    public Observable<String> getTextObservable() {
        return textObservable;
    }

    public Observable<Integer> getActionObservable() {
        return actionObservable;
    }

    public void setUpdates(Observable<Object> updates) {
        this.updates = updates;
    }

    public SearchInputInteractor(Scheduler updateScheduler, Scheduler renderScheduler,
                                 SearchInputController<SearchInputMvpView> viewHolder, int iconResId, int hintResId, String hintText) {
        super(updateScheduler, renderScheduler);
        this.viewHolder = viewHolder;
        this.iconResId = iconResId;
        this.hintResId = hintResId;
        this.hintText = hintText;

        textSubject = io.reactivex.subjects.BehaviorSubject.create();
        // switchOnNext follows only the newest inner stream and drops the previous one. share
        // keeps one upstream subscription, so the view's text watcher is installed once per inner
        // stream rather than once for each subscriber.
        textObservable = Observable.switchOnNext(textSubject).share();

        actionSubject = io.reactivex.subjects.BehaviorSubject.create();
        actionObservable = Observable.switchOnNext(actionSubject);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Non-empty hint text is formatted into the hint resource; null or "" falls back to the
        // plain hint.
        if (!TextUtils.isEmpty(hintText))
            viewHolder.showFormattedHint(iconResId, hintResId, hintText);
        else viewHolder.showHint(iconResId, hintResId);
    }

    @Override
    public void onStart() {
        super.onStart();

        textSubject.onNext(viewHolder.observeTextChanges().map(CharSequence::toString));
        actionSubject.onNext(viewHolder.observeEditorActions());

        // updates only takes effect if set before onStart. Each emission re-applies the last text
        // from setText on the observe scheduler and ignores the emitted object.
        if (null != updates) addDisposable(updates
                .observeOn(getObserveScheduler())
                .subscribe(this::showText));
    }

    private void showText(Object object) throws Exception {
        viewHolder.setPreFilledText(text);
    }

    @Override
    public void onStop() {
        dispose();
    }

    public void setText(String text) {
        this.text = text;
        viewHolder.setPreFilledText(text);
    }
}
