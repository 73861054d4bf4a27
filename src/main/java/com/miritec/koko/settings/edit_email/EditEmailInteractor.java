/*
 * Runs the edit-email screen's logic. On start it loads the active circle's member and shows that
 * member's login email. It also listens for toolbar menu clicks, then validates and saves the
 * typed email. The presenter supplies the typed text and receives all display calls. The member
 * loaded in onStart is the baseline for hasEmailChanged and the template for the copy sent to
 * MemberStore. Both subscriptions and any save request are registered with addDisposable and
 * released together in onStop.
 */
package com.miritec.koko.settings.edit_email;

import android.content.Context;
import android.util.Patterns;
import android.view.MenuItem;

import com.miritec.kokocore.mvp.BaseInteractor;
import com.miritec.kokocore.utils.AnalyticsTracker;
import com.miritec.koko.R;
import com.miritec.koko.utilities.ActiveCircleUtils;
import com.miritec.model_store.base.localstore.MemberEntity;
import com.miritec.model_store.base.results.Result;
import com.miritec.model_store.member.MemberStore;
import com.miritec.model_store.places.CompoundCircleId;
import com.miritec.model_store.repository.MemberRepository;

import io.reactivex.Observable;
import io.reactivex.Scheduler;
import io.reactivex.functions.Consumer;

public class EditEmailInteractor extends BaseInteractor {
    private final String tag = EditEmailInteractor.class.getSimpleName();

    /**
     * Null until the first member arrives. Save clicks are ignored while it is null, and
     * hasEmailChanged and saveEmail both read it.
     */
    private MemberEntity member;
    private Context context;
    private EditEmailPresenter presenter;
    /**
     * Read side: supplies the current member for the active circle.
     */
    private MemberRepository memberStore;
    /**
     * Write side: receives the updated member when saving.
     */
    private MemberStore memberUpdater;
    /**
     * Stream of toolbar menu item clicks. EditEmailModule backs it with the same PublishSubject
     * that EditEmailView pushes save clicks into.
     */
    private Observable<MenuItem> menuItemObservable;
    private final AnalyticsTracker analytics;

    public EditEmailInteractor(Scheduler subscribeScheduler,
                               Scheduler observeScheduler,
                               EditEmailPresenter presenter,
                               Context context,
                               MemberRepository memberStore,
                               Observable<MenuItem> menuItemObservable,
                               MemberStore memberUpdater,
                               AnalyticsTracker analytics) {
        super(subscribeScheduler, observeScheduler);
        this.presenter = presenter;
        this.context = context;
        this.memberStore = memberStore;
        this.menuItemObservable = menuItemObservable;
        this.memberUpdater = memberUpdater;
        this.analytics = analytics;
    }

    @Override
    public void onStart() {
        // The active circle resolved from the context decides which circle's member record is
        // fetched.
        CompoundCircleId activeCircleId = ActiveCircleUtils.getActiveCompoundCircleId(context);
        // firstElement takes only the first member emitted, so later repository updates never
        // overwrite the email field while the user edits it.
        addDisposable(memberStore.getMemberWithTimeout(activeCircleId).firstElement()
                .observeOn(getObserveScheduler())
                .subscribe(new Consumer<MemberEntity>() {
                    @Override
                    public void accept(MemberEntity response) throws Exception {
                        member = response;
                        presenter.showEmail(response.getLoginEmail());
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // After a failure member stays null, so the save item does nothing until
                        // onStart runs again.
                        presenter.showErrorToast(R.string.connection_error_toast);
                    }
                }));

        // Clicks arrive from the view through the presenter's subject and are handled on the
        // observe scheduler, where the presenter and view may be touched.
        addDisposable(menuItemObservable
                .observeOn(getObserveScheduler())
                .subscribeOn(getSubscribeScheduler())
                .subscribe(new Consumer<MenuItem>() {
                    @Override
                    public void accept(MenuItem menuItem) throws Exception {
                        int id = menuItem.getItemId();
                        // Only the save item acts, and only once the member has loaded.
                        if (id == R.id.action_save && member != null) {
                            String email = presenter.getEmail();
                            if (email != null && email.matches(Patterns.EMAIL_ADDRESS.pattern())) {
                                // A valid but unchanged email closes the screen without any
                                // network request.
                                if(hasEmailChanged()){
                                    saveEmail(presenter.getEmail());
                                } else {
                                    presenter.closeScreen();
                                }
                            } else {
                                // Invalid input puts the field into its error state with this
                                // message and nothing is saved.
                                presenter.showErrorIcon(R.string.please_enter_valid_email_address);
                            }
                        }
                    }
                }));
    }

    @Override
    public void onStop() {
        // Releases every subscription added through addDisposable, including a pending save
        // request.
        dispose();
    }

    /**
     * Compares the field's current text with the login email loaded in onStart, using exact
     * equals, so case or whitespace differences count as a change. It requires both a loaded
     * member and an attached view, because both values are dereferenced.
     */
    public boolean hasEmailChanged(){
        return !presenter.getEmail().equals(member.getLoginEmail());
    }

    /**
     * Builds a copy of the loaded member with only the login email replaced. All other fields are
     * passed through unchanged.
     */
    public void saveEmail(String email){
        MemberEntity newMember = new MemberEntity(
                member.getId(),
                member.getFirstName(),
                member.getLastName(),
                email,
                member.getLoginPhone(),
                member.getAvatar(),
                member.isAdmin(),
                member.getFeatures(),
                member.getCommunications(),
                member.getIssues(),
                member.getLocation(),
                member.getPosition(),
                member.getCreatedAt()
        );
        // The four extra arguments are passed as null. The result is handled on the observe
        // scheduler.
        addDisposable(memberUpdater.updateMemberDetails(newMember, null, null, null, null)
                .subscribeOn(getSubscribeScheduler())
                .observeOn(getObserveScheduler())
                .subscribe(new Consumer<Result<MemberEntity>>() {
                    @Override
                    public void accept(Result<MemberEntity> response) throws Exception {
                        // SUCCESS logs an analytics event and closes the screen. ERROR shows a
                        // connection toast. Any other state changes nothing on screen.
                        if (response.getState().equals(Result.State.SUCCESS)) {
                            analytics.logEvent("settings-account-accessed", "action", "email-changed");
                            presenter.closeScreen();
                        } else if (response.getState().equals(Result.State.ERROR)) {
                            presenter.showErrorToast(R.string.connection_error_toast);
                        }
                    }
                }));
    }
}
