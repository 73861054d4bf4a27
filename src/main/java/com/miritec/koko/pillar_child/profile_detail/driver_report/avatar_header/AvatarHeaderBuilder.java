/*
 * Assembles one avatar header. The constructor has the app's avatar header component fill in
 * router, presenter and interactor, then keeps the click subject for the view. loadMember starts
 * the data load through the injected interactor, and createView builds a view that shares the same
 * presenter and subject.
 */
package com.miritec.koko.pillar_child.profile_detail.driver_report.avatar_header;

import android.content.Context;

import com.miritec.koko.R;
import com.miritec.koko.di.AppComponent;
import com.miritec.model_store.places.CompoundCircleId;

import io.reactivex.subjects.PublishSubject;

public class AvatarHeaderBuilder {
    AvatarHeaderInteractor interactor;

    AvatarHeaderRouter router;

    AvatarHeaderPresenter presenter;

    PublishSubject<Integer> clickSubject;

    public AvatarHeaderBuilder(final AppComponent appComponent,
                               PublishSubject<Integer> clickSubject) {
        // Injection must finish before any other method is used: until then router, presenter and
        // interactor are null.
        appComponent
                .getRootSubcomponent()
                .getAvatarHeaderComponent()
                .injectMembers(this);
        this.clickSubject = clickSubject;
    }

    public AvatarHeaderRouter getRouter(){
        return router;
    }

    public AvatarHeaderView createView(final Context context) {
        return new AvatarHeaderView(context, presenter, clickSubject, R.layout.avatar_header);
    }

    public void loadMember(CompoundCircleId compoundCircleId, int color) {
        interactor.loadMember(compoundCircleId, color);
    }
}
