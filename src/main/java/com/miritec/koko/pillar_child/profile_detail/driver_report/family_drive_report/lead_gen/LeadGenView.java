/*
 * The contract the view presenter uses to show an ad and to register the three callbacks through
 * which the pillar view reports user actions.
 */
package com.miritec.koko.pillar_child.profile_detail.driver_report.family_drive_report.lead_gen;

import com.miritec.kokocore.mvp.MvpView;
import com.miritec.model_store.base.localstore.AnswersAd;

public interface LeadGenView extends MvpView {
    void showAd(AnswersAd ad);
    void setHideOffersListener(LeadGenPillarView.HideOffersListener listener);
    void setAdImageLoadedListener(LeadGenPillarView.AdImageLoadedListener listener);
    void setAdImageClickedListener(LeadGenPillarView.AdImageClickedListener listener);
}
