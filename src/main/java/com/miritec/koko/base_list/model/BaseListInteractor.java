/*
 * Defines what each list section's interactor supplies: a header, its item models, a title and
 * streams of selection changes, each of which emits a ListUpdate. The two schedulers are passed to
 * BaseInteractor at construction.
 */
package com.miritec.koko.base_list.model;

import com.miritec.kokocore.mvp.BaseInteractor;

import io.reactivex.Observable;
import io.reactivex.Scheduler;

import java.util.List;

public abstract class BaseListInteractor<V extends ViewHolderModel, H extends ListItemWrapper> extends BaseInteractor {

    protected BaseListInteractor(Scheduler subscribeScheduler, Scheduler observeScheduler) {
        super(subscribeScheduler, observeScheduler);
    }

    public abstract void setTitleStream(Observable<String> titleStream);

    public abstract  H getHeader();

    public abstract List<V> getItems();

    public abstract Observable<ListUpdate<V, H>> observeSelected();

    public abstract Observable<ListUpdate<V, H>> observeDeselected();

    public abstract String getTitle();

    public abstract Observable<ListUpdate<V, H>> observeSelectionChanges();

    /**
     * Immutable triple of a position, the items at that position and the section header; the list
     * reference is stored as given, not copied.
     */
    public static class ListUpdate<V, H> {
        public int getIndex() {
            return index;
        }

        public List<V> getItems() {
            return items;
        }

        public H getHeader() {
            return header;
        }

        final int index;
        final List<V> items;
        final H header;

        public ListUpdate(int index, List<V> items, H header) {
            this.index = index;
            this.items = items;
            this.header = header;
        }
    }
}
