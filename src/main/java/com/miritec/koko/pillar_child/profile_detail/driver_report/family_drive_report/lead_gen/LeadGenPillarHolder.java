/*
 * Holds one lead gen pillar's router, view presenter, presenter and tracker. The constructor fills
 * them through the lead gen subcomponent it gets from the app component, passing the profile
 * record and the driver, trip and circle ids. createView then builds the pillar view from the
 * injected view presenter and tracker.
 */
package com.miritec.koko.pillar_child.profile_detail.driver_report.family_drive_report.lead_gen;

import android.content.Context;

import com.miritec.android.map.profile_v2.ProfileRecord;
import com.miritec.koko.R2;
import com.miritec.koko.di.AppComponent;
import com.miritec.kokocore.mvp.MvpView;
import com.miritec.kokocore.utils.AnalyticsTracker;
import com.miritec.model_store.places.CompoundCircleId;

public class LeadGenPillarHolder {

    /**
     * Package-private so the members injector can assign these fields after construction.
     */
    LeadGenRouter router;
    LeadGenViewPresenter viewPresenter;
    LeadGenPresenter interactor;
    AnalyticsTracker tracker;

    public LeadGenPillarHolder(AppComponent appComponent,
                               ProfileRecord profileRecord,
                               String driverId,
                               String tripId,
                               CompoundCircleId circleId) {

        appComponent.getRootSubcomponent()
                    .createLeadGen(profileRecord, driverId, tripId, circleId)
                    .inject(this);
    }

    public LeadGenPresenter getInteractor(){
        return interactor;
    }

    /**
     * Creates the view shown in the lead gen pillar.
     *
     * @param context - context used to build the view
     * @return - the lead gen pillar view
     */
    public MvpView createView(Context context){
        return new LeadGenPillarView(context, viewPresenter, R2.layout.view_lead_gen_pillar, tracker);
    }

}
