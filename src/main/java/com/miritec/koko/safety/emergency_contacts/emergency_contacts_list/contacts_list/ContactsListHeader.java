/*
 * List header that shows the circle's name and an add button, and turns add-button taps into a
 * stream. Binding subscribes the holder to the circle source, writes the formatted title on the
 * main thread and sets the click listener. Each tap emits on addClicks, which the presenter reads
 * through getAddClicks, and unbinding disposes the circle subscription.
 */
package com.miritec.koko.safety.emergency_contacts.emergency_contacts_list.contacts_list;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.miritec.koko.R2;
import com.miritec.koko.base_list.model.AbstractListItem;
import com.miritec.koko.base_list.model.ListItem;
import com.miritec.model_store.base.localstore.CircleEntity;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.viewholders.FlexibleViewHolder;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.subjects.PublishSubject;

import java.util.List;

public class ContactsListHeader extends AbstractListItem implements eu.davidea.flexibleadapter.items.IHeader {

    /**
     * Built from the runtime class's canonical name with no parent, so every header of the same
     * class has an equal key and equals treats them as the same header.
     */
    protected final ListItem.ItemKey identifier = new ListItem.ItemKey(getClass().getCanonicalName(), null);

    private final Observable<CircleEntity> circleSource;

    /**
     * A PublishSubject passes taps only to current subscribers, so taps made before anyone
     * subscribes are dropped.
     */
    PublishSubject<Object> addClicks = PublishSubject.create();

    @Override
    public void unbindViewHolder(FlexibleAdapter adapter, RecyclerView.ViewHolder holder, int position) {
        // Narrows to this item's holder type, which createViewHolder produces.
        unbindViewHolder(adapter, (ContactsListHeaderHolder) holder, position);
    }

    @Override
    public void bindViewHolder(FlexibleAdapter adapter, RecyclerView.ViewHolder holder, int position, List stringList) {
        bindViewHolder(adapter, (ContactsListHeaderHolder) holder, position, stringList);
    }

    public ContactsListHeader(Observable<CircleEntity> circleSource) {
        this.circleSource = circleSource;
    }

    public Observable<Object> getAddClicks() {
        return addClicks;
    }

    @Override
    public ListItem.ItemKey getKey() {
        return identifier;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof ContactsListHeader) {
            ContactsListHeader cell = (ContactsListHeader) obj;
            return getKey().equals(cell.getKey());
        }
        return false;
    }

    @Override
    public int getLayoutRes() {
        return R2.layout.add_place_list_cell;
    }

    @Override
    public ContactsListHeaderHolder createViewHolder(View view, FlexibleAdapter adapter) {
        return new ContactsListHeaderHolder(view, adapter);
    }

    public void bindViewHolder(FlexibleAdapter adapter, ContactsListHeaderHolder holder, int position, List stringList) {
        holder.bindCircle(circleSource);
    }

    public void unbindViewHolder(FlexibleAdapter adapter, ContactsListHeaderHolder holder, int position) {
        holder.dispose();
    }

    public class ContactsListHeaderHolder extends FlexibleViewHolder {

        @BindView(R2.id.container)
        ConstraintLayout container;

        @BindView(R2.id.circle_name)
        TextView circleName;

        @BindView(R2.id.add)
        TextView addButton;

        private Disposable disposable;

        /**
         * Kept from the bound view so the title string can be looked up whenever a circle arrives.
         */
        private Context context;

        private void onAddClicked(View view) {
            addClicks.onNext(new Object());
        }

        public ContactsListHeaderHolder(View view, FlexibleAdapter adapter) {
            super(view, adapter);
            ButterKnife.bind(this, view);
            context = view.getContext();
        }

        public void bindCircle(Observable<CircleEntity> circleSource) {
            // Rebinding drops the earlier circle subscription, so one holder never updates its
            // title from two streams.
            if (disposable != null) {
                disposable.dispose();
            }
            // Subscribes on io and updates the TextView on the main thread; each circle emission
            // rewrites the title.
            this.disposable = circleSource
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new io.reactivex.functions.Consumer() {
                    @Override
                    public void accept(Object o) throws Exception {
                        setCircleName((CircleEntity) o);
                    }

                    public void setCircleName(CircleEntity circleEntity) throws Exception {
                        // The circle name fills the format argument of the x_emergency_contacts
                        // string.
                        circleName.setText(String.format(context.getString(R2.string.x_emergency_contacts), circleEntity.getName()));
                    }
                });

            // setOnClickListener replaces any earlier listener, so repeated binds still emit only
            // once per tap.
            addButton.setOnClickListener(this::onAddClicked);
        }

        public void dispose() {
            disposable.dispose();
        }
    }
}
