/*
 * Listens on the selection subject and opens the alerts screen for each value. It starts listening
 * in its constructor by calling onStart, and onStop disposes the subscription.
 */
package com.miritec.koko.settings.alerts;

import com.miritec.kokocore.mvp.BaseInteractor;

import io.reactivex.functions.Consumer;
import io.reactivex.Scheduler;

public class AlertsSubscriber extends BaseInteractor {

    private final AlertsPresenter presenter;
    private final io.reactivex.subjects.Subject<String> subject;
    public io.reactivex.subjects.Subject<String> getSubject(){ return subject; }


    public AlertsSubscriber(Scheduler subscribeScheduler,
                            Scheduler observeScheduler, AlertsPresenter presenter,
                            io.reactivex.subjects.Subject<String> subject) {
        super(subscribeScheduler, observeScheduler);
        this.presenter = presenter;
        this.subject = subject;
        // Listening starts at construction, so the presenter can push selections as soon as
        // setSubscriber has run.
        onStart();
    }

    /**
     * The subscription has no scheduler applied, so each value is handled on the thread that calls
     * onNext.
     */
    @Override
    public void onStart() {
        addDisposable(subject.subscribe(new Consumer<String>() {
            @Override
            public void accept(String s) throws Exception {
                handleSelection(s);
            }

            // selectedId is ignored; every value opens the alerts screen.
            public void handleSelection(String selectedId) throws Exception {
                presenter.openAlerts();
            }
        }));
    }

    @Override
    public void onStop() {
        dispose();
    }
}
