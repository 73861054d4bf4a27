/*
 * Extends the shared delete-account interactor so that a navigator event signs the user out
 * locally and returns to the launch flow opened by LaunchUtils.startFueFromLaunch. onStart
 * subscribes to the event and onStop removes the subscription, so the handler is active only
 * between those calls. When the event fires, cached DI components are cleared first. A progress
 * task then enqueues the logout and, once it completes, starts the launch flow and finishes the
 * activity.
 */
package com.miritec.android.koko.settings.deleteaccount;

import android.app.Activity;
import android.os.Bundle;

import com.belroria.android.friendlocator.R;
import com.miritec.android.core.services.UserService;
import com.miritec.android.core360.bus.EventBus;
import com.miritec.android.shared.base.LaunchUtils;
import com.miritec.android.shared.ui.ProgressAsyncTask;
import com.miritec.koko.base_ui.ViewUtils;
import com.miritec.koko.di.AppComponent;
import com.miritec.koko.settings.delete_account.DeleteAccountInteractor;
import com.miritec.koko.settings.delete_account.DeleteAccountPresenter;
import com.miritec.kokocore.utils.AnalyticsTracker;
import com.miritec.model_store.base.localstore.CircleEntity;
import com.miritec.model_store.base.localstore.MemberEntity;
import com.miritec.model_store.member.MemberStore;

import io.reactivex.functions.Consumer;
import io.reactivex.Flowable;
import io.reactivex.Scheduler;

import java.util.List;

public class KokoDeleteAccountInteractor extends DeleteAccountInteractor {

    public KokoDeleteAccountInteractor(Scheduler subscribeScheduler, Scheduler observeScheduler,
            DeleteAccountPresenter presenter,
            MemberStore memberStore, Flowable<MemberEntity> memberObservable,
            Flowable<List<CircleEntity>> circleObservable,
            EventBus eventBus,
            AnalyticsTracker analytics) {
        super(subscribeScheduler, observeScheduler, presenter, memberStore, memberObservable,
                circleObservable, eventBus, analytics);
    }

    @Override
    public void onStart() {
        super.onStart();

        // Each value for event 19 is cast to a Bundle, but its contents are never read; the
        // handler only calls deleteAccount2.
        navigator.subscribe(19, this, new Consumer() {
            @Override
            public void accept(Object bundle) throws Exception {
                onEvent((Bundle) bundle);
            }

            public void onEvent(Bundle bundle) throws Exception {
                deleteAccount2();

            }
        });
    }

    @Override
    public void onStop() {
        super.onStop();
        // Removes this interactor's navigator subscription, pairing with the subscribe call in
        // onStart.
        navigator.unsubscribe(this);
    }

    private void deleteAccount2() {
        // The activity is resolved from the presenter's view, so that view must still be attached
        // when the event arrives.
        Activity activity = ViewUtils.getActivity(presenter.getView().getViewContext());
        //noinspection ConstantConditions
        ((AppComponent) activity.getApplication()).getRootSubcomponent()
                .clearAllComponents();
        new DeleteAccountTask(activity).execute();
    }

    class DeleteAccountTask extends ProgressAsyncTask<Void, Void, Void> {
        private Activity activity;

        DeleteAccountTask(Activity activity) {
            // The task shows the wait text in a progress UI bound to this activity.
            super(activity, activity.getString(R.string.wait_txt), false);
            this.activity = activity;
        }

        @Override
        protected Void doInBackground(Void... params) {
            // log the user out
            UserService.enqueueLogout(activity);
            return null;
        }

        @Override
        protected void onComplete(Void result) {
            // Runs after doInBackground returns. The next screen is started before this activity
            // is finished.
            LaunchUtils.startFueFromLaunch(activity);
            activity.finish();
        }
    }

}
