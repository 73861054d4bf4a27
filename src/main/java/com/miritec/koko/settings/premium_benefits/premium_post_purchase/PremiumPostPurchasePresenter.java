/*
 * Presents the post-purchase list and handles two actions: calling a live advisor and showing the
 * drive reports upsell. While started, it tracks the current circle id from the circle observable.
 * callLiveAdvisor shows a confirmation dialog; its primary button fetches the advisor phone for
 * that circle off the main thread and asks the interactor to start a call with it. Stopping the
 * presenter also stops any call in progress.
 */
package com.miritec.koko.settings.premium_benefits.premium_post_purchase;

import android.content.Context;

import com.miritec.inapppurchase.models.PhoneNumberContainer;
import com.miritec.inapppurchase.network.PremiumNetworkUtils;
import com.miritec.koko.base_list.BaseListPresenter;
import com.miritec.koko.base_list.model.BaseListInteractor;
import com.miritec.koko.base_list.model.ListItemWrapper;
import com.miritec.koko.base_list.model.ViewHolderModel;
import com.miritec.koko.base_ui.dialogs.KokoDialog;
import com.miritec.koko.utilities.country_picker.CountryPhoneUtils;
import com.miritec.model_store.base.localstore.CircleEntity;

import io.reactivex.Observable;
import io.reactivex.Scheduler;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.Queue;

public class PremiumPostPurchasePresenter extends BaseListPresenter {

    private final PremiumPostPurchaseInteractor interactor;
    private Queue<BaseListInteractor<ViewHolderModel, ListItemWrapper>> queue;
    /**
     * Overwritten on each circle emission after onStart; null until the first emission arrives.
     */
    private String circleId;
    private PremiumPostPurchaseScreen screen;
    private final Observable<CircleEntity> circleObservable;
    private final Context context;

    /**
     * queue is expected to be the interactor's createInteractorQueue result; it goes to the base
     * class and is also kept here.
     */
    protected PremiumPostPurchasePresenter(Scheduler subscribeScheduler, Scheduler observeScheduler, Queue queue, PremiumPostPurchaseScreen view, PremiumPostPurchaseInteractor interactor, Observable<CircleEntity> circleObservable, Context context) {
        super(subscribeScheduler, observeScheduler, queue, view);
        this.interactor = interactor;
        this.queue = queue;
        this.screen = view;
        this.circleObservable = circleObservable;
        this.context = context;
    }

    @Override
    public void onStart(){
        super.onStart();
        // keep the current circle id for the live advisor phone lookup
        addDisposable(circleObservable.subscribe(new Consumer<CircleEntity>() {
            @Override
            public void accept(CircleEntity circleEntity) throws Exception {
                // Only the id value is kept, and each new emission replaces the previous one.
                circleId = circleEntity.getId().getValue();
            }
        }));
    }

    @Override
    public void onStop() {
        // The call is stopped before super.onStop tears down the base presenter.
        interactor.stopAction();
        super.onStop();
    }

    public void callLiveAdvisor() {
        // The handler is built here but runs only when the dialog's primary button is pressed, and
        // it reads circleId at that moment rather than when the dialog was shown.
        final Consumer<KokoDialog> money = new Consumer<KokoDialog>() {
            @Override
            public void accept(KokoDialog kokoDialog) throws Exception {
                kokoDialog.dismissDialog();
                // Registered through addDisposable, the same way as the circle subscription in
                // onStart.
                addDisposable(PremiumNetworkUtils.getLiveAdvisorPhone(context, circleId)
                        .map(new Function<PhoneNumberContainer, String>() {
                            @Override
                            public String apply(PhoneNumberContainer phoneContainer) throws Exception {
                                // A null container returns null from map, which RxJava 2 turns
                                // into an error delivered to the error consumer below.
                                return phoneContainer != null ? CountryPhoneUtils.stripPlus(phoneContainer.phoneNumber) : null;
                            }
                        })
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Consumer<String>() {
                                    @Override
                                    public void accept(String phoneNumber) throws Exception {
                                        // The stripped number becomes the caller id for the
                                        // interactor's new call.
                                        interactor.startAction(CountryPhoneUtils.stripPlus(phoneNumber));
                                    }
                                },
                                new Consumer<Throwable>() {
                                    // Errors, including a missing phone, are ignored: no call
                                    // starts and nothing is shown.
                                    @Override
                                    public void accept(Throwable throwable) throws Exception {
                                        // no op
                                    }
                                }));
            }
        };
        // If the screen has no view attached, no dialog appears and the handler never runs.
        screen.showDialog(money);
    }

    public void onDriveReportsClicked() {
        interactor.showDriveReportsUpsell();
    }
}
