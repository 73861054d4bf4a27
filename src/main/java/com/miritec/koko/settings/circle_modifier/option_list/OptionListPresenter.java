/*
 * Drives one section of the circle option list. While started, it listens to the shared
 * circle-name subject, and each value triggers a member lookup in the repository. The member's
 * admin flag decides which option cells the section shows. Each rebuild clears the option list,
 * refills it for the header type and pushes a ListUpdate through optionSubject, which observers
 * reach via observeDeselected. The selection streams are empty, and the title stream is only
 * stored for callers.
 */
package com.miritec.koko.settings.circle_modifier.option_list;

import com.miritec.koko.R;

import com.miritec.koko.R2;
import com.miritec.koko.base_list.model.BaseListInteractor;
import com.miritec.koko.base_list.model.ListItemWrapper;
import com.miritec.koko.base_list.model.ViewHolderModel;
import com.miritec.model_store.base.localstore.MemberEntity;
import com.miritec.model_store.places.CompoundCircleId;
import com.miritec.model_store.repository.MemberRepository;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;
import io.reactivex.Scheduler;

import java.util.ArrayList;
import java.util.List;

public class OptionListPresenter
        extends BaseListInteractor<ViewHolderModel<OptionListCell>, ListItemWrapper<OptionListHeader>> {

    private final String tag = OptionListPresenter.class.getSimpleName();

    private Observable<String> titleObservable;
    private final Subject<String> circleNameSubject;
    private final ListItemWrapper<OptionListHeader> header;
    /**
     * Mutable list reused across rebuilds; getItems returns this same object, so callers see it
     * change.
     */
    private final List<ViewHolderModel<OptionListCell>> options = new ArrayList<>();
    /**
     * A PublishSubject does not replay, so an update emitted before a subscriber arrives never
     * reaches that subscriber.
     */
    private final PublishSubject<ListUpdate<ViewHolderModel<OptionListCell>, ListItemWrapper<OptionListHeader>>>
            optionSubject = PublishSubject.create();
    private final MemberRepository memberStore;
    private final String circleId;

    protected OptionListPresenter(Scheduler subscribeScheduler,
                                  Scheduler observeOnScheduler,
                                  Subject<String> circleNameSubject,
                                  String circleId,
                                  MemberRepository memberStore,
                                  ListItemWrapper<OptionListHeader> header) {
        super(subscribeScheduler, observeOnScheduler);
        this.header = header;
        this.circleNameSubject = circleNameSubject;
        this.circleId = circleId;
        this.memberStore = memberStore;
    }

    public Observable<String> getTitleObservable() {
        return titleObservable;
    }

    private void onCircleNameChanged(String s) throws Exception {
        fetchMember(s);
    }

    @Override
    public void onStart() {
        // Each name emitted after onStart starts a new lookup; the subscription is handed to
        // addDisposable, and onStop calls dispose.
        addDisposable(this.circleNameSubject.subscribe(circleName -> onCircleNameChanged(circleName)));
    }

    @Override
    public void onStop() {
        dispose();
    }

    @Override
    public ListItemWrapper<OptionListHeader> getHeader() {
        return header;
    }

    @Override
    public List<ViewHolderModel<OptionListCell>> getItems() {
        return options;
    }

    @Override
    public Observable<ListUpdate<
            ViewHolderModel<OptionListCell>,
            ListItemWrapper<OptionListHeader>>>
    observeSelected() {
        // Completes at once without items, so selecting a row yields no update from this stream.
        return Observable.empty();
    }

    @Override
    public Observable<ListUpdate<
            ViewHolderModel<OptionListCell>,
            ListItemWrapper<OptionListHeader>>>
    observeSelectionChanges() {
        return Observable.empty();
    }

    @Override
    public Observable<ListUpdate<
            ViewHolderModel<OptionListCell>,
            ListItemWrapper<OptionListHeader>>>
    observeDeselected() {
        return this.optionSubject;
    }

    @Override
    public void setTitleStream(Observable<String> titleObservable) {
        this.titleObservable = titleObservable;
    }

    @Override
    public String getTitle() {
        return header.getTitle();
    }

    private void fetchMember(String circleName) {
        String title = circleName + header.getItem().getHeaderType();
        // The lookup key pairs the fixed circle id with the emitted name, and each name opens
        // another subscription, which is also handed to addDisposable.
        addDisposable(memberStore.getMember(new CompoundCircleId(circleId, circleName), false)
                .subscribe((MemberEntity memberEntity) -> {
                    handleMember(memberEntity);
                }));
    }

    private void handleMember(MemberEntity memberEntity) throws Exception {
        updateOptions(memberEntity.isAdmin());
    }

    private void updateOptions(boolean isAdmin) {
        clearOptions();
        // Option counts by case: details shows one option for an admin and none otherwise, while
        // management shows four for an admin and three otherwise. Any other header type leaves the
        // list empty, yet an update is still emitted.
        switch (this.header.getItem().getHeaderType()) {
            case CIRCLE_DETAILS:
                if (isAdmin) {
                    addOption(R.string.edit_circle_name);
                }
                break;
            case CIRCLE_MANAGEMENT:
                if (isAdmin) {
                    addOption(R.string.change_admin_status);
                    addOption(R.string.add_circle_members);
                    addOption(R.string.delete_circle_members);
                    addOption(R.string.leave_circle_koko);
                } else {
                    addOption(R.string.view_admin_status);
                    addOption(R.string.add_circle_members);
                    addOption(R.string.leave_circle_koko);
                }
                break;
            default:
                break;
        }
        emitOptions();
    }

    public void addOption(int textResId) {
        // The key text is the resource id as a string, so id 2131 gives "2131", and adding the
        // same resource twice under one header creates equal cells.
        OptionListCell strategy = new OptionListCell(getHeader(), textResId + "", textResId);
        ViewHolderModel<OptionListCell> viewHolderModel = new ViewHolderModel<>(strategy);
        options.add(viewHolderModel);
    }

    public void emitOptions() {
        // Sends the whole current list together with the header as one update.
        optionSubject.onNext(new ListUpdate<>(0, options, getHeader()));
    }

    public void clearOptions() {
        // Runs before each refill, so options from an earlier member lookup do not stay behind.
        this.options.clear();
    }
}
