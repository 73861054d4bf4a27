package com.miritec.koko.base_list;

import android.text.TextUtils;

import com.miritec.android.shared.utils.AppLog;
import com.miritec.koko.base_list.model.BaseListInteractor;
import com.miritec.koko.base_list.model.ListItem;
import com.miritec.koko.base_list.model.ListItemWrapper;
import com.miritec.koko.base_list.model.ViewHolderModel;
import com.miritec.kokocore.mvp.BaseInteractor;
import com.miritec.utils360.error_handling.Preconditions;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Scheduler;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Queue;

/**
 * Drives a list built from section interactors. Each section is matched to updates by its header,
 * and positions count one header row per section.
 */
public class BaseListPresenter<R extends BaseListScreenPresenter, ViewType extends
        ViewHolderModel, HeaderType
        extends ListItemWrapper, SectionType extends BaseListInteractor<ViewType, HeaderType>>
        extends BaseInteractor<R> {

    private final String logTag;
    protected final Queue<SectionType> sections;
    private BaseListPresenter2 view;
    private Observable<Integer> updateObservable;

    /**
     * With this constructor sections stays null, and getSections asks the router for
     * createInteractorQueue every time it runs.
     */
    protected BaseListPresenter(Scheduler subscribeScheduler, Scheduler observeScheduler,
                                BaseListPresenter2 view) {
        super(subscribeScheduler, observeScheduler);
        this.logTag = BaseListPresenter.class.getSimpleName();
        this.view = view;
        this.sections = null;
    }

    protected BaseListPresenter(Scheduler subscribeScheduler, Scheduler observeScheduler,
                                Queue<SectionType> sections,
                                BaseListPresenter2 view) {
        super(subscribeScheduler, observeScheduler);
        this.logTag = BaseListPresenter.class.getSimpleName();
        this.view = view;
        this.sections = sections;
    }

    /**
     * Returns the update stream taken from the view when this presenter starts.
     */
    public Observable<Integer> getUpdateObservable() {
        return updateObservable;
    }

    @Override
    public void onStart() {
        subscribeSections();
        // updateObservable is null until onStart has run, and it is taken from the view only after
        // the sections are subscribed.
        updateObservable = view.observeUpdates();
    }

    @Override
    public void onStop() {
        // Sections are stopped before this presenter's own subscriptions are disposed.
        for (SectionType section : getSections()) {
            section.onStop();
        }

        dispose();
    }

    @Override
    public void onPause() {
        for (SectionType section : getSections()) {
            section.onPause();
        }
    }

    /**
     * Used to subscribe to each interactor model that will be driving a group of list items.
     */
    protected void subscribeSections() {

        Observable.fromIterable(getSections())
                .subscribeOn(getSubscribeScheduler())
                .filter(BaseListPresenter::isValidSection)
                .doOnComplete(this::onSubscribed)
                .subscribe(this::bindInteractor);

    }

    /**
     * Validate each section. To be validated, a section can't be null.
     */
    private static boolean isValidSection(BaseListInteractor interactor) throws Exception {
        Preconditions.checkNotNull(interactor);
        return interactor != null;
    }

    /**
     * Binds the streams of a section to the view: full list refreshes, inserted items,
     * removed items and the title of the selected item, then starts the section.
     */
    private void bindInteractor(SectionType interactor) throws Exception {
        // A deselection rebuilds the whole list through collectItems and replaces the view's
        // items.
        addDisposable(interactor.observeDeselected()
                .observeOn(getObserveScheduler())

                .map(this::getSectionItems)

                .subscribe(this::showItems));

        // Updates with no items are dropped. Otherwise the items are added at the update's index.
        addDisposable(interactor.observeSelected()
                .observeOn(getObserveScheduler())

                .filter(BaseListPresenter::hasItems)

                .subscribe(this::notifySectionChanged));

        // Empty updates are filtered out here, so notifyItemsChanged always has at least one
        // position.
        addDisposable(interactor.observeSelectionChanges()
                .observeOn(getObserveScheduler())

                .filter(BaseListPresenter::hasSectionItems)

                .flatMap(this::scrollToSection)

                .subscribe(this::notifyItemsChanged));

        // Each section's title stream gets only clicks whose tag equals that section's title. With
        // no view stream, the section starts without a title stream.
        if (view.observeItemSelected() != null) {
            interactor.setTitleStream(view.observeItemSelected()
                    .filter(itemKey -> matchesSelection(interactor, itemKey))
                    .map(ListItem.ItemKey::getIdentifier));
        } else {
            AppLog.logError(logTag, "presenter.getItemSelectedObservable() " +
                    "is unexpectedly null");
        }

        // The section starts only after all three of its streams are subscribed.
        interactor.onStart();

    }

    /**
     * Builds the full item list with the given update applied to its section.
     *
     * @param update the object holding the information about which interactor to update
     * @return the items of all sections
     */
    private List getSectionItems(BaseListInteractor.ListUpdate update) throws Exception {
        return collectItems(update);
    }

    /**
     * Update the view with the new items.
     *
     * @param items the new list of interactor items
     */
    private void showItems(List items) throws Exception {
        view.updateItems(items);
    }

    /**
     * Checks whether the update carries any items.
     *
     * @param update the object that will be checked for empty list of items
     * @return true if the items list contains items, false otherwise
     */
    private static boolean hasItems(BaseListInteractor.ListUpdate update)
            throws Exception {
        return !update.getItems().isEmpty();
    }

    private static boolean hasSectionItems(BaseListInteractor.ListUpdate update)
            throws Exception {
        return !update.getItems().isEmpty();
    }

    /**
     * Emits the list positions covered by the items of the update, as one list.
     *
     * @param update the range of items
     */
    private ObservableSource<List<Integer>> scrollToSection(BaseListInteractor.ListUpdate update)
            throws Exception {
        return Observable.range(getPosition(update), update.getItems().size()).toList().toObservable();
    }

    /**
     * Checks that the selected item carries a tag equal to the title of the interactor.
     *
     * @param interactor model
     * @param itemKey    The item information object with a tag
     * @return {@code true} if the tag is set and matches the interactor's title.
     */
    private static boolean matchesSelection(BaseListInteractor interactor,
                                            ListItem.ItemKey itemKey) throws Exception {
        return !TextUtils.isEmpty(itemKey.getTag()) &&
                itemKey.getTag().equals(interactor.getTitle());
    }

    /**
     * Generate the list of items of all sections, taking the items of the section
     * specified via the {@link BaseListInteractor.ListUpdate} object from that update.
     *
     * @param update the object holding the information
     * @return a new list with the items of all sections
     */
    protected List<ViewHolderModel> collectItems(
            BaseListInteractor.ListUpdate<? extends ViewHolderModel, ? extends ListItemWrapper> update) {
        // Sections follow the order of getSections. The updated section's own getItems is not
        // read, and no header entries are added to this list.
        List<ViewHolderModel> items = new ArrayList<>();
        for (SectionType section : getSections()) {
            if (section.getHeader().equals(update.getHeader())) {
                items.addAll(update.getItems());
            } else {
                items.addAll(section.getItems());
            }
        }

        return items;
    }

    // List position of the update's index, counting one header row per section.
    private int getPosition(BaseListInteractor.ListUpdate update) {
        int count = 0;
        for (SectionType section : getSections()) {
            if (section.getHeader().equals(update.getHeader())) {
                count += update.getIndex() + 1;
                break;
            } else {
                count += section.getItems().size() + 1;
            }
        }
        return count;
    }

    private void notifyItemsChanged(List<Integer> positionsToRemove) {
        // A single position goes to removeItem and several go to removeItems. An empty list never
        // arrives here.
        if (positionsToRemove.size() > 1) {
            view.removeItems(positionsToRemove);
        } else {
            view.removeItem(positionsToRemove.get(0));
        }
    }

    private void notifySectionChanged(BaseListInteractor.ListUpdate<ViewType, HeaderType> update) {
        // A single item goes to addItem and several go to addItems. Empty updates are filtered out
        // before this point.
        if (update.getItems().size() > 1) {
            view.addItems(update.getIndex(), update.getItems());
        } else {
            view.addItem(update.getIndex(), update.getItems().get(0));
        }
    }

    protected void onSubscribed() {
        // no-op
    }

    /**
     * Called when the resolution button of the list's empty state is clicked; does nothing here.
     */
    public void onEmptyStateButtonClicked() {
    }

    /**
     * When sections is null, the router must be a BaseListScreenPresenter that returns a non-null
     * queue. Otherwise this throws ClassCastException or NullPointerException.
     */
    protected Queue<SectionType> getSections() {
        return sections != null ? sections :
                Objects.requireNonNull(((BaseListScreenPresenter) getRouter()).createInteractorQueue());
    }
}
