/*
 * Decides whether to fetch an ad, fetches it for the member's location and hands it to the view,
 * logging analytics when the ad is shown, tapped, downloaded or dismissed. onStart binds three
 * callbacks on the view through the view presenter. Then, unless the user has turned offers off in
 * shared preferences, it takes the first member emission, requests an ad for that member's
 * latitude and longitude, and delivers the result on the observe scheduler. onStop disposes that
 * request. Content heights, and a zero on dismissal, are published through scoreSubject for
 * outside observers.
 */
package com.miritec.koko.pillar_child.profile_detail.driver_report.family_drive_report.lead_gen;

import android.content.SharedPreferences;

import com.miritec.android.shared.utils.L360Log;
import com.miritec.koko.utilities.AnswersAdRepository;
import com.miritec.kokocore.mvp.BaseInteractor;
import com.miritec.kokocore.utils.AnalyticsTracker;
import com.miritec.model_store.base.localstore.AnswersAdResponse;
import com.miritec.model_store.base.localstore.MemberEntity;

import io.reactivex.SingleSource;
import io.reactivex.Flowable;
import io.reactivex.Observable;
import io.reactivex.Scheduler;

public class LeadGenPresenter extends BaseInteractor {
     private final static String TAG = "d";
    private final LeadGenViewPresenter viewPresenter;
    /**
     * A BehaviorSubject replays its latest value to new subscribers, so an observer that
     * subscribes after the image loads still gets the height.
     */
    private io.reactivex.subjects.BehaviorSubject<Float> scoreSubject = io.reactivex.subjects.BehaviorSubject.create();
    private final SharedPreferences sharedPreferences;
    private final AnswersAdRepository adService;
    private final Observable<MemberEntity> memberObservable;
    private final AnalyticsTracker tracker;

    LeadGenPresenter(Scheduler subscribeScheduler,
                     Scheduler observeScheduler,
                     LeadGenViewPresenter viewPresenter,
                     SharedPreferences sharedPreferences,
                     AnswersAdRepository adService,
                     Flowable<MemberEntity> memberObservable,
                     AnalyticsTracker tracker) {
        super(subscribeScheduler, observeScheduler);
        this.viewPresenter = viewPresenter;
        this.sharedPreferences = sharedPreferences;
        this.adService = adService;
        this.memberObservable = memberObservable.toObservable();
        this.tracker = tracker;
    }

    @Override
    public void onStart() {
        super.onStart();

        viewPresenter.bindHideOffersListener(this::onNotInterestedClicked);
        viewPresenter.bindAdImageClickedListener(this::onAdTapped);
        viewPresenter.bindAdImageLoadedListener(this::onAdDownloaded);

        // The preference defaults to true, so offers show until onNotInterestedClicked stores
        // false.
        boolean shouldShowOffers = sharedPreferences.getBoolean("PREF_SHOW_LEAD_GEN_OFFERS", true);
        if (shouldShowOffers) {
            // Only the first member emission is used; an empty source completes without fetching
            // and without calling either handler.
            addDisposable(memberObservable.firstElement()
                    .flatMapSingle(this::fetchAdFor)
                    .observeOn(getObserveScheduler())
                    .subscribeOn(getSubscribeScheduler())
                    .subscribe(this::handleAnswersAd, LeadGenPresenter::logAdError));
        }
    }

    private void onNotInterestedClicked() {
        tracker.logEvent("lead-gen-not-interested-in-these-offers");
        sharedPreferences.edit().putBoolean("PREF_SHOW_LEAD_GEN_OFFERS", false).apply();
        // Emits 0 in place of a height, so observers see the content height drop to zero.
        scoreSubject.onNext(0f);
    }

    private void onAdTapped() {
        tracker.logEvent("lead-gen-dialogue-click", "type", "adTapped");
    }

    private void onAdDownloaded(float height){
        tracker.logEvent("lead-gen-client-ad-downloaded");
        scoreSubject.onNext(height);
    }

    private SingleSource<AnswersAdResponse> fetchAdFor(MemberEntity memberEntity) throws Exception {
        return adService.fetchAnswersAd(
                memberEntity.getLocation().getLatitude(),
                memberEntity.getLocation().getLongitude());
    }

    private void handleAnswersAd(AnswersAdResponse answersAdResponse) throws Exception {
        String message = "Answers ad received: " + answersAdResponse.toString();
        viewPresenter.bindAd(answersAdResponse.getAd());

        int score = answersAdResponse.getScore().getScore();

        float starRating = toStarScore(score);
        tracker.logEvent("lead-gen-dialogue-shown", "raw-score", score, "star-score", starRating,
                "drives", answersAdResponse.getScore().getTripCount(),
                "miles", answersAdResponse.getScore().getTotalMiles());
    }

    private static void logAdError(Throwable e) throws Exception {
        L360Log.logError(TAG, "Error fetching answers ad: " + e.getMessage());
    }

    @Override
    public void onStop() {
        super.onStop();
        // Pairs with the subscription added in onStart.
        dispose();
    }

    public Observable<Float> getScoreSubject(){
        return scoreSubject.hide();
    }

    private float toStarScore(int rawScore){
        // Maps a 0 to 100 score onto 5 stars and rounds up to the next half star. Example: 73
        // gives 3.65, 3.65 / 0.5 = 7.3, ceil gives 8, and 8 times 0.5 is 4.0. Likewise 42 gives
        // 2.1, then 4.2, ceil 5, so 2.5.
        double score = 5*(rawScore/100f);
        return (float) (Math.ceil(score / 0.5) * 0.5);
    }
}
