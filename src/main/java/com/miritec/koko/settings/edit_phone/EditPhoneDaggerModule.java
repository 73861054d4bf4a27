/*
 * Supplies the scoped presenter and router, and while building the router it creates the
 * interactor and hands it to both the presenter and the router. The router must therefore be
 * provided before the presenter's interactor is used.
 */
package com.miritec.koko.settings.edit_phone;

import android.app.Application;
import android.content.Context;

import com.miritec.kokocore.utils.AnalyticsTracker;
import com.miritec.model_store.member.MemberStore;
import com.miritec.model_store.repository.MemberRepository;

import dagger.Module;
import dagger.Provides;

import io.reactivex.Scheduler;

@Module
public class EditPhoneDaggerModule {

	EditPhoneInteractor interactor;

	@EditPhoneScope
	@Provides
	EditPhonePresenter providePresenter() {
		return new EditPhonePresenter();
	};

	@EditPhoneScope
	@Provides
    EditPhoneRouter provideRouter(Application application, Scheduler subscribeScheduler,
            Scheduler observeScheduler,
            EditPhonePresenter presenter, Context context, MemberRepository memberStore,
            MemberStore memberRepository, AnalyticsTracker tracker){

				EditPhoneRouter router = new EditPhoneRouter();
				// The presenter passed in is the one from providePresenter, so the interactor's
				// view and the presenter's interactor refer to each other.
				interactor = new EditPhoneInteractor(subscribeScheduler, observeScheduler, presenter, context, memberStore, memberRepository, tracker);
				presenter.setInteractor(interactor);
				router.setInteractor(interactor);
				return  router;

	}

}
