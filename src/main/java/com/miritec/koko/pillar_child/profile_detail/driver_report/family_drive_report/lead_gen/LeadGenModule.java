/*
 * Builds the lead gen pieces and wires them together: createRouter makes the router and the
 * presenter, gives the presenter the application's default shared preferences, then hands that
 * presenter to both the view presenter and the router. The presenter is kept in a field so
 * getPresenter can return it later, so getPresenter yields null until createRouter has run at
 * least once.
 */
package com.miritec.koko.pillar_child.profile_detail.driver_report.family_drive_report.lead_gen;

import android.app.Application;
import android.preference.PreferenceManager;

import com.miritec.koko.utilities.AnswersAdRepository;
import com.miritec.kokocore.utils.AnalyticsTracker;
import com.miritec.model_store.base.localstore.MemberEntity;

import io.reactivex.Flowable;
import io.reactivex.Scheduler;

public class LeadGenModule {
    /**
     * Replaced on each createRouter call; getPresenter returns the last one built.
     */
    private LeadGenPresenter presenter;

    public LeadGenPresenter getPresenter(){
        return presenter;
    }

    public LeadGenViewPresenter createViewPresenter() {
        return new LeadGenViewPresenter<>();
    }

    public LeadGenRouter createRouter(Application application,
                               Scheduler subscribeScheduler,
                               Scheduler observeScheduler,
                               LeadGenViewPresenter leadGenViewPresenter,
                               AnswersAdRepository answersAdRepository,
                               Flowable<MemberEntity> myMemberObservable,
                               AnalyticsTracker tracker) {

        LeadGenRouter router = new LeadGenRouter(application, leadGenViewPresenter);
        presenter = new LeadGenPresenter(subscribeScheduler,
                observeScheduler,
                leadGenViewPresenter,
                PreferenceManager.getDefaultSharedPreferences(application),
                answersAdRepository,
                myMemberObservable,
                tracker);
        leadGenViewPresenter.setPresenter(presenter);
        router.setPresenter(presenter);
        return router;
    }
}
