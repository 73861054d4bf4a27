/*
 * Provides a swipeable list cell under a DeletePlaceHeader that shows either a delete button or a
 * message explaining why deletion isn't allowed. Its key combines the place id with the header
 * key's identifier, and that key drives equality and hashing. bindViewHolder chooses which view to
 * show from the isAdmin flag fixed at construction. Button clicks are pushed as true into a
 * subject that callers read through getDeleteClicks.
 */
package com.miritec.koko.places.edit.delete;

import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.miritec.koko.R2;
import com.miritec.koko.base_list.model.AbstractListItemWithModel;
import com.miritec.koko.base_list.model.ListItem.ItemKey;
import com.miritec.koko.base_list.model.ListItemWrapper;

import eu.davidea.viewholders.FlexibleViewHolder;
import eu.davidea.flexibleadapter.FlexibleAdapter;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

import java.util.List;

public class DeletePlaceCell extends AbstractListItemWithModel<DeletePlaceCell.DeletePlaceViewHolder, DeletePlaceHeader> {

    private final ItemKey identifier;
    private boolean isAdmin;
    private String nonAdminMessage;

    @Override
    public ItemKey getKey() {
        return identifier;
    }

    /**
     * A PublishSubject emits only to current subscribers, so clicks made before anyone subscribes
     * are lost.
     */
    private PublishSubject<Boolean> deleteSubject;

    public DeletePlaceCell(ListItemWrapper<DeletePlaceHeader> header, String placeId, boolean isAdmin, String onAdminMessage) {
        super(header.getItem());
        setSwipeable(true);
        // Pairing the place id with the header's identifier makes cells for the same place under
        // the same header compare equal.
        this.identifier = new ItemKey(placeId, header.getItem().getKey().getIdentifier());
        this.nonAdminMessage = onAdminMessage;
        this.isAdmin = isAdmin;
        this.deleteSubject = PublishSubject.create();
    }

    public Observable<Boolean> getDeleteClicks() {
        return deleteSubject;
    }

    @Override
    public int hashCode() {
        return identifier != null ? identifier.hashCode() : 0;
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof DeletePlaceCell) {
            DeletePlaceCell inItem = (DeletePlaceCell) o;
            // identifier is always set by the constructor, so this never calls equals on null;
            // only the keys are compared.
            return identifier.equals(inItem.getKey());
        }
        return false;
    }

    @Override
    public int getLayoutRes() {
        return R2.layout.delete_place_cell;
    }

    @Override
    public DeletePlaceViewHolder createViewHolder(View v, FlexibleAdapter adapter) {
        return new DeletePlaceViewHolder(v, adapter);
    }

    @Override
    public void bindViewHolder(FlexibleAdapter adapter, DeletePlaceViewHolder holder, int position, List payloads) {
        if (isAdmin) {
            holder.nonAdminMsg.setVisibility(View.GONE);
            // Only the admin branch sets a click listener; the other branch hides the button and
            // shows nonAdminMessage instead.
            holder.deleteButton.setOnClickListener(this::onDeleteClicked);
            holder.deleteButton.setVisibility(View.VISIBLE);
        } else {
            holder.deleteButton.setVisibility(View.GONE);
            holder.nonAdminMsg.setText(nonAdminMessage);
            holder.nonAdminMsg.setVisibility(View.VISIBLE);
        }
    }

    private void onDeleteClicked(View view)
    {
        deleteSubject.onNext(true);
    }

    public class DeletePlaceViewHolder extends FlexibleViewHolder {

        @BindView(R2.id.delete_button)
        TextView deleteButton;

        @BindView(R2.id.non_creator_text)
        TextView nonAdminMsg;

        public DeletePlaceViewHolder(View view, FlexibleAdapter adapter) {
            super(view, adapter);
            // Binding here fills deleteButton and nonAdminMsg before any bindViewHolder call reads
            // them.
            ButterKnife.bind(this, view);
        }
    }
}
